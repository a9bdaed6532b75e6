package app.ui;

import android.os.Handler;

import androidx.core.util.Consumer;

import app.auth.AccountStatus;

import kotlin.jvm.functions.Function1;

// Failure callback of the sign-in (kind 0) and refresh (kind 1) calls: hands the account status
// to the consumer on the handler's thread.
public final class ResultDispatcher implements Function1 {

    private final int kind;
    private final Object first;
    private final Object second;

    public ResultDispatcher(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0: {
                final Handler handler = (Handler) first;
                final Consumer consumer = (Consumer) second;
                final AccountStatus result = (AccountStatus) argument;

                // The status is posted rather than consumed inline, so the consumer runs on the
                // handler's looper. SignInRunnable builds that handler on the main looper.
                handler.post(new ConsumeRunnable(consumer, result, 0));
                return result;
            }

            default: {
                final Handler handler = (Handler) first;
                final Consumer consumer = (Consumer) second;
                final AccountStatus result = (AccountStatus) argument;

                handler.post(new ConsumeRunnable(consumer, result, 1));
                return result;
            }
        }
    }
}
