package com.obridex.androidservice;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import javax.inject.Inject;

import app.preferences.PreferenceRepository;

import app.screenshot.ScreenCastScreenshotManager;

import logging.Logger;

public class CEGetScreenCastPermissionActivity extends Activity
{
    @Inject
    public PreferenceRepository        screenCastState;
    @Inject
    public ScreenCastScreenshotManager screenshotManager;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((CEApplication) getApplication()).getAppComponent().inject(this);

        Logger.log("%s onCreate", getLocalClassName());

        // Request code 200 must match the check in onActivityResult, or the result is ignored and
        // this activity never finishes.
        startActivityForResult(((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 200);

        // Runs right after the prompt is launched, before the user has answered it.
        if (!screenCastState.isScreenCaptureRequested()) {
            screenCastState.markScreenCaptureRequested();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 200) {
            Logger.log("CEGetScreenshotPermissionActivity.onActivityResult(): code=%s", resultCode);
            if (resultCode == RESULT_OK) {
                ScreenCastScreenshotManager manager = screenshotManager;
                // Holding the manager's lock keeps the stop and start a single step against other
                // code locking the same instance.
                synchronized (manager) {
                    Logger.instance.info("ScreenshotManager.initScreenshotFeature(), permissionResultCode=%s, hasPermission=%s",
                            resultCode, manager.hasPermission());
                    // drop any existing projection before starting a new one
                    if (manager.hasPermission()) {
                        manager.stopProjection();
                    }
                    manager.startProjection(resultCode, data);
                }
            }
            // Finishes for any result code, including a denial; only other request codes leave the
            // activity open.
            finishAndRemoveTask();
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        Logger.log("%s onDestroy()", getLocalClassName());
    }
}
