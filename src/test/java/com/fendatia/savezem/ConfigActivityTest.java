/*
 * Drives ConfigActivity through Robolectric and checks what it leaves behind. That covers the
 * per-widget settings saved in the widget_pref preferences, the result handed to the widget host,
 * and the dialogs, toasts and activities it starts. Each test opens the screen for a widget id,
 * either one placed through the shadow widget manager or a fixed 5, then clicks rows or calls the
 * activity's handlers directly. A row's on or off state is read from the Boolean held in its view
 * tag. Preference keys are a prefix plus the widget id, some with an underscore before the id and
 * some without.
 */
package com.fendatia.savezem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatia.rapidswitchoff.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity and the widgets use this same preferences file, so whether a key is present
     * after a call is how the tests detect saving.
     */
    private final SharedPreferences sp = app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

    /** Places a widget, as the host does, and opens its config screen. */
    static ConfigActivity open() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Each createWidget call gives a new id, so calling open() again within one test
        // configures a different widget.
        return open(widgets.createWidget(bigMyWidget.class, R.layout.widget_big)).get();
    }

    static ActivityController<ConfigActivity> open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // and clickable when it returns.
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup();
    }

    private static boolean on(Activity activity, int row) {
        // Unboxing throws if the row has no tag yet.
        return (Boolean) activity.findViewById(row).getTag();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void okSavesRowsAndStyleRedrawsAndReturnsOk() {
        ConfigActivity activity = open();
        int id = activity.widgetID;
        // These are the states before any click: Wi-Fi starts on and lock starts off. Each click
        // then flips a row.
        assertTrue(on(activity, R.id.ll_wifi));
        assertFalse(on(activity, R.id.ll_lock));
        click(activity, R.id.ll_wifi);
        click(activity, R.id.ll_bluetooth);
        click(activity, R.id.ll_app);
        assertFalse(on(activity, R.id.ll_wifi));
        Gallery gallery = activity.findViewById(R.id.gallery);
        // Index 3 is the fourth style. Idling the looper lets the gallery lay out and report its
        // selected view.
        gallery.setSelection(3);
        ShadowLooper.idleMainLooper();
        ImageView chosen = (ImageView) gallery.getSelectedView();
        assertEquals(R.drawable.selector4, shadowOf(chosen.getDrawable()).getCreatedFromResId());

        activity.onOkClick(null);

        // A default of true makes each check fail when the key was never written. So these lines
        // prove both that a value was saved and that it is false.
        assertFalse(sp.getBoolean("turn_off_wifi_" + id, true));
        assertFalse(sp.getBoolean("turn_off_bluetooth" + id, true));
        assertFalse(sp.getBoolean("turn_off_app_" + id, true));
        assertFalse(sp.getBoolean("turn_off_mobil_data_" + id, true));
        assertFalse(sp.getBoolean("turn_off_gps" + id, true));
        assertFalse(sp.getBoolean("lock_" + id, true));
        assertEquals(3, sp.getInt("style_" + id, -1));
        // The widget is redrawn right away, so its main image already shows selector4, the picture
        // for style 3.
        assertEquals(R.drawable.selector4,
                WidgetTest.styleShown(shadowOf(AppWidgetManager.getInstance(app)), id));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The host keeps a newly placed widget only when it gets RESULT_OK back together with the
        // widget id.
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void backLeavesCanceledAndSavesNothing() {
        // No placed widget stands behind id 5. None of the tests that use it press OK, so nothing
        // tries to redraw it.
        ConfigActivity activity = open(5).get();
        click(activity, R.id.ll_wifi);
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back cancels, and the flipped Wi-Fi row is never written, so its key stays absent.
        assertFalse(sp.contains("turn_off_wifi_5"));
    }

    @Test
    public void mobileDataIsRefusedAndGpsNeedsTheSettingsWidgetProvider() {
        ConfigActivity activity = open(5).get();
        // Switching mobile data on is refused here: the row stays off and the mobile_problem toast
        // is shown.
        click(activity, R.id.ll_mobile_data);
        assertFalse(on(activity, R.id.ll_mobile_data));
        assertEquals(app.getString(R.string.mobile_problem), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.ll_gps);
        assertFalse(on(activity, R.id.ll_gps));
        assertEquals(app.getString(R.string.gps_problem), ShadowToast.getTextOfLatestToast());

        // GPS can be switched on only once some package exposes the settings widget provider that
        // Utils.turnOffGPS broadcasts to. Registering that receiver makes the next click succeed.
        ActivityInfo provider = new ActivityInfo();
        provider.packageName = "com.android.settings";
        provider.name = "com.android.settings.widget.SettingsAppWidgetProvider";
        provider.exported = true;
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.receivers = new ActivityInfo[] {provider};
        shadowOf(app.getPackageManager()).installPackage(settings);
        click(activity, R.id.ll_gps);
        assertTrue(on(activity, R.id.ll_gps));
    }

    @Test
    public void everyFourthOkShowsRatePromptUntilRated() {
        // Seeding the counter at 2 makes the next OK press the third, which is the count the
        // inline comments below use.
        sp.edit().putInt("countOK", 2).commit();
        ConfigActivity activity = open();
        activity.onOkClick(null); // 3: saves
        assertTrue(activity.isFinishing());
        activity = open();
        activity.onOkClick(null); // 4: prompt, nothing saved
        assertFalse(activity.isFinishing());
        // This widget's keys are absent, so the prompt path wrote no settings and left the
        // activity open.
        assertFalse(sp.contains("turn_off_wifi_" + activity.widgetID));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) rate.findViewById(R.id.textView1)).getText().toString()
                .contains(app.getString(R.string.app_name)));
        // button2 is the rate button. It opens this package's store page and closes the dialog.
        rate.findViewById(R.id.button2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName() + "#rate"), store.getData());
        assertFalse(rate.isShowing());

        // This is the same activity as before, still open because the prompt did not finish it.
        activity.onOkClick(null); // 5: saves, with isRate
        assertTrue(sp.getBoolean("isRate", false));
        activity = open();
        // Count 8 is again a multiple of four, the case that prompted at 4, and all three presses
        // reuse one activity.
        for (int i = 0; i < 3; i++) {
            activity.onOkClick(null); // 6, 7, 8: no prompt once rated
        }
        // Two seeded presses plus six onOkClick calls give 8, so every press is counted, prompt or
        // not.
        assertEquals(8, sp.getInt("countOK", 0));
    }

    @Test
    public void moreAppsOpensTheStoreOrElseTheWebPage() {
        ConfigActivity activity = open(5).get();
        click(activity, R.id.img_more_apps);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // With activity checking on, starting an activity needs a match. No activity handles
        // market links, so the click falls back to the https page, which the registered browser
        // activity handles.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        click(activity, R.id.img_more_apps);
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void donateShowsTheAdAndTheRewardThanks() {
        ConfigActivity activity = open(5).get();
        activity.onDonateClick(null);
        // Only the toast text is checked: the thanks string followed by " ^_^".
        assertEquals(app.getString(R.string.big_thanks) + " ^_^", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode is needed so the saved PNG holds real pixels that can be decoded and
     * read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWritesAPictureOfTheScreenAndOffersIt() {
        // Runs the task's background step inline on the calling thread, so the file exists right
        // away. Idling the looper then delivers onPostExecute and the chooser.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConfigActivity activity = open(5).get();
        click(activity, R.id.img_share);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The shared Uri is a file Uri, so its path is the file on disk.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        android.graphics.Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        assertEquals(activity.findViewById(R.id.ll_root).getWidth(), picture.getWidth());
        // the Wi-Fi row's green background is in the picture
        android.view.View wifi = activity.findViewById(R.id.ll_wifi);
        // getLeft and getTop are relative to the row's parent. This reads the right pixel only
        // while that parent starts at the picture's origin.
        assertEquals(0xFF2E9E44, picture.getPixel(wifi.getLeft() + 2, wifi.getTop() + 2));
    }

    @Test
    public void deviceAdminIsAskedForThenGrantedThenRemoved() {
        ConfigActivity activity = open(5).get();
        Button access = activity.findViewById(R.id.btn_acces);
        assertEquals(app.getString(R.string.access_give), access.getText().toString());
        access.performClick();
        // The first dialog explains the request, and its OK button leads to the system's add-admin
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(myAdminReceiver.class.getName(), admin.getClassName());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow does not grant admin rights by itself. Marking the admin active before
        // delivering RESULT_OK plays the part of a user who accepted.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(on(activity, R.id.ll_lock));
        assertEquals(app.getString(R.string.access_remove), access.getText().toString());

        // A click while admin is active removes it, turns the lock row off and restores the button
        // text.
        access.performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(on(activity, R.id.ll_lock));
        assertEquals(app.getString(R.string.access_give), access.getText().toString());
    }

    @Test
    public void refusedAdminLeavesLockOffAndLockRowAsksForAdmin() {
        ConfigActivity activity = open(5).get();
        // Clicking lock without admin rights leaves the row off and opens the same explanation
        // dialog.
        click(activity, R.id.ll_lock);
        assertFalse(on(activity, R.id.ll_lock));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // A cancelled request keeps lock off and leaves the button offering access.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(on(activity, R.id.ll_lock));
        assertEquals(app.getString(R.string.access_give),
                ((Button) activity.findViewById(R.id.btn_acces)).getText().toString());
    }

    /**
     * Registers a package with the given label and the platform's default icon so the exception
     * list can show it. Using nonLocalizedLabel means no string resource is needed.
     */
    static void install(String pakage, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pakage;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pakage;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ListView appList(ConfigActivity activity) {
        activity.conf_list(null);
        // conf_list opens the exception-list dialog, so the latest dialog is that one.
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_app);
    }

    private static View row(ListView list, int position) {
        // A ListView creates child rows only after measure and layout, and only for visible
        // positions. 480 by 800 is tall enough for the few rows these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void exceptionListMarksAppsAndSavesThemAtOnce() {
        install("org.example.notes", "Notes");
        ConfigActivity activity = open(5).get();
        ListView list = appList(activity);
        assertEquals(1, list.getCount());
        assertEquals("Notes", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_locked)).isChecked());
        // Marking saves at once, without OK, as the package name followed by a colon. Unmarking
        // leaves an empty string rather than removing the key.
        assertEquals("org.example.notes:", sp.getString("exp_string_5", null));
        shadowOf(list).performItemClick(0);
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cb_locked)).isChecked());
        assertEquals("", sp.getString("exp_string_5", null));
    }

    @Test
    public void exceptionListLeavesOutSystemAppsAndShowsSavedMarks() {
        install("com.android.chrome", "Chrome");
        install("com.google.android.gm", "Mail");
        install("com.miui.home", "Home");
        install("org.example.a", "A");
        install("org.example.b", "B");
        // Saved marks are read when the list opens, so B's row shows as checked and A's does not,
        // in whichever order they appear.
        sp.edit().putString("exp_string_5", "org.example.b:").commit();
        ListView list = appList(open(5).get());
        // Of the five packages installed, only A and B are listed.
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            String title = ((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString();
            boolean marked = ((CheckBox) row(list, i).findViewById(R.id.cb_locked)).isChecked();
            assertEquals(title.equals("B"), marked);
        }
    }

    @Test
    public void missingPermissionsAreAskedFor() {
        ConfigActivity activity = open(5).get();
        // With neither permission granted, the check returns false and requests both permissions
        // under request code 1.
        assertFalse(activity.isStoragePermissionGranted());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE);
        // Once both permissions are granted, the check passes without asking again.
        assertTrue(activity.isStoragePermissionGranted());
    }
}
