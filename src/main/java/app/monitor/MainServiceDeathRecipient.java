/*
 * Restarts the main service when its binder dies: binderDied marks the shared client UNBOUND and
 * calls startMainService, which rebinds and restarts only from that state.
 */
package app.monitor;

import android.os.IBinder;
import android.os.Process;
import remote.ConnectionState;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class MainServiceDeathRecipient implements IBinder.DeathRecipient {
	/**
	 * The client whose lock and connection state binderDied changes.
	 */
	public final MainServiceRemoteBoundClient client;

	public MainServiceDeathRecipient(MainServiceRemoteBoundClient mainServiceRemoteBoundClient) {
		client = mainServiceRemoteBoundClient;
	}

	@Override
	public final void binderDied() {
		MainServiceRemoteBoundClient mainServiceRemoteBoundClient = client;
		Intrinsics.checkNotNullParameter(mainServiceRemoteBoundClient, "this$0");
		Timber.i("MainServiceRemoteBoundClient.binderDied(), restarting main service, pid='%s'", Process.myPid());
		// Under the client's lock, as the connection callbacks on the main thread change the state.
		synchronized (mainServiceRemoteBoundClient) {
			// Must come before the restart call, since startMainService does nothing unless the
			// state is UNBOUND.
			mainServiceRemoteBoundClient.connectionState = ConnectionState.UNBOUND;
			mainServiceRemoteBoundClient.startMainService();
		}
	}
}
