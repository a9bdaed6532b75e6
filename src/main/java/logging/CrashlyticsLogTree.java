/*
 * Forwards log messages of INFO priority and above to Firebase Crashlytics, then queues an append
 * of the same message to a log file in the app's files directory. The file write happens whether
 * or not Crashlytics succeeded. It is packaged as a FileLogWriteContinuation and launched as a
 * coroutine in FileLoggingHelper's shared scope, with the helper also supplying the path and the
 * file operations.
 */
package logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.SimpleDateFormat;

import javax.inject.Inject;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import timber.log.Timber;

public final class CrashlyticsLogTree extends Timber.Tree {

  public final FileLoggingHelper fileLoggingHelper;

  @Inject
  public CrashlyticsLogTree(FileLoggingHelper fileLoggingHelper) {
    super();
    Intrinsics.checkNotNullParameter(fileLoggingHelper, "fileLoggingHelper");
    this.fileLoggingHelper = fileLoggingHelper;
  }

  @Override
  public final void log(int priority, String tag, String message, Throwable throwable) {
    Intrinsics.checkNotNullParameter(message, "message");
    // Android priorities VERBOSE (2) and DEBUG (3) stop here, so only INFO (4), WARN, ERROR and
    // ASSERT reach Crashlytics and the file.
    if (priority <= 3) {
      return;
    }
    try {
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      Intrinsics.checkNotNullExpressionValue(crashlytics, "getInstance()");
      crashlytics.log(message);
      if (throwable != null) {
        crashlytics.recordException(throwable);
      }
    } catch (Exception exception) {
      // A Crashlytics failure is only reported to logcat, so control still falls through to the
      // file write below.
      Log.e("AcmeGuard", "Can't log message to crashlytics: '" + message + "'", exception);
    }
    FileLoggingHelper fileLoggingHelper = this.fileLoggingHelper;
    SimpleDateFormat dateFormat = FileLoggingHelper.DATE_FORMAT;
    String logFilePath = FileLoggingHelper.LogFilePaths.getLogFilePath(fileLoggingHelper.context);
    File file = new File(logFilePath);
    FileLogWriteContinuation testFun = new FileLogWriteContinuation(
        fileLoggingHelper,
        file,
        tag, message, throwable, null);
    // The write runs as a new coroutine in the helper's application scope rather than inline in
    // this call.
    BuildersKt.launch(fileLoggingHelper.appCoroutineScope.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FileLogWriteBlock(fileLoggingHelper, testFun, null));
  }
}
