package com.obridex.androidservice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import app.ui.SimpleButtonActivity;

/**
 * Shown when another app's VPN is up while the user's VPN consent is missing: only one VPN runs at
 * a time, so the button opens the VPN settings, where the other VPN can be turned off.
 */
public class CEAdditionalVPNDetectedActivity extends SimpleButtonActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.activity_additional_vpn;
    }

    @Override
    public final int getButtonId()
    {
        return R.id.enable_button;
    }

    @Override
    public final void performAction()
    {
        Intent vpnSettings = new Intent(Settings.ACTION_VPN_SETTINGS);
        vpnSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(vpnSettings);
        close();
    }
}
