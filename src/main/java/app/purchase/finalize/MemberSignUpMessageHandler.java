package app.purchase.finalize;

import analytics.AnalyticsLogger;
import app.preferences.PreferenceRepository;
import coroutines.AppCoroutineScopeProvider;
import coroutines.IoCoroutineDispatcherProvider;

import java.util.Map;
import java.util.Objects;

import q7.p_2;

import s8.l_2;

/**
 * Dispatches sign-up JSON on its "type" field: credentials, payment request or cancel. Unknown
 * types are logged and ignored.
 */
public final class MemberSignUpMessageHandler implements l_2 {
    public final AppCoroutineScopeProvider appCoroutineScopeProvider;
    public final AnalyticsLogger analyticsProxy;
    public final GoogleBillingFacade googleBillingFacade;
    public final IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider;
    public final SignUpStatusHolder memberSignUpProcessStatusRepository;
    public final PreferenceRepository preferenceRepository;

    public MemberSignUpMessageHandler(AppCoroutineScopeProvider appCoroutineScopeProvider, IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider, PreferenceRepository preferenceRepository, GoogleBillingFacade googleBillingFacade, AnalyticsLogger analyticsLogger, SignUpStatusHolder signUpStatusHolder) {
        this.appCoroutineScopeProvider = appCoroutineScopeProvider;
        this.ioCoroutineDispatcherProvider = ioCoroutineDispatcherProvider;
        this.preferenceRepository = preferenceRepository;
        this.googleBillingFacade = googleBillingFacade;
        this.analyticsProxy = analyticsLogger;
        this.memberSignUpProcessStatusRepository = signUpStatusHolder;
    }

    public final void handleMessage(String jsonString) {
        try {
            // If parsing yields null, every type check fails and the message is logged as unknown.
            Map map = (Map) new q7.h_2().b(Map.class, jsonString);
            if (Objects.equals(map != null ? map.get("type") : null, "user_credentials")) {
                Object usernameValue = map.get("username");
                String username = usernameValue != null ? usernameValue.toString() : null;
                Object passwordValue = map.get("password");
                String password = passwordValue != null ? passwordValue.toString() : null;
                // Values come through toString, so non-string JSON values are accepted as text. If
                // either fails the check, nothing is stored.
                if (username != null && !z8.j_2.T0(username) && password != null && !z8.j_2.T0(password)) {
                    this.preferenceRepository.setSignUpUsername(username);
                    this.preferenceRepository.setSignUpPassword(password);
                    this.analyticsProxy.logEvent("ce_ui_signup_username_created");
                    return;
                }
                return;
            }
            if (Objects.equals(map != null ? map.get("type") : null, "request_payment")) {
                // Payment is requested only when billing is not active and credentials are already
                // stored, so a credentials message must come first.
                if (!this.googleBillingFacade.active && !z8.j_2.T0(this.preferenceRepository.getSignUpUsername()) && !z8.j_2.T0(this.preferenceRepository.getSignUpPassword())) {
                    Object planValue = map.get("plan");
                    String plan = planValue != null ? planValue.toString() : null;
                    // A missing plan becomes empty and is then rejected, so nothing is stored or
                    // launched.
                    if (plan == null) {
                        plan = "";
                    }
                    if (z8.j_2.T0(plan)) {
                        return;
                    }
                    // The plan is stored before the payment coroutine is launched.
                    this.preferenceRepository.setSignUpPlan(plan);
                    d5.a_2.E(this.appCoroutineScopeProvider.scope, null, new PaymentRequestCoroutine(this, null), 3);
                    return;
                }
                return;
            }
            if (Objects.equals(map != null ? map.get("type") : null, "cancel_signup_flow")) {
                // Cancel clears the stored credentials, then reports CANCEL_FLOW_REQUESTED
                // asynchronously.
                this.preferenceRepository.setSignUpUsername("");
                this.preferenceRepository.setSignUpPassword("");
                d5.a_2.E(this.appCoroutineScopeProvider.scope, null, new SignUpStatusUpdateCoroutine(this, FinalizeFlowState.CANCEL_FLOW_REQUESTED, null), 3);
                return;
            }
            da.a_2.a.n("Unknown incoming message from sign-up: %s", map != null ? map.get("type") : null);
        } catch (p_2 e) {
            da.a_2.a.f(e, "Invalid JSON data coming from Member Signup");
        }
    }

    @Override
    public final Object k(Object obj) {
        // Callers must pass a String; any other type throws ClassCastException.
        handleMessage((String) obj);
        return h8.g_2.a;
    }
}
