package com.obridex.androidservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.obridex.androidservice.filter.CoroutinePoweredVpnService;

import javax.inject.Inject;

import status.VpnStatus;

import app.preferences.PreferenceRepository;

import logging.Logger;

import vpn.VpnServiceClient;

public final class CEGetVPNPermissionActivity extends Activity
{
    @Inject
    public VpnServiceClient vpnServiceClient;

    @Inject
    public PreferenceRepository vpnPreferences;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((CEApplication) getApplication()).getAppComponent().inject(this);

        // prepare returns null when VPN consent is already held; otherwise the returned intent
        // shows the system consent dialog.
        Intent vpnPrepared = VpnService.prepare(this);

        if (vpnPrepared != null) {
            // Request code 1 is the one checked in onActivityResult.
            startActivityForResult(vpnPrepared, 1);
        } else if (!vpnServiceClient.isVpnRunning()) {
            // If VPN permission has been given, make sure the VPN service is running.
            requestVpnStart();
        }
        if (vpnPrepared == null) {
            // No consent dialog answers to onActivityResult, so this screen finishes here.
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancel or any other request code takes the error branch; the activity finishes either
        // way.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // User granted VPN permission
            Logger.log("setVpnPermissionHasBeenGiven(true)");
            vpnPreferences.setVpnPermissionHasBeenGiven(true);
            requestVpnStart();
        } else {
            // User declined VPN permission
            Logger.instance.error("User failed to accept VPN permission. resultCode: %s", resultCode);
        }
        finish();
    }

    /**
     * Starts the service only when its status is STOPPED and the user is fully authenticated;
     * every other case just logs a warning. The client lock keeps the bind and status checks
     * consistent.
     */
    public final void requestVpnStart()
    {
        Logger.logDebug("Calling vpnServiceClient.requestStartService() from GetVPNPermissionActivity");
        VpnServiceClient client = vpnServiceClient;
        synchronized (client) {
            // bind to the service first if not yet bound
            if (client.boundService == null) {
                Context context = client.context;
                // Flags 0 means this bind does not create the service; it is started separately by
                // startService below.
                context.bindService(new Intent(context, CoroutinePoweredVpnService.class), client.connection, 0);
            }
            if (VpnStatus.STOPPED == client.getStatus()) {
                if (client.preferences.isFullyAuthenticated()) {
                    Context context = client.context;
                    Intent intent = new Intent(context, CoroutinePoweredVpnService.class);
                    intent.setAction("com.obridex.androidservice.VPN_START");
                    context.startService(intent);
                    Logger.instance.debug("VpnServiceClient.requestStartService() -> startService(ACTION_VPN_START)");
                } else {
                    Logger.instance.warn("Received request to start VPN, but user is not fully authenticated.");
                }
            } else {
                Logger.instance.warn("Received request to start VPN, but service status='%s'", client.getStatus());
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
