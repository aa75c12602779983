package com.fendatia.savezem;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component that ConfigActivity asks the user to activate, so that the widget can
 * lock the screen with DevicePolicyManager.lockNow.
 */
public class myAdminReceiver extends DeviceAdminReceiver {
}
