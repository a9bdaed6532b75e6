package logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.SimpleDateFormat;

public final class CrashlyticsLogTree extends da.a_2.c_2 {

  public final FileLoggingHelper fileLoggingHelper;

  public CrashlyticsLogTree(FileLoggingHelper fileLoggingHelper) {
    super();
    t8.j_2.e("fileLoggingHelper", fileLoggingHelper);
    this.fileLoggingHelper = fileLoggingHelper;
  }

  @Override
  public final void k(int priority, String tag, String message, Throwable throwable) {
    t8.j_2.e("message", message);
    // Priorities up to 3 (Log.DEBUG) are dropped; only info and above reach Crashlytics and the
    // file.
    if (priority <= 3) {
      return;
    }
    // Crashlytics failures are logged locally and do not stop the file write below.
    try {
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      t8.j_2.d("getInstance()", crashlytics);
      crashlytics.log(message);
      if (throwable != null) {
        crashlytics.recordException(throwable);
      }
    } catch (Exception exception) {
      Log.e("AcmeGuard", "Can't log message to crashlytics: '" + message + "'", exception);
    }
    FileLoggingHelper fileLoggingHelper = this.fileLoggingHelper;
    SimpleDateFormat dateFormat = FileLoggingHelper.DATE_FORMAT;
    String logFilePath = FileLoggingHelper.LogFilePaths.getLogFilePath(fileLoggingHelper.context);
    File file = new File(logFilePath);
    // Every message goes to the same fixed log path under the app files directory.
    FileLogWriteContinuation testFun = new FileLogWriteContinuation(
        fileLoggingHelper,
        file,
        tag, message, throwable, null);
    d5.a_2.E(fileLoggingHelper.appCoroutineScope.scope, null, new FileLogWriteBlock(fileLoggingHelper, testFun, null), 3);
  }
}
