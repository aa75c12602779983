/*
 * Carries out the switch-offs a widget tap can ask for, each as a separate method on one Context.
 * Wi-Fi and Bluetooth go through their platform managers, GPS through a broadcast to the settings
 * app's widget provider, mobile data through a platform method found by reflection, and background
 * apps through ActivityManager. Both process methods take the same colon-separated list of
 * packages to leave open.
 */
package com.fendatia.savezem.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * What a widget tap switches off: radios, GPS, mobile data and background apps.
 */
public class Utils {

    private final Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public void turnOffWifi() {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
    }

    public void turnOffBlueTooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gives a null adapter, and an adapter that is already disabled
        // is left alone.
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    /**
     * The settings app's widget provider toggles GPS, so it is asked only while GPS is on.
     */
    public void turnOffGPS() {
        LocationManager location = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (location.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent toggle = new Intent();
            toggle.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider"));
            toggle.addCategory(Intent.CATEGORY_ALTERNATIVE);
            toggle.setData(Uri.parse("3"));
            context.sendBroadcast(toggle);
        }
    }

    /**
     * Uses the platform's hidden data switch; where it is missing or refused, nothing changes.
     */
    public void turnOffMobile(boolean enabled) {
        try {
            Object manager;
            Method setter;
            // From Lollipop on, the switch is looked up as a public method of TelephonyManager.
            // Before that, it is a declared method of ConnectivityManager, which must be made
            // accessible before it can be invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                manager = context.getSystemService(Context.TELEPHONY_SERVICE);
                setter = TelephonyManager.class.getMethod("setDataEnabled", boolean.class);
            } else {
                manager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                setter = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
                        boolean.class);
                setter.setAccessible(true);
            }
            // The argument is passed straight through, so false turns data off and true would turn
            // it on. Any lookup, access or invocation failure lands in the catch below.
            setter.invoke(manager, enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the running app processes' packages, except the colon-separated exceptions.
     */
    public void killProccesses(String exceptions) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // split drops trailing empty strings, so "a:b:" gives [a, b]. An empty string gives a
        // single empty entry, which matches no package.
        List<String> kept = Arrays.asList(exceptions.split(":"));
        List<ActivityManager.RunningAppProcessInfo> running = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and then nothing is closed.
        if (running == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : running) {
            // One process can carry several packages, and each package not on the list is asked to
            // stop on its own.
            for (String pakage : process.pkgList) {
                if (!kept.contains(pakage)) {
                    manager.killBackgroundProcesses(pakage);
                }
            }
        }
    }

    /**
     * Closes every installed app's background processes, except the colon-separated exceptions.
     */
    public void killAllProccesses(String exceptions) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<String> kept = Arrays.asList(exceptions.split(":"));
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (!kept.contains(app.packageName)) {
                manager.killBackgroundProcesses(app.packageName);
            }
        }
    }
}
