package app.ui;

import androidx.core.util.Consumer;

import com.obridex.androidservice.MainActivity;

import app.auth.AccountStatus;

// Hands the account status to the consumer on the thread that runs it.
public final class ConsumeRunnable implements Runnable {

    private final int kind;
    private final Consumer consumer;
    private final AccountStatus value;

    public ConsumeRunnable(Consumer consumer, AccountStatus value, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public final void run() {
        // Both kinds run the same body. The kind only tells the sign-in path apart from the
        // refresh path.
        switch (kind) {
            case 0: {
                int i = MainActivity.NO_FLAGS;
                consumer.accept(value);
                break;
            }

            default: {
                int j = MainActivity.NO_FLAGS;
                consumer.accept(value);
                break;
            }
        }
    }
}
