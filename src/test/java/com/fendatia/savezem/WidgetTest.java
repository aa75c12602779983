/*
 * Checks the home-screen widgets end to end through Robolectric shadows: how they draw their
 * chosen style, what a tap switches off, how deleting a widget clears its settings, and how Utils
 * keeps apps on the exception list open. Before every test, radiosOn turns Wi-Fi, Bluetooth, GPS
 * and mobile data on, so each switch-off shows as a change. Settings go straight into the
 * widget_pref preferences under per-widget keys. A tap is simulated by clicking the widget's main
 * image and letting the main looper deliver the broadcast it sends.
 */
package com.fendatia.savezem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;


import com.fendatia.rapidswitchoff.R;
import com.fendatia.savezem.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    private final ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void radiosOn() {
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(telephony).setDataEnabled(true);
    }

    static int styleShown(ShadowAppWidgetManager widgets, int id) {
        // main_img2 carries the style picture, and the resource it was created from identifies the
        // style: style n shows selector n+1.
        ImageView image = widgets.getViewFor(id).findViewById(R.id.main_img2);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static boolean gpsSwitchSent(Application app) {
        // Checks only that a broadcast addressed to the settings app's widget provider was sent,
        // matching the provider by the end of its class name.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getComponent() != null
                    && sent.getComponent().getClassName().endsWith("SettingsAppWidgetProvider")) {
                return true;
            }
        }
        return false;
    }

    /** Taps the widget's main button; the OFF broadcast that it sends reaches the provider. */
    private void tap(int id) {
        widgets.getViewFor(id).findViewById(R.id.main_img2).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The click leaves the OFF broadcast as the newest one sent, which is why the last entry
        // is the one taken.
        Intent off = sent.get(sent.size() - 1);
        assertEquals("com.fendatia.savezem.OFF", off.getAction());
        assertEquals(id, off.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bothWidgetsDrawTheStyleAndTheirButtons() {
        int big = widgets.createWidget(bigMyWidget.class, R.layout.widget_big);
        int small = widgets.createWidget(smallMyWidget.class, R.layout.widget_small);
        // With no style saved, the small widget shows selector1, which is style 0.
        assertEquals(R.drawable.selector1, styleShown(widgets, small));
        // Styles 9 and 15 map to selector10 and selector16, the last of the sixteen. onUpdate is
        // called directly so the widgets redraw after the change.
        sp.edit().putInt("style_" + big, 9).putInt("style_" + small, 15).commit();
        new bigMyWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {big});
        new smallMyWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {small});
        assertEquals(R.drawable.selector10, styleShown(widgets, big));
        assertEquals(R.drawable.selector16, styleShown(widgets, small));

        // img_set opens the config screen for that widget's own id.
        widgets.getViewFor(small).findViewById(R.id.img_set).performClick();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(small, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void removedWidgetLosesItsSettings() {
        int id = widgets.createWidget(bigMyWidget.class, R.layout.widget_big);
        // Pressing OK saves this widget's keys, so there is something to delete.
        ConfigActivityTest.open(id).get().onOkClick(null);
        assertTrue(sp.contains("style_" + id));
        new bigMyWidget().onDeleted(app, new int[] {id});
        for (String key : sp.getAll().keySet()) {
            // Depending on the prefix, a key ends in an underscore plus the id, in gps plus the id
            // or in bluetooth plus the id, so all three endings are checked. The key itself is the
            // failure message.
            assertFalse(key, key.endsWith("_" + id) || key.endsWith("gps" + id) || key.endsWith("bluetooth" + id));
        }
    }

    @Test
    public void tapTurnsOffWhatTheConfiguredWidgetSays() {
        ConfigActivity config = ConfigActivityTest.open();
        int id = config.widgetID;
        // OK first saves the defaults, which have Wi-Fi, Bluetooth and app closing on. The line
        // below then adds GPS, mobile data, lock and style 2.
        config.onOkClick(null);
        sp.edit().putBoolean("turn_off_gps" + id, true).putBoolean("turn_off_mobil_data_" + id, true)
                .putBoolean("lock_" + id, true).putInt("style_" + id, 2).commit();

        tap(id);

        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(gpsSwitchSent(app));
        assertFalse(telephony.isDataEnabled());
        assertTrue(keyguard.isDeviceLocked());
        // App closing is seen through the last package passed to killBackgroundProcesses, here the
        // test app's own package.
        assertEquals(app.getPackageName(), shadowOf(activities).getBackgroundPackage());
        // Style 2 shows selector3.
        assertEquals(R.drawable.selector3, styleShown(widgets, id)); // redrawn
    }

    @Test
    public void widgetWithEveryRowOffChangesNothing() {
        int id = widgets.createWidget(bigMyWidget.class, R.layout.widget_big);
        // All six row keys are set to false. So the tap must leave every radio on, send no GPS
        // broadcast, not lock the device and close no app.
        sp.edit().putBoolean("turn_off_wifi_" + id, false).putBoolean("turn_off_bluetooth" + id, false)
                .putBoolean("turn_off_gps" + id, false).putBoolean("turn_off_mobil_data_" + id, false)
                .putBoolean("lock_" + id, false).putBoolean("turn_off_app_" + id, false).commit();
        tap(id);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(gpsSwitchSent(app));
        assertTrue(telephony.isDataEnabled());
        assertFalse(keyguard.isDeviceLocked());
        assertNull(shadowOf(activities).getBackgroundPackage());
    }

    @Test
    public void appsOnTheExceptionListAreLeftOpen() {
        ConfigActivityTest.install("org.example.keep", "Keep");
        // One running process whose only package is org.example.keep, the app also installed
        // above.
        shadowOf(activities).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                "org.example.keep", 1, new String[] {"org.example.keep"})));
        Utils utils = new Utils(app);
        // Trailing colons are harmless because split drops the empty last entry. Both calls keep
        // org.example.keep, and the second also keeps this app's own package, so nothing is closed
        // at all.
        utils.killProccesses("org.example.other:org.example.keep:");
        utils.killAllProccesses("org.example.keep:" + app.getPackageName() + ":");
        assertNull(shadowOf(activities).getBackgroundPackage());
        // An empty exception string splits into one empty entry that matches nothing, so the
        // running package is closed.
        utils.killProccesses("");
        assertEquals("org.example.keep", shadowOf(activities).getBackgroundPackage());
    }

    @Test
    public void gpsIsNeverSwitchedOn() {
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // turnOffGPS sends its toggle only while GPS is on, so with GPS off no broadcast goes out.
        new Utils(app).turnOffGPS();
        assertFalse(gpsSwitchSent(app));
    }
}
