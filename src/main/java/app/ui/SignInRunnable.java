package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import app.auth.CommonAuthenticator;
import app.auth.InvokeBlockingCoroutineKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import result.RetrievalResult;

import timber.log.Timber;

// Runs the authenticator off the main thread for sign in (kind 0) or refresh.
public final class SignInRunnable implements Runnable {

    private final int kind;
    private final MainActivity activity;
    private final AuthenticationCredentials credentials;

    public SignInRunnable(MainActivity activity, AuthenticationCredentials credentials, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        // This runs on the background executor that AsyncTask.execute uses. The authenticator call
        // blocks this thread until it returns, not the UI thread.
        EmptyCoroutineContext coroutineContext = EmptyCoroutineContext.INSTANCE;
        switch (kind) {
            case 0: {
                int i = MainActivity.NO_FLAGS;
                MainActivity activity2 = activity;
                activity2.getClass();
                // A handler on the main looper lets both outcomes reach the activity on the UI
                // thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                Timber.d("About to call commonAuthenticator.invoke() from sign in");

                // The consumer, success function and failure dispatcher all take the same kind as
                // this runnable: 0 for sign-in, 1 for refresh. Keep the three in step.
                ActivityResultConsumer activityResultConsumer = new ActivityResultConsumer(activity2, 0);
                CommonAuthenticator commonAuthenticator = activity2.serviceManager;
                commonAuthenticator.getClass();
                Intrinsics.checkNotNullParameter(credentials, "creds");

                ((RetrievalResult) InvokeBlockingCoroutineKt.runInvokeBlocking(coroutineContext,
                        commonAuthenticator, credentials))
                        .onSuccess(new AuthCheckFunction(activity2, handler, activityResultConsumer, 0))
                        .onFailure(new ResultDispatcher(handler, 0, activityResultConsumer));
                break;
            }

            default: {
                // The refresh path mirrors sign-in except for the log text and the kind passed
                // along.
                int i = MainActivity.NO_FLAGS;
                MainActivity activity3 = activity;
                activity3.getClass();
                final Handler handler2 = new Handler(Looper.getMainLooper());
                Timber.d("About to call commonAuthenticator.invoke() from refresh");

                ActivityResultConsumer activityResultConsumer2 = new ActivityResultConsumer(activity3, 1);
                CommonAuthenticator commonAuthenticator2 = activity3.serviceManager;
                commonAuthenticator2.getClass();
                Intrinsics.checkNotNullParameter(credentials, "creds");

                ((RetrievalResult) InvokeBlockingCoroutineKt.runInvokeBlocking(coroutineContext,
                        commonAuthenticator2, credentials))
                        .onSuccess(new AuthCheckFunction(activity3, handler2, activityResultConsumer2, 1))
                        .onFailure(new ResultDispatcher(handler2, 1, activityResultConsumer2));
                break;
            }
        }
    }
}
