/*
 * Appends one log entry to the log file as a suspend lambda that FileLogWriteBlock can run. It
 * captures the helper, file, tag, message and throwable when CrashlyticsLogTree.log builds it.
 * When run, it deletes the file if it has grown past the size limit. It then has
 * FileLoggingHelper.prepareLogFile recreate the file if needed and appends the line from
 * FileLoggingHelper.formatLogEntry.
 */
package logging;

import app.io.files.FileOperations;

import java.io.File;
import java.text.SimpleDateFormat;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

@DebugMetadata(c = "com.obridex.androidservice.base.logging.FileLoggingHelper$onLog$1", f = "FileLoggingHelper.kt", l = {}, m = "invokeSuspend")
public final class FileLogWriteContinuation extends SuspendLambda implements Function1<Object, Object> {

  public final FileLoggingHelper helper;
  public final File file;
  public final String tag;
  public final String message;
  public final Throwable throwable;

  // Arity 1 matches the single continuation argument taken by invoke; completion is null when
  // CrashlyticsLogTree builds the first instance.
  public FileLogWriteContinuation(FileLoggingHelper helper, File file, String tag, String message, Throwable throwable, Continuation<? super FileLogWriteContinuation> completion) {
    super(1, (Continuation) completion);
    this.helper = helper;
    this.file = file;
    this.tag = tag;
    this.message = message;
    this.throwable = throwable;
  }

  @Override
  public Continuation<Unit> create(Continuation<?> completion) {
    // Builds a fresh copy with the same captured values, bound to the given completion.
    return (Continuation<Unit>)(Continuation) new FileLogWriteContinuation(helper, file, tag, message, throwable, (Continuation) completion);
  }

  @Override
  public Object invoke(Object continuation) {
    // The body has no suspension points, so one call runs the whole write and returns Unit.
    return ((FileLogWriteContinuation) (Object) create((Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object object) {
    ResultKt.throwOnFailure(object);
    FileLoggingHelper fileLoggingHelper = this.helper;
    File logFile = this.file;
    String tag = this.tag;
    String message = this.message;
    Throwable throwable = this.throwable;
    long fileSize;
    try {
      SimpleDateFormat dateFormat = FileLoggingHelper.DATE_FORMAT;
      // File.length() gives 0 for a file that does not exist, so the first write skips deletion
      // and goes straight to preparing the file.
      fileSize = logFile.length();
    } catch (Throwable throwable2) {
      ResultKt.createFailure(throwable2);
      return Unit.INSTANCE;
    }
    FileOperations fileIO = fileLoggingHelper.fileIOProxy;
    try {
      // Start over once the log grows past about 1 MB.
      if (fileSize > 1000000L) {
        fileIO.deleteFile(logFile);
      }
      // If the file or its directory cannot be created, the entry is dropped without any further
      // report.
      if (!FileLoggingHelper.prepareLogFile(fileLoggingHelper, logFile)) {
        return Unit.INSTANCE;
      }
      try {
        // The line is formatted here, so its timestamp is the write time and its thread name is
        // the coroutine's thread, not the thread that called log.
        fileIO.appendText(logFile, FileLoggingHelper.formatLogEntry(tag, message, throwable));
      } catch (Throwable writeError) {
        ResultKt.createFailure(writeError);
      }
    } catch (Throwable throwable2) {
      // Failures from delete, prepare and append are all caught, and none is rethrown, so the
      // coroutine ends with Unit on every path.
      ResultKt.createFailure(throwable2);
    }
    return Unit.INSTANCE;
  }
}
