package runnables;

import androidx.core.util.Consumer;

import app.auth.AccountStatus;

import com.obridex.androidservice.MainActivity;

/**
 * Work a background step posts to the main thread; the kind picks the body. Kind 9 ends a
 * successful sign-in (AuthCheckFunction): target is the MainActivity, argument the consumer that
 * answers a failed sign-in.
 */
public final class PostedAction implements Runnable {
    private final Object target;
    private final int kind;
    private final Object argument;

    public PostedAction(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9: {
                MainActivity activity = (MainActivity) target;
                Consumer consumer = (Consumer) argument;
                // Signed in now, so this shows the main screen. Monitoring starts only for an
                // account whose service runs; any other account gets the inactive-account answer,
                // as a refresh gives it.
                activity.refreshScreenState();
                if (activity.isServiceRunning()) {
                    activity.monitorSource.start();
                } else {
                    boolean cancelled = activity.taskRunner.findUserPreferenceRepository()
                            .fold(error -> false, repository -> repository.isAccountCancelled());
                    consumer.accept(cancelled ? AccountStatus.ACCOUNT_CANCELLED : AccountStatus.NO_SERVICES);
                }
                return;
            }
            default:
                throw new IllegalStateException("No PostedAction of kind " + kind);
        }
    }
}
