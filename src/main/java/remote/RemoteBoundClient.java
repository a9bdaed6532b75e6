package remote;

import android.content.Context;

/**
 * A client that binds to one of the app's services: it keeps the application context, which
 * outlives any activity or service that builds the client, for its starts and binds.
 */
public abstract class RemoteBoundClient {
    public final Context appContext;

    protected RemoteBoundClient(Context context) {
        this.appContext = context.getApplicationContext();
    }
}
