package com.obridex.androidservice;

import android.content.Intent;
import android.os.Bundle;

import app.ui.SimpleButtonActivity;

/**
 * Explains the VPN step; the enable button hands off to CEGetVPNPermissionActivity.
 */
public class CEEnableVPNActivity extends SimpleButtonActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.activity_vpn;
    }

    @Override
    public final int getButtonId()
    {
        return R.id.enable_button;
    }

    @Override
    public final void performAction()
    {
        Intent getVpnPermission = new Intent(this, CEGetVPNPermissionActivity.class);
        // setFlags replaces all flags; CLEAR_TOP reuses an existing permission activity, and
        // EXCLUDE_FROM_RECENTS keeps its task out of recents.
        getVpnPermission.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(getVpnPermission);
        close();
    }
}
