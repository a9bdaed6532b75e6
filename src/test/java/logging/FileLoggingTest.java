/*
 * Checks the release logging path, in which a CrashlyticsLogTree planted over a FileLoggingHelper
 * writes Logger calls to the app's log file in the background. Debug lines are skipped, and the
 * file starts over once it is larger than its limit. Each test plants the tree itself, polls the
 * file for the expected text, and uproots all trees afterwards.
 */
package logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.coroutine.AppCoroutineScopeProvider;
import app.coroutine.IoCoroutineDispatcherProvider;
import app.di2.AndroidSdkVersionProvider;
import app.io.files.FileOperations;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class FileLoggingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same path the helper writes to, so the test reads what the tree produced.
     */
    private final File log = new File(FileLoggingHelper.LogFilePaths.getLogFilePath(context));

    /**
     * The helper gets its own coroutine scope and IO dispatcher, so writing happens off the test
     * thread; that is why results are polled.
     */
    private void plantReleaseTree() {
        FileLoggingHelper helper = new FileLoggingHelper(context, new FileOperations(new AndroidSdkVersionProvider()),
                new AppCoroutineScopeProvider(), new IoCoroutineDispatcherProvider());
        Timber.plant(new CrashlyticsLogTree(helper));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), and returns the whole file content
     * once it contains the text.
     */
    private String waitForLine(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (log.exists()) {
                String content = new String(Files.readAllBytes(log.toPath()));
                if (content.contains(text)) {
                    return content;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("never logged: " + text);
    }

    @After
    public void uproot() {
        // Removes the planted tree so the next test does not log through two trees.
        Timber.uprootAll();
    }

    @Test
    public void infoLinesReachTheFileAndDebugLinesDoNot() throws Exception {
        plantReleaseTree();
        Logger.debug("debug line %s", 1);
        Logger.info("info line %s", 2);
        String content = waitForLine("info line 2");
        // Checked only after the later info line has appeared, so the earlier debug call has
        // already been handled.
        assertFalse(content.contains("debug line"));
    }

    @Test
    public void theFileStartsOverPastItsSize() throws Exception {
        log.getParentFile().mkdirs();
        // The file is pre-sized to 1,000,001 bytes, one byte past 1,000,000, before the tree is
        // planted.
        try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
            big.setLength(1_000_001L);
        }
        plantReleaseTree();
        Logger.warn("after rotation");
        waitForLine("after rotation");
        // A file under 1,000,000 bytes after one more line shows that the old content was dropped,
        // not appended to.
        assertTrue(log.length() < 1_000_000L);
    }
}
