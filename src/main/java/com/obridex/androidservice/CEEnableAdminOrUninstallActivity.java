package com.obridex.androidservice;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import logging.Logger;

/**
 * Opens the system prompt to activate CEDeviceAdminReceiver as device admin, then closes itself.
 */
public class CEEnableAdminOrUninstallActivity extends Activity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log("CEEnableAdminOrUninstallActivity onCreate()");

        ComponentName adminComponent = new ComponentName(this, CEDeviceAdminReceiver.class);

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_request_explanation));
        // NO_HISTORY drops the admin prompt from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        // This screen has no layout, so finishing at once avoids a blank screen behind the prompt.
        finish();
    }
}
