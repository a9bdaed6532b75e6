package start;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's share of an Android process start: Android gives every app process a default
 * uncaught-exception handler (it reports the crash and ends the process), and CEApplication's
 * CrashReportingHandler hands each crash on to it. The test JVM has none, so the hand-on would throw
 * and end the thread it ran on, a coroutine worker whose place the dispatcher never gets back. This
 * listener (surefire's `listener` property) sets one before the tests run; it prints the crash as
 * the JVM does.
 */
public final class HostCrashHandler extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            crash.printStackTrace();
        });
    }
}
