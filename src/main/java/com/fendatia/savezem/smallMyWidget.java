/*
 * Same provider as bigMyWidget, built on the widget_small layout. updateWidget reads the
 * per-instance style and binds img_set to ConfigActivity and main_img2 to an ACTION_OFF broadcast
 * aimed at this class. onReceive turns that broadcast into flag-driven Utils calls, an optional
 * screen lock and a redraw. onDeleted removes the instance's prefixed preference keys.
 */
package com.fendatia.savezem;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.fendatia.rapidswitchoff.R;
import com.fendatia.savezem.utils.Utils;

public class smallMyWidget extends AppWidgetProvider {

	/**
	 * Matches bigMyWidget's string, but each explicit intent names its own class, so small and big
	 * instances handle their own taps.
	 */
	static final String ACTION_OFF = "com.fendatia.savezem.OFF";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int id : appWidgetIds) {
			updateWidget(context, appWidgetManager, id);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// The editor gathers the removals for all IDs in the array, and they are written together
		// by the commit at the end.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				ConfigActivity.WIDGET_PREF, Context.MODE_PRIVATE).edit();
		// For ID 3, keys such as WIDGET_LOCK + 3 and WIDGET_STYLE + 3 are dropped, and keys of
		// other IDs stay.
		for (int widgetID : appWidgetIds) {
			// Remove what's in the SharedPreferences

			editor.remove(ConfigActivity.WIDGET_WIFI + widgetID);
			editor.remove(ConfigActivity.WIDGET_MOBILE_DATA + widgetID);
			editor.remove(ConfigActivity.WIDGET_LOCK + widgetID);
			editor.remove(ConfigActivity.WIDGET_APP + widgetID);
			editor.remove(ConfigActivity.WIDGET_STYLE + widgetID);

			editor.remove(ConfigActivity.WIDGET_GPS + widgetID);
			editor.remove(ConfigActivity.WIDGET_BLUETOOTH + widgetID);
		}
		editor.commit();
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Called from onUpdate and after every ACTION_OFF. It sets the image and both click targets
	 * each time because the pushed RemoteViews fully replace the previous ones.
	 */
	static void updateWidget(Context ctx, AppWidgetManager appWidgetManager,
			int widgetID) {

		SharedPreferences sp = ctx.getSharedPreferences(ConfigActivity.WIDGET_PREF,
				Context.MODE_PRIVATE);
		// Defaults to 0 (selector1) until a style is stored.
		int style_id = sp.getInt(ConfigActivity.WIDGET_STYLE + widgetID, 0);

		RemoteViews widgetView = new RemoteViews(ctx.getPackageName(),
				R.layout.widget_small);

		Intent configIntent = new Intent(ctx, ConfigActivity.class);
		configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

		// The request code is the widget ID so each instance keeps a distinct PendingIntent;
		// extras alone would not separate them.
		PendingIntent pIntent = PendingIntent.getActivity(ctx, widgetID,
				configIntent, 0);
		widgetView.setOnClickPendingIntent(R.id.img_set, pIntent);

		// Style n from 0 to 15 picks selector n+1, so style 15 gives selector16.
		switch (style_id) {
		case 0:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector1);
			break;
		case 1:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector2);
			break;
		case 2:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector3);
			break;
		case 3:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector4);
			break;
		case 4:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector5);
			break;
		case 5:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector6);
			break;
		case 6:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector7);
			break;
		case 7:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector8);
			break;
		case 8:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector9);
			break;
		case 9:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector10);
			break;
		case 10:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector11);
			break;
		case 11:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector12);
			break;
		case 12:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector13);
			break;
		case 13:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector14);
			break;
		case 14:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector15);
			break;
		case 15:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector16);
			break;
		// Any other value, including a negative one, shows selector1.
		default:
			widgetView.setInt(R.id.main_img2, "setImageResource",
					R.drawable.selector1);
			break;
		}

		Intent myIntent = new Intent(ctx, smallMyWidget.class);
		myIntent.setAction(ACTION_OFF);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		pIntent = PendingIntent.getBroadcast(ctx, widgetID, myIntent, 0);
		widgetView.setOnClickPendingIntent(R.id.main_img2, pIntent);
		appWidgetManager.updateAppWidget(widgetID, widgetView);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class handles the standard widget actions first, so onUpdate and onDeleted
		// still run for their broadcasts.
		super.onReceive(context, intent);
		if (intent.getAction().equalsIgnoreCase(ACTION_OFF)) {
			int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
			Bundle extras = intent.getExtras();

			// Without extras, or without the ID extra, the ID stays invalid and the block below is
			// skipped.
			if (extras != null) {
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

			}
			if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

				SharedPreferences sp = context.getSharedPreferences(
						ConfigActivity.WIDGET_PREF, Context.MODE_PRIVATE);
				Utils utils = new Utils(context);
				// Missing flags count as true for these four checks. An unconfigured widget, say
				// ID 9, still makes all four turnOff calls.
				if (sp.getBoolean(ConfigActivity.WIDGET_WIFI + mAppWidgetId, true)) {
					utils.turnOffWifi();
				}
				if (sp.getBoolean(ConfigActivity.WIDGET_BLUETOOTH + mAppWidgetId, true)) {
					utils.turnOffBlueTooth();
				}
				if (sp.getBoolean(ConfigActivity.WIDGET_GPS + mAppWidgetId, true)) {
					utils.turnOffGPS();
				}

				if (sp.getBoolean(ConfigActivity.WIDGET_MOBILE_DATA + mAppWidgetId, true)) {
					utils.turnOffMobile(false);

				}
				// Lock and app flags default to false, so they act only after being stored as
				// true.
				if (sp.getBoolean(ConfigActivity.WIDGET_LOCK + mAppWidgetId, false)) {

					// lockNow throws SecurityException unless the app holds active device-admin
					// rights.
					DevicePolicyManager deviceManger = (DevicePolicyManager) context
							.getSystemService(Context.DEVICE_POLICY_SERVICE);
					deviceManger.lockNow();
				}
				if (sp.getBoolean(ConfigActivity.WIDGET_APP + mAppWidgetId, false)) {

					// The same stored WIDGET_EXP_STRING, or an empty string when absent, is passed
					// to both kill methods.
					utils.killProccesses(sp.getString(ConfigActivity.WIDGET_EXP_STRING
							+ mAppWidgetId, ""));
					utils.killAllProccesses(sp.getString(ConfigActivity.WIDGET_EXP_STRING
							+ mAppWidgetId, ""));
				}
				// Redraws the tapped instance after the actions run.
				updateWidget(context, AppWidgetManager.getInstance(context),
						mAppWidgetId);
			}
		}
	}
}
