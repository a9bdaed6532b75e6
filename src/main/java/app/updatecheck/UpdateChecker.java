package app.updatecheck;

import app.monitor.AppStatus;

import s8.l_2;

import t8.j_2;

/**
 * Runs one update check and reports whether the service returned a response payload.
 */
public final class UpdateChecker implements l_2 {

    public final AppStatus appState;

    public final UpdateCheckRequestPayloadBuilder payloadBuilder;

    public final UpdateCheckService updateCheckService;

    public UpdateChecker(AppStatus appState, UpdateCheckRequestPayloadBuilder updateCheckRequestPayloadBuilder, UpdateCheckService updateCheckService) {
        j_2.e("appState", appState);
        j_2.e("updateCheckRequestPayloadBuilder", updateCheckRequestPayloadBuilder);
        j_2.e("updateCheckService", updateCheckService);
        this.appState = appState;
        this.payloadBuilder = updateCheckRequestPayloadBuilder;
        this.updateCheckService = updateCheckService;
    }

    @Override
    public final Object k(Object obj) {
        Object outcome;
        // The cast happens before the try, so a non-UpdateCheckType argument throws instead of
        // returning false.
        UpdateCheckType updateCheckType = (UpdateCheckType) obj;
        j_2.e("checkType", updateCheckType);
        try {
            // Building the payload inside the try means builder failures are logged and yield
            // false, just like service failures.
            outcome = Boolean.valueOf(performCheck(updateCheckType, this.payloadBuilder.d()));
        } catch (Throwable e) {
            outcome = p5.b_2.B(e);
        }
        Throwable failure = h8.d.a(outcome);
        boolean checked = false;
        if (failure == null) {
            checked = ((Boolean) outcome).booleanValue();
        } else {
            da.a_2.a.f(failure, "Exception in UpdateChecker");
            synchronized (this.appState) {
            }
            synchronized (this.appState) {
            }
        }
        return Boolean.valueOf(checked);
    }

    /**
     * Returns true only when getOrNull gives a payload. Request failures and bad responses both
     * give false.
     */
    public final boolean performCheck(UpdateCheckType updateCheckType, UpdateCheckRequestPayload updateCheckRequestPayload) {
        UpdateCheckResponsePayload updateCheckResponsePayload = (UpdateCheckResponsePayload) this.updateCheckService.k(updateCheckRequestPayload).getOrNull();
        if (updateCheckResponsePayload != null) {
            synchronized (this.appState) {
            }
            AppStatus appStatus = this.appState;
            switch (updateCheckType) {
                case AUTO: {
                    j_2.a(updateCheckResponsePayload.recommendation, "now");
                    break;
                }
                case MANUAL: {
                    String recommendation = updateCheckResponsePayload.recommendation;
                    if (!j_2.a(recommendation, "later")) {
                        j_2.a(recommendation, "now");
                    }
                    break;
                }
                default:
                    throw new z0.c_2();
            }
            synchronized (appStatus) {
            }
            return true;
        }
        synchronized (this.appState) {
        }
        synchronized (this.appState) {
        }
        return false;
    }
}
