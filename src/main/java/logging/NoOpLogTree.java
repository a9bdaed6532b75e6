package logging;

/**
 * Log tree that drops every message; the helper is only null-checked, not kept.
 */
public final class NoOpLogTree extends da.a_2.a_3 {

  public NoOpLogTree(FileLoggingHelper fileLoggingHelper) {
    super();
    t8.j_2.e("fileLoggingHelper", fileLoggingHelper);
  }

  @Override
  public final void k(int priority, String tag, String message, Throwable throwable) {
    t8.j_2.e("message", message);
  }
}
