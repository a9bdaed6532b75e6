/*
 * Holds, as a singleton, the context, file operations and application coroutine scope that the
 * file-logging path shares. It also provides static helpers that compute the log file's path,
 * create the file and its directory when missing, and format a single line. CrashlyticsLogTree
 * takes the path and scope from here. FileLogWriteContinuation calls prepareLogFile and then
 * formatLogEntry before appending.
 */
package logging;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import app.io.files.FileOperations;

import app.coroutine.AppCoroutineScopeProvider;
import app.coroutine.IoCoroutineDispatcherProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.jvm.internal.Intrinsics;

@Singleton
public final class FileLoggingHelper {

  /**
   * SimpleDateFormat is not thread-safe; in this code the shared instance only formats inside the
   * synchronized formatLogEntry. The pattern gives two-digit month, two-digit day and four-digit
   * year joined by hyphens, then 24-hour time with milliseconds after a colon.
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM'-'dd'-'yyyy HH:mm:ss:SSS",
      Locale.US);
  public final Context context;
  public final FileOperations fileIOProxy;
  public final AppCoroutineScopeProvider appCoroutineScope;
  public final IoCoroutineDispatcherProvider ioDispatcherProvider;

  @Inject
  public FileLoggingHelper(Context context, FileOperations fileOperations, AppCoroutineScopeProvider appCoroutineScopeProvider, IoCoroutineDispatcherProvider ioDispatcherProvider) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(fileOperations, "fileIOProxy");
    Intrinsics.checkNotNullParameter(appCoroutineScopeProvider, "appCoroutineScopeProvider");
    Intrinsics.checkNotNullParameter(ioDispatcherProvider, "ioCoroutineDispatcherProvider");
    this.context = context;
    this.fileIOProxy = fileOperations;
    this.appCoroutineScope = appCoroutineScopeProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Returns true when the file already exists or was just created. It returns false when the path
   * has no parent, when a missing parent directory cannot be created, or when any Throwable is
   * thrown; that last case is also logged.
   */
  public static final boolean prepareLogFile(FileLoggingHelper fileLoggingHelper, File filePath) {
    FileOperations fileIo = fileLoggingHelper.fileIOProxy;
    try {
      if (fileIo.fileExists(filePath)) {
        return true;
      } else {
        File parentDirectory = filePath.getParentFile();
        if (parentDirectory == null) {
          return false;
        } else if (!fileIo.directoryExists(parentDirectory) && !fileIo.createDirectories(parentDirectory)) {
          return false;
        } else {
          return fileIo.createNewFile(filePath);
        }
      }
    } catch (Throwable throwable) {
      Log.e("FILE_LOG", "Error preparing log file: '" + throwable + "'");
      return false;
    }
  }

  /**
   * Synchronized on the class so that concurrent callers never share DATE_FORMAT at the same time.
   */
  public static synchronized String formatLogEntry(String tag, String message, Throwable throwable) {
    // Builds "<timestamp> <tag> (Thread <name>, PID=<pid>): <message> <throwable>" plus a newline.
    // A null tag becomes a fixed default tag. A throwable contributes only its toString text, with
    // no stack trace, and a missing one leaves a trailing space before the newline.
    return DATE_FORMAT.format(new Date()) + ' ' + (tag == null ? "AcmeGuard" : tag) + " (Thread " + Thread.currentThread().getName() + ", PID=" + Process.myPid() + "): " + message + ' ' + (throwable == null ? "" : throwable) + '\n';
  }


  public static final class LogFilePaths {
    public static String getLogFilePath(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Resolves to <filesDir>/ce_logs/CE_Log.log; prepareLogFile creates the ce_logs directory on
      // first use.
      return context.getFilesDir().getAbsolutePath() + "/ce_logs/CE_Log.log";
    }

  }
}
