/*
 * A Timber DebugTree whose log override discards every message; its constructor checks the helper
 * for null but does not keep it.
 */
package logging;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class NoOpLogTree extends Timber.DebugTree {

  @Inject
  public NoOpLogTree(FileLoggingHelper fileLoggingHelper) {
    super();
    Intrinsics.checkNotNullParameter(fileLoggingHelper, "fileLoggingHelper");
  }

  @Override
  public final void log(int priority, String tag, String message, Throwable throwable) {
    Intrinsics.checkNotNullParameter(message, "message");
  }
}
