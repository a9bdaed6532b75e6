package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

import com.obridex.androidservice.CEApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import logging.FileLoggingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The start command (see README): runs the app in Robolectric, its host, the way Android would.
 * The backend stand-in runs on 127.0.0.1 and the backend setting points at it; Robolectric creates
 * CEApplication from the manifest; the launcher activity is started through its launcher intent.
 * Writes target/start-screen.png and target/start-app.log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.fromDefaultData().start();
        System.setProperty("obridex.backend.url", backend.baseUrl());
        AndroidKeyStoreStandIn.install();
        CEApplication app = CEApplication.instance;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Thread.sleep(500);
        File log = new File(FileLoggingHelper.LogFilePaths.getLogFilePath(app));
        if (log.exists()) {
            Files.copy(log.toPath(), new File("target/start-app.log").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        backend.stop();
    }
}
