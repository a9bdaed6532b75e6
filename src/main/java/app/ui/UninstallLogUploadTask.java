package app.ui;

import com.obridex.androidservice.CEDeviceAdminReceiver;
import app.activitylog.ActivityLogEntry;
import app.activitylog.ActivityLogUploadService;
import analytics.AnalyticsLogger;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.ceapi.activityLog.UninstallActivityLog;
import com.obridex.androidservice.result.ResultFactory;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Uploads the uninstall activity log and records the uninstall analytics event.
 */
@DebugMetadata(c = "com.obridex.androidservice.CEDeviceAdminReceiver$maybeLogUninstall$1$1", f = "CEDeviceAdminReceiver.kt", l = {}, m = "invokeSuspend")
public final class UninstallLogUploadTask extends SuspendLambda implements Function2 {
    // Captured values are copied into every fresh instance that create() builds.
    public final CEDeviceAdminReceiver receiver;
    public final AuthenticationCredentials credentials;
    public final UninstallActivityLog uninstallLog;

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invoke builds a new instance through create() and runs it, so a run never reuses
        // the state of an earlier one.
        return ((UninstallLogUploadTask) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new UninstallLogUploadTask(this.receiver, this.credentials,
                this.uninstallLog, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed result carries a failure, before any upload starts.
        ResultFactory.throwOnFailure(result);
        CEDeviceAdminReceiver receiver = this.receiver;
        ActivityLogUploadService activityLogUploadService = receiver.activityLogUploadService;
        ActivityLogEntry[] entries = {this.uninstallLog};
        // The upload runs before the analytics event. If the upload throws, the event is not
        // logged.
        activityLogUploadService.upload(this.credentials, entries);
        AnalyticsLogger analyticsLogger = receiver.analyticsProxy;
        analyticsLogger.logEvent("ce_uninstall_via_device_admin");
        return Unit.INSTANCE;
    }

    public UninstallLogUploadTask(CEDeviceAdminReceiver receiver, AuthenticationCredentials credentials,
            UninstallActivityLog uninstallLog, Continuation<? super UninstallLogUploadTask> continuation) {
        // Arity 2 matches Function2: the scope and the continuation.
        super(2, (Continuation) continuation);
        this.receiver = receiver;
        this.credentials = credentials;
        this.uninstallLog = uninstallLog;
    }
}
