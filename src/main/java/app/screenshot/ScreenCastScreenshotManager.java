package app.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.timestamp.Timestamp;
import app.ui.MultiActionHandler;

import clock.ResultFactory;

import kotlin.jvm.internal.Ref;

import logging.Logger;

/**
 * Screenshots by screen casting (MediaProjection), for the activity report: holds the projection
 * the user granted in CEGetScreenCastPermissionActivity, mirrors the screen into an ImageReader,
 * and keeps the signed-in user's screenshot timestamps. Callers that stop and start a projection
 * hold the instance's lock around both steps.
 */
@Singleton
public final class ScreenCastScreenshotManager {
    public final Context context;
    public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;
    public final PreferenceRepository preferenceRepository;

    /** Set while a granted projection runs; the virtual display mirrors the screen into the reader. */
    public MediaProjection mediaProjection;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;

    @Inject
    public ScreenCastScreenshotManager(Context context, UserPreferenceRepositoryProvider userPreferenceRepositoryProvider,
            PreferenceRepository preferenceRepository) {
        this.context = context;
        this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
        this.preferenceRepository = preferenceRepository;
    }

    public final synchronized boolean hasPermission() {
        return mediaProjection != null;
    }

    /**
     * Starts mirroring the screen with the consent the system returned (the result code and data
     * of the screen capture prompt). A refused or empty consent starts nothing.
     */
    public final synchronized void startProjection(int resultCode, Intent data) {
        MediaProjectionManager projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection == null) {
            Logger.warn("ScreenCastScreenshotManager.startProjection(): no projection for resultCode=%s", resultCode);
            return;
        }
        mediaProjection = projection;
        // The system ends a projection on its own too (the user stops casting, another app casts);
        // Android 14 and later also require this callback before the virtual display is created.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                synchronized (ScreenCastScreenshotManager.this) {
                    Logger.info("ScreenCastScreenshotManager: projection stopped");
                    // A projection started since then is left alone.
                    if (mediaProjection == projection) {
                        release();
                    }
                }
            }
        }, new Handler(Looper.getMainLooper()));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        virtualDisplay = projection.createVirtualDisplay("ScreenCastScreenshots", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        Logger.info("ScreenCastScreenshotManager: projection started, %sx%s", metrics.widthPixels, metrics.heightPixels);
    }

    public final synchronized void stopProjection() {
        MediaProjection projection = mediaProjection;
        release();
        if (projection != null) {
            projection.stop();
        }
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        mediaProjection = null;
    }

    /**
     * The screen as the projection last mirrored it, or null without a projection or before its
     * first frame. A screenshot taken is counted for the signed-in user.
     */
    public final synchronized Bitmap takeScreenshot() {
        ImageReader reader = imageReader;
        if (reader == null) {
            return null;
        }
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return null;
        }
        Bitmap screenshot;
        try {
            Image.Plane plane = image.getPlanes()[0];
            int width = image.getWidth();
            int height = image.getHeight();
            // Rows may be padded past the image width; the padding is cut off after the copy.
            int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(plane.getBuffer());
            screenshot = Bitmap.createBitmap(padded, 0, 0, width, height);
        } finally {
            image.close();
        }
        recordScreenshotTimestamp(ResultFactory.now(preferenceRepository));
        return screenshot;
    }

    /** Adds the time of a successful screenshot to the signed-in user's screenshot timestamps. */
    public final void recordScreenshotTimestamp(Timestamp now) {
        userPreferenceRepositoryProvider.findUserPreferenceRepository().ifPresent(new MultiActionHandler(now, 2, this));
    }

    /**
     * Drops the signed-in user's screenshot timestamps older than the cutoff and returns how many
     * remain (0 without a signed-in user).
     */
    public final int pruneScreenshotTimestamps(Timestamp cutoff) {
        Ref.IntRef remaining = new Ref.IntRef();
        userPreferenceRepositoryProvider.findUserPreferenceRepository().ifPresent(new MultiActionHandler(remaining, 1, cutoff));
        return remaining.element;
    }
}
