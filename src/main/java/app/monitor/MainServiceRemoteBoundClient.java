/*
 * Keeps the app bound to MainService and restarts it when the link drops. From the UNBOUND state
 * only, startMainService binds and then starts the service; onServiceConnected marks the client
 * BOUND, wraps the binder in a Messenger, registers the death recipient and sends the app version.
 * A disconnect or binder death resets the state to UNBOUND and calls startMainService again. Each
 * change to connectionState, messenger and binder after construction happens under this object's
 * lock.
 */
package app.monitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.obridex.androidservice.service.main.MainService;

import compat.ForegroundServiceCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

import remote.ConnectionState;
import remote.RemoteBoundClient;

@Singleton
public final class MainServiceRemoteBoundClient extends RemoteBoundClient {
	public final MainServiceDeathRecipient deathRecipient;
	public final Context context;
	public final ServiceConnection serviceConnection;
	/**
	 * Moves from UNBOUND to BINDING_IN_PROGRESS in bindMainService and to BOUND in
	 * onServiceConnected; startMainService and sendAppVersion both act on it.
	 */
	public ConnectionState connectionState;
	/**
	 * Non-null only while bound; sendAppVersion skips the send when it is null.
	 */
	public Messenger messenger;
	public IBinder binder;

	@Inject
	public MainServiceRemoteBoundClient(Context context) {
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
		this.connectionState = ConnectionState.UNBOUND;
		Timber.i("Constructing MainServiceRemoteBoundClient() on pid='%s'", Process.myPid());
		this.serviceConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				synchronized (MainServiceRemoteBoundClient.this) {
					Intrinsics.checkNotNullParameter(componentName, "name");
					Intrinsics.checkNotNullParameter(iBinder, "binder");
					Timber.i("MainServiceRemoteBoundClient.onServiceConnected(): componentName='%s', myPid='%s', callingPid='%s', binderAlive='%s'", componentName, Process.myPid(), Binder.getCallingPid(), iBinder.isBinderAlive());
					try {
						MainServiceRemoteBoundClient mainServiceRemoteBoundClient = MainServiceRemoteBoundClient.this;
						mainServiceRemoteBoundClient.connectionState = ConnectionState.BOUND;
						mainServiceRemoteBoundClient.messenger = new Messenger(iBinder);
						// Throws RemoteException if the binder has already died; the catch then
						// undoes the BOUND state and the Messenger.
						iBinder.linkToDeath(MainServiceRemoteBoundClient.this.deathRecipient, 0);
						// Stored once linked, so the catch below never unlinks an unlinked binder.
						mainServiceRemoteBoundClient.binder = iBinder;
						// Runs while this lock is held; sendAppVersion's own synchronized block
						// re-enters the same monitor, and its check sees BOUND.
						MainServiceRemoteBoundClient.this.sendAppVersion();
					} catch (RemoteException e) {
						Timber.e(e, "Error in MainServiceRemoteBoundClient.onServiceConnected()");
						ConnectionState unbound = ConnectionState.UNBOUND;
						MainServiceRemoteBoundClient mainServiceRemoteBoundClient2 = MainServiceRemoteBoundClient.this;
						mainServiceRemoteBoundClient2.connectionState = unbound;
						IBinder iBinder2 = mainServiceRemoteBoundClient2.binder;
						if (iBinder2 != null) {
							iBinder2.unlinkToDeath(mainServiceRemoteBoundClient2.deathRecipient, 0);
						}
						mainServiceRemoteBoundClient2.binder = null;
						mainServiceRemoteBoundClient2.messenger = null;
					}
				}
			}

			@Override
			public final void onServiceDisconnected(ComponentName componentName) {
				synchronized (MainServiceRemoteBoundClient.this) {
					Intrinsics.checkNotNullParameter(componentName, "name");
					Timber.i("MainServiceRemoteBoundClient.onServiceDisconnected(): componentName='%s', myPid='%s', callingPid='%s'", componentName, Process.myPid(), Binder.getCallingPid());
					ConnectionState unbound = ConnectionState.UNBOUND;
					MainServiceRemoteBoundClient mainServiceRemoteBoundClient = MainServiceRemoteBoundClient.this;
					mainServiceRemoteBoundClient.connectionState = unbound;
					IBinder iBinder = mainServiceRemoteBoundClient.binder;
					if (iBinder != null) {
						iBinder.unlinkToDeath(mainServiceRemoteBoundClient.deathRecipient, 0);
					}
					mainServiceRemoteBoundClient.binder = null;
					mainServiceRemoteBoundClient.messenger = null;
					// With the state now UNBOUND, this rebinds and asks for the service to start
					// again.
					MainServiceRemoteBoundClient.this.startMainService();
				}
			}
		};
		// Created after serviceConnection, but the callbacks read it only when they run, which is
		// after bindService is called.
		this.deathRecipient = new MainServiceDeathRecipient(this);
	}

	public final synchronized void bindMainService() {
		Timber.i("Binding MainService to its RemoteBoundClient, pid='%s'", Process.myPid());
		// Flags 0 omit BIND_AUTO_CREATE, so binding alone does not create the service; the
		// connection arrives once the start request in startMainService has it running.
		context.bindService(new Intent(context, MainService.class), serviceConnection, 0);
		// Both this write and the callbacks run under the same lock, so a connect callback cannot
		// slip between the bind and this line.
		connectionState = ConnectionState.BINDING_IN_PROGRESS;
	}

	public final void sendAppVersion() {
		Bundle bundle = new Bundle();
		bundle.putString("appVersion", "5.28.6");
		Message message = Message.obtain(null, 1000);
		message.setData(bundle);
		synchronized (this) {
			if (connectionState == ConnectionState.BOUND) {
				try {
					Messenger messenger = this.messenger;
					if (messenger != null) {
						messenger.send(message);
					}
				} catch (RemoteException e) {
					// A failed send is logged and dropped; the state stays BOUND and nothing
					// retries it.
					Timber.e(e, "Failed to send message to Main service, what='%s'", message.what);
				}
			}
		}
	}

	public final synchronized void startMainService() {
		// While BINDING_IN_PROGRESS or BOUND, repeated calls from the callbacks or the death
		// recipient do nothing, which prevents double binds.
		if (connectionState == ConnectionState.UNBOUND) {
			bindMainService();
			Intent intent = new Intent(context, MainService.class);
			intent.setAction("com.obridex.androidservice.MAIN_SERVICE_START");
			Context holder = appContext;
			// From API 26 the platform restricts background service starts, so the compat helper
			// issues a foreground-service start; older releases use startService.
			if (Build.VERSION.SDK_INT >= 26) {
				ForegroundServiceCompat.startForegroundService(holder, intent);
				Timber.d("Called startForegroundService() for %s", intent);
			} else {
				holder.startService(intent);
			}
			Timber.i("MainServiceRemoteBoundClient requested startForegroundService(), pid='%s'", Process.myPid());
		}
	}
}
