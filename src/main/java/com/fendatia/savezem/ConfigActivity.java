/*
 * Lets the user configure one home-screen widget instance: which toggles are on (Wi-Fi, mobile
 * data, Bluetooth, GPS, screen lock, apps), a style picked in a gallery, and a list of packages
 * marked as exceptions. onCreate reads the widget id from the launching intent and loads that
 * widget's settings from the "widget_pref" preferences, using keys built from a prefix plus the
 * id. Each toggle's state is shown as a LinearLayout background and stored as a Boolean tag; click
 * handlers flip the tag and onOkClick saves all tags, refreshes both widget classes and returns
 * RESULT_OK. The exception list is saved on every tap in its dialog, and device-admin rights are
 * requested through the system add-admin screen and settled in onActivityResult. A rewarded video
 * ad is loaded at start, reloaded after it closes, and follows the activity's pause, resume and
 * destroy.
 */
package com.fendatia.savezem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendatia.rapidswitchoff.R;
import com.fendatia.savezem.adapters.AppsAdapter;
import com.fendatia.savezem.adapters.ImageAdapter;
import com.fendatia.savezem.dialog.MakeScreenAndShareTask;
import com.fendatia.savezem.models.AppStruct;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends AppCompatActivity {

    /**
     * Key prefixes that are joined with the widget id, so each widget instance keeps separate
     * settings; for id 12, "turn_off_wifi_" gives "turn_off_wifi_12", and the GPS and Bluetooth
     * prefixes give "turn_off_gps12" and "turn_off_bluetooth12". WIDGET_PREF is the preferences
     * file name, not a prefix.
     */
    public static final String WIDGET_STYLE = "style_";
    public static final String WIDGET_WIFI = "turn_off_wifi_";
    public static final String WIDGET_GPS = "turn_off_gps";
    public static final String WIDGET_MOBILE_DATA = "turn_off_mobil_data_";
    public static final String WIDGET_BLUETOOTH = "turn_off_bluetooth";
    public static final String WIDGET_PREF = "widget_pref";
    public static final String WIDGET_APP = "turn_off_app_";
    public static final String WIDGET_LOCK = "lock_";
    public static final String WIDGET_EXP_STRING = "exp_string_";
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, and that value is then
     * used as the key suffix.
     */
    int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    Intent resultValue;
    LinearLayout ll_wifi, ll_mobile_data, ll_gps,
            ll_bluetooth, ll_lock, ll_app;
    SharedPreferences sp;
    DevicePolicyManager deviceManger;
    ActivityManager activityManager;
    ComponentName compName;
    Button btn_acces;
    /**
     * Request code sent with the add-admin intent and matched in onActivityResult.
     */
    static final int RESULT_ENABLE = 47;
    boolean isAdminActive = false;
    /**
     * isRate and countOK are stored under keys with no widget id, so every widget instance shares
     * them.
     */
    boolean isRate = false;
    int countOK = 0;

    private Gallery mGallery;

    /**
     * Candidate apps for the exception list, rebuilt by getAppList; an entry's isLocked flag means
     * its package is in the saved exception string.
     */
    ArrayList<AppStruct> processes;
    AppsAdapter myAdapter;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetID = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
        }
        // Setting RESULT_CANCELED first means that leaving without pressing OK reports a cancelled
        // configuration to the widget host; onOkClick replaces it with RESULT_OK.
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_CANCELED, resultValue);

        setContentView(R.layout.config_new);

        sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
        boolean checked = true;
        // Defaults for a widget with nothing saved: Wi-Fi, Bluetooth and apps start on, while
        // mobile data, GPS and lock start off.
        checked = sp.getBoolean(WIDGET_WIFI + widgetID, true);
        ll_wifi = (LinearLayout) findViewById(R.id.ll_wifi);
        setElementStatus(ll_wifi, checked);

        checked = sp.getBoolean(WIDGET_MOBILE_DATA + widgetID, false);
        ll_mobile_data = (LinearLayout) findViewById(R.id.ll_mobile_data);
        setElementStatus(ll_mobile_data, checked);


        checked = sp.getBoolean(WIDGET_BLUETOOTH + widgetID, true);
        ll_bluetooth = (LinearLayout) findViewById(R.id.ll_bluetooth);
        setElementStatus(ll_bluetooth, checked);

        checked = sp.getBoolean(WIDGET_GPS + widgetID, false);
        ll_gps = (LinearLayout) findViewById(R.id.ll_gps);
        setElementStatus(ll_gps, checked);

        checked = sp.getBoolean(WIDGET_LOCK + widgetID, false);
        ll_lock = (LinearLayout) findViewById(R.id.ll_lock);
        setElementStatus(ll_lock, checked);

        checked = sp.getBoolean(WIDGET_APP + widgetID, true);
        ll_app = (LinearLayout) findViewById(R.id.ll_app);
        setElementStatus(ll_app, checked);

        isRate = sp.getBoolean("isRate", false);
        countOK = sp.getInt("countOK", 0);

        deviceManger = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        // The admin component is needed by updateAdminButton, click_btn_acces and the add-admin
        // intent, so it must be built before the button is updated.
        compName = new ComponentName(this, myAdminReceiver.class);

        btn_acces = (Button) findViewById(R.id.btn_acces);
        updateAdminButton();

        mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        // Style index 7 is the default when this widget has no saved style; the true argument
        // animates the selection.
        mGallery.setSelection(sp.getInt(WIDGET_STYLE + widgetID, 7), true);
        mGallery.setSpacing(2);
        processes = new ArrayList<AppStruct>();
        // Must run after sp and widgetID are set, because it reads this widget's saved exception
        // string.
        getAppList();
        setKoef();
        initAD();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setKoef() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = 0;
        int height = 0;
        Point size = new Point();
        // Display.getSize exists only from API 13, so older devices fall back to the deprecated
        // getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        int smallDisplay = Math.min(width, height);
        int largeDisplay = Math.max(width, height);

    }

    /**
     * The Boolean tag is each toggle's state: onElementClick negates it and onOkClick unboxes it
     * to save it, so every toggle layout must pass through here before either runs. The layout
     * must contain a TextView with id textView1.
     */
    private void setElementStatus(LinearLayout ll, boolean checked) {
        TextView tv = (TextView) ll.findViewById(R.id.textView1);
        if (checked) {
            ll.setBackgroundResource(R.drawable.btn_active_green9);
            ll.setTag(true);
            tv.setTextAppearance(this, R.style.tv_setings_active);
        } else {
            ll.setBackgroundResource(R.drawable.btn_gray9);
            ll.setTag(false);
            tv.setTextAppearance(this, R.style.tv_setings_normal);
        }
    }

    /**
     * Keeps installed apps that have an icon, whose package does not start with com.android,
     * com.google.android, com.sec.android or android, and that are not in the app_except_def
     * array. The list is cleared first so that repeated calls from conf_list do not add
     * duplicates.
     */
    private void getAppList() {
        processes.clear();
        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if ((app.icon != 0)
                    && !app.packageName.startsWith("com.android") // Excluding
                    // android
                    // default
                    // apps
                    && !app.packageName.startsWith("com.google.android") // Excluding
                    // google
                    // default
                    // apps
                    && !app.packageName.startsWith("com.sec.android")
                    && !app.packageName.startsWith("android")) {
                // If the label lookup fails the title stays empty, and if the icon lookup throws
                // the icon stays null; the app is still added in both cases.
                if (!isInDefList(app.packageName)) {
                    String title = "";
                    try {
                        title = (String) pm.getApplicationLabel(pm
                                .getApplicationInfo(app.packageName,
                                        PackageManager.GET_META_DATA));
                    } catch (NameNotFoundException e) {
                    }
                    Drawable ico = null;
                    try {

                        ico = pm.getApplicationIcon(app.packageName);
                    } catch (Exception e) {
                    }

                    processes.add(new AppStruct(app.packageName, title, ico));
                }
            }
        }
        // want get exception apps
        String[] exp_listr = sp.getString(WIDGET_EXP_STRING + widgetID, "")
                .split(":");
        // Saved exceptions are package names joined by colons; each listed package marks its entry
        // as locked. For "a.b:c.d:" the split drops the trailing empty part and gives ["a.b",
        // "c.d"]. The inner loop stops at the first match.
        int c = processes.size() - 1;
        for (int i = c; i >= 0; i--) {
            int j;
            for (j = 0; j < exp_listr.length; j++) {
                if (processes.get(i).pakage.equals(exp_listr[j])) {
                    processes.get(i).isLocked = true;
                    break;
                }
            }

        }
    }

    /**
     * Exact linear match against the resource array, which is loaded again on every call, so once
     * for each app that passes the prefix filter.
     */
    private boolean isInDefList(String pakage) {
        int c = 0;
        boolean ret = false;
        String[] mas = getResources().getStringArray(R.array.app_except_def);
        c = mas.length - 1;
        for (int i = c; i >= 0; i--) {
            if (mas[i].equals(pakage)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Asks DevicePolicyManager for the real state so that isAdminActive and the button label match
     * the system; this runs at start and again when the add-admin screen returns.
     */
    private void updateAdminButton() {
        isAdminActive = deviceManger.isAdminActive(compName);
        if (isAdminActive) {
            btn_acces.setTag(1);
            btn_acces.setText(R.string.access_remove);
        } else {
            btn_acces.setTag(0);
            btn_acces.setText(R.string.access_give);
        }
    }

    /**
     * When admin is active it is removed at once. Otherwise a confirmation dialog is shown whose
     * OK button opens the system add-admin screen, and the outcome comes back through
     * onActivityResult with RESULT_ENABLE.
     */
    public void click_btn_acces(View v) {
        if (isAdminActive) {
            deviceManger.removeActiveAdmin(compName);
            btn_acces.setTag(0);
            btn_acces.setText(R.string.access_give);
            isAdminActive = false;
            // The lock toggle is switched off along with admin rights, because onElementClick lets
            // lock be turned on only while admin is active.
            setElementStatus(ll_lock, false);

        } else {
            final Dialog dialog2 = new Dialog(this);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.dialog_alert);
            dialog2.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog2.setCancelable(true);
            dialog2.setCanceledOnTouchOutside(true);
            dialog2.show();
            dialog2.findViewById(R.id.btn_ok).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                            Intent intent = new Intent(
                                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(
                                    DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                    compName);
                            intent.putExtra(
                                    DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                    "");
                            startActivityForResult(intent, RESULT_ENABLE);
                        }
                    });
            dialog2.findViewById(R.id.btn_cancel).setOnClickListener(
                    new OnClickListener() {
                        @SuppressLint("ParserError")
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
        }
    }

    /**
     * Every fourth press shows the rate dialog instead of saving, until the app has been rated.
     * For example, presses 1 to 3 save and close, press 4 (countOK 4) only opens the dialog, and
     * press 5 saves countOK as 5. The increment from press 4 is kept in memory and saved with the
     * next press.
     */
    public void onOkClick(View v) {
        // show the rate dialog every fourth time until the app is rated
        countOK++;
        if (!isRate && (countOK % 4) == 0) {
            rateApps();
        } else {

            // All toggle tags, the gallery position and the counters are written in one
            // synchronous commit, which finishes before the widgets are updated.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(WIDGET_WIFI + widgetID, (Boolean) ll_wifi.getTag());
            editor.putBoolean(WIDGET_MOBILE_DATA + widgetID,
                    (Boolean) ll_mobile_data.getTag());
            editor.putBoolean(WIDGET_LOCK + widgetID, (Boolean) ll_lock.getTag());
            editor.putBoolean(WIDGET_APP + widgetID, (Boolean) ll_app.getTag());
            editor.putBoolean(WIDGET_GPS + widgetID, (Boolean) ll_gps.getTag());
            editor.putBoolean(WIDGET_BLUETOOTH + widgetID, (Boolean) ll_bluetooth.getTag());
            editor.putInt(WIDGET_STYLE + widgetID, mGallery
                    .getSelectedItemPosition());
            editor.putInt("countOK", countOK);
            editor.putBoolean("isRate", isRate);

            editor.commit();

            // Both widget classes are updated with the same widget id.
            bigMyWidget.updateWidget(
                    ConfigActivity.this,
                    AppWidgetManager.getInstance(ConfigActivity.this),
                    widgetID);
            smallMyWidget.updateWidget(
                    ConfigActivity.this,
                    AppWidgetManager.getInstance(ConfigActivity.this),
                    widgetID);
            // RESULT_OK with the widget id tells the host that the configuration is done.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }

    /**
     * button1 only closes the dialog. button2 opens the store details page for this package and
     * sets isRate, which stops later prompts once the next OK press saves it.
     */
    private void rateApps() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
        // The dialog text is rate_like, the app name, "!", a newline and rate_title.
        String title = getString(R.string.rate_like) + " "
                + getString(R.string.app_name) + "! \n"
                + getString(R.string.rate_title);
        textView1.setText(title);

        dialog.findViewById(R.id.button1).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.findViewById(R.id.button2).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String urlString = "market://details?id="
                                + getPackageName() + "#rate";
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlString));
                        startActivity(intent);
                        isRate = true;
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Rebuilds the list first so it shows current installs and the saved exceptions. Each tap
     * flips that entry's isLocked, redraws the list and saves at once, so exception choices
     * persist even if OK is never pressed.
     */
    public void conf_list(View v) {
        getAppList();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_list);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        myAdapter = new AppsAdapter(this, processes);
        ListView list_app = (ListView) dialog.findViewById(R.id.list_app);
        list_app.setAdapter(myAdapter);
        list_app.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int poss,
                                    long arg3) {
                processes.get(poss).isLocked = !(processes.get(poss).isLocked);
                myAdapter.notifyDataSetChanged();
                saveLockedList();
            }
        });
        dialog.show();
    }

    /**
     * Joins locked package names, each followed by a colon, walking the list backwards: locked
     * "a.b" at index 0 and "c.d" at index 1 give "c.d:a.b:". If building the string throws, the
     * previously saved string is written back unchanged.
     */
    private void saveLockedList() {
        String exp_str = "";
        // sborka exception
        try {
            // get data from list activity
            int c = processes.size() - 1;
            for (int i = c; i >= 0; i--) {
                if (processes.get(i).isLocked) {
                    exp_str += processes.get(i).pakage + ":";
                }
            }
        } catch (Exception e) {
            // get data from main preferences
            exp_str = sp.getString(ConfigActivity.WIDGET_EXP_STRING + widgetID,
                    "");
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ConfigActivity.WIDGET_EXP_STRING + widgetID, exp_str);
        editor.commit();

    }

    // device admin
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_ENABLE is handled here. The lock toggle is turned on only when admin was
        // granted, and updateAdminButton runs in either case to bring isAdminActive back in line
        // with the system.
        switch (requestCode) {
            case RESULT_ENABLE:
                if (resultCode == Activity.RESULT_OK) {
                    setElementStatus(ll_lock, true);
                }
                updateAdminButton();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when the system settings package is installed and exports a receiver named
     * SettingsAppWidgetProvider; if the package is not found it returns false.
     */
    @SuppressLint("InlinedApi")
    private boolean canToggleGPS() {
        boolean permission = false;
        PackageManager pacman = getPackageManager();
        PackageInfo pacInfo = null;

        try {
            pacInfo = pacman.getPackageInfo("com.android.settings",
                    PackageManager.GET_RECEIVERS);
        } catch (NameNotFoundException e) {
            return false;
        }

        if (pacInfo != null) {
            for (ActivityInfo actInfo : pacInfo.receivers) {
                if (actInfo.name
                        .equals("com.android.settings.widget.SettingsAppWidgetProvider")
                        && actInfo.exported) {
                    permission = true;
                    break;
                }
            }
        }

        return permission;
    }

    /**
     * Chooses the toggle by view id and negates its current tag.
     */
    public void onElementClick(View v) {
        Boolean status = true;
        switch (v.getId()) {
            case R.id.ll_wifi:
                status = !(Boolean) ll_wifi.getTag();
                setElementStatus(ll_wifi, status);
                break;
            case R.id.ll_bluetooth:
                status = !(Boolean) ll_bluetooth.getTag();
                setElementStatus(ll_bluetooth, status);
                break;
            // Without admin rights a tap on lock starts the admin request instead of toggling; the
            // toggle is turned on later in onActivityResult if the request is granted.
            case R.id.ll_lock:
                status = !(Boolean) ll_lock.getTag();
                if (!isAdminActive) {
                    click_btn_acces(findViewById(R.id.btn_acces));
                } else {
                    setElementStatus(ll_lock, status);
                }
                break;
            case R.id.ll_app:
                status = !(Boolean) ll_app.getTag();
                setElementStatus(ll_app, status);
                break;
            case R.id.ll_mobile_data:
                // On API 21 and higher, mobile data is forced off and a toast is shown, whatever
                // its earlier state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showToast(getString(R.string.mobile_problem));
                    setElementStatus(ll_mobile_data, false);
                } else {
                    status = !(Boolean) ll_mobile_data.getTag();
                    setElementStatus(ll_mobile_data, status);
                }
                break;
            case R.id.ll_gps:
                // GPS can be turned on only when canToggleGPS passes; otherwise it is forced off
                // and a toast is shown.
                if (!canToggleGPS()) {
                    showToast(getString(R.string.gps_problem));
                    setElementStatus(ll_gps, false);
                } else {
                    status = !(Boolean) ll_gps.getTag();
                    setElementStatus(ll_gps, status);
                }
                break;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(ConfigActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the rewarded ad if one is loaded; otherwise it starts a load and the user has to tap
     * again.
     */
    public void onDonateClick(View v) {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            loadRewardedVideoAd();
        }

    }

    /**
     * Share runs MakeScreenAndShareTask on the root layout. More apps first tries the market:
     * scheme and falls back to the web store page if starting that activity throws.
     */
    public void onBottomIconClick(View V) {
        switch (V.getId()) {
            case R.id.img_share:
                new MakeScreenAndShareTask(this, findViewById(R.id.ll_root)).execute();
                break;
            case R.id.img_more_apps:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                            .parse("market://dev?id=1234567890123456789"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Request code 1 is the code used by isStoragePermissionGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
            default: {
            }
        }
    }

    /**
     * Collects MODIFY_PHONE_STATE and CHANGE_NETWORK_STATE if they are not granted and asks for
     * them in one request with code 1. It returns true only when nothing had to be requested; the
     * user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        List<String> permissionsList = new ArrayList<String>();
        addPermission(permissionsList, Manifest.permission.MODIFY_PHONE_STATE);
        addPermission(permissionsList, Manifest.permission.CHANGE_NETWORK_STATE);

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList
                            .toArray(new String[permissionsList.size()]),
                    1);
        }

        return !(permissionsList.size() > 0);
    }

    /**
     * Adds the permission to the list only when it is not granted; it then returns the rationale
     * flag, and it returns true when the permission is already granted.
     */
    private boolean addPermission(List<String> permissionsList,
                                  String permission) {
        boolean shouldShow = false;
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, permission);
        } else {
            shouldShow = true;
        }
        return shouldShow;
    }

    // ---------------------AD-------------------
    private void initAD() {
        // Initializes the ads SDK with the app id, gets the rewarded ad instance, attaches the
        // listener and starts the first load.
        MobileAds.initialize(this, getString(R.string.ad_app_ident));

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Reward the user.
                showToast(getString(R.string.big_thanks) + " ^_^");
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Reloading after each close means the next donate tap can show an ad right away.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        loadRewardedVideoAd();
    }

    /**
     * Uses the reward ad unit id from resources and a default request.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.ad_reward),
                new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad follows the activity lifecycle; the null checks cover a lifecycle call before
        // initAD has set the field.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy so it is released while the activity is still
        // valid.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }
    // ------------------END AD----------------


}
