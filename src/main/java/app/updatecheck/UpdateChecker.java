/*
 * Runs one update check for the UpdateCheckType it is given. invoke builds a new request payload,
 * and performCheck sends it through UpdateCheckService, then writes updateCheckResponse and
 * updateAvailable on the shared AppStatus, each write inside a block synchronized on that
 * AppStatus. A failed retrieval and a thrown exception both end without a payload, and both clear
 * the two fields so no earlier result remains.
 */
package app.updatecheck;

import app.monitor.AppStatus;
import app.notification.NotificationHelperHolder;

import javax.inject.Inject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

/**
 * Runs one update check and reports whether the service returned a response payload. The response
 * and whether it recommends an update are recorded in AppStatus, and a recommended update posts the
 * update-available notification.
 */
public final class UpdateChecker implements Function1 {

    public final AppStatus appState;

    public final UpdateCheckRequestPayloadBuilder payloadBuilder;

    public final UpdateCheckService updateCheckService;

    public final NotificationHelperHolder updateAvailableNotification;

    @Inject
    public UpdateChecker(AppStatus appState, UpdateCheckRequestPayloadBuilder updateCheckRequestPayloadBuilder, UpdateCheckService updateCheckService, NotificationHelperHolder updateAvailableNotification) {
        Intrinsics.checkNotNullParameter(appState, "appState");
        Intrinsics.checkNotNullParameter(updateCheckRequestPayloadBuilder, "updateCheckRequestPayloadBuilder");
        Intrinsics.checkNotNullParameter(updateCheckService, "updateCheckService");
        Intrinsics.checkNotNullParameter(updateAvailableNotification, "updateAvailableNotification");
        this.appState = appState;
        this.payloadBuilder = updateCheckRequestPayloadBuilder;
        this.updateCheckService = updateCheckService;
        this.updateAvailableNotification = updateAvailableNotification;
    }

    @Override
    public final Object invoke(Object obj) {
        Object outcome;
        // The cast sits outside the try, so an argument that is not an UpdateCheckType throws
        // ClassCastException to the caller instead of being logged.
        UpdateCheckType updateCheckType = (UpdateCheckType) obj;
        Intrinsics.checkNotNullParameter(updateCheckType, "checkType");
        try {
            // Building the payload, the service call, the state writes and the notification all
            // run inside this try.
            outcome = Boolean.valueOf(performCheck(updateCheckType, this.payloadBuilder.invoke()));
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        Throwable failure = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
        boolean checked = false;
        if (failure == null) {
            checked = ((Boolean) outcome).booleanValue();
        } else {
            // A throwable from anywhere in performCheck lands here, including one from show()
            // after the state was already set; the reset below then overwrites that state.
            Timber.e(failure, "Exception in UpdateChecker");
            // The two fields are written in separate synchronized blocks, so another thread taking
            // the lock between them can see the response cleared while updateAvailable still holds
            // its old value.
            synchronized (this.appState) {
                this.appState.updateCheckResponse = null;
            }
            synchronized (this.appState) {
                this.appState.updateAvailable = false;
            }
        }
        return Boolean.valueOf(checked);
    }

    /**
     * Returns true only when getOrNull gives a payload. Request failures and bad responses both
     * give false. An automatic check recommends the update only for "now"; a manual one for
     * anything but "later".
     */
    public final boolean performCheck(UpdateCheckType updateCheckType, UpdateCheckRequestPayload updateCheckRequestPayload) {
        UpdateCheckResponsePayload updateCheckResponsePayload = this.updateCheckService.invoke(updateCheckRequestPayload).getOrNull();
        // The payload is stored before its recommendation is evaluated, so updateCheckResponse is
        // set even when no update is offered.
        if (updateCheckResponsePayload != null) {
            synchronized (this.appState) {
                this.appState.updateCheckResponse = updateCheckResponsePayload;
            }
            AppStatus appStatus = this.appState;
            boolean updateAvailable;
            switch (updateCheckType) {
                case AUTO: {
                    // This is an exact, case-sensitive match, so a recommendation of "Now" or null
                    // gives false.
                    updateAvailable = Intrinsics.areEqual(updateCheckResponsePayload.recommendation, "now");
                    break;
                }
                case MANUAL: {
                    String recommendation = updateCheckResponsePayload.recommendation;
                    // Any value other than "later", null included, counts as an update; "now" or
                    // "soon" gives true.
                    updateAvailable = !Intrinsics.areEqual(recommendation, "later");
                    break;
                }
                default:
                    // Reached only if UpdateCheckType gains a constant that has no case here.
                    throw new NoWhenBranchMatchedException();
            }
            synchronized (appStatus) {
                appStatus.updateAvailable = updateAvailable;
            }
            if (updateAvailable) {
                this.updateAvailableNotification.show();
            }
            return true;
        }
        synchronized (this.appState) {
            this.appState.updateCheckResponse = null;
        }
        synchronized (this.appState) {
            this.appState.updateAvailable = false;
        }
        return false;
    }
}
