/*
 * Handles JSON messages from the member sign-up flow by switching on their "type" field.
 * "user_credentials" stores a non-blank username and password in the preferences.
 * "request_payment" stores the plan and launches PaymentRequestCoroutine, but only if those
 * credentials exist and the billing facade is not active. "cancel_signup_flow" clears the
 * credentials and launches a coroutine carrying CANCEL_FLOW_REQUESTED. Other types are logged, and
 * malformed JSON is logged and dropped.
 */
package app.purchase.finalize;

import analytics.AnalyticsLogger;
import app.preferences.PreferenceRepository;
import app.coroutine.AppCoroutineScopeProvider;
import app.coroutine.IoCoroutineDispatcherProvider;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import timber.log.Timber;

public final class MemberSignUpMessageHandler implements Function1<Object, Unit> {
    public final AppCoroutineScopeProvider appCoroutineScopeProvider;
    public final AnalyticsLogger analyticsProxy;
    public final GoogleBillingFacade googleBillingFacade;
    public final IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider;
    public final SignUpStatusHolder memberSignUpProcessStatusRepository;
    public final PreferenceRepository preferenceRepository;

    @Inject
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
            // Gson parses into a plain Map, so JSON numbers arrive as doubles; a plan sent as 5
            // becomes "5.0" after toString. Empty input gives a null map, which the null checks
            // route to the unknown-type warning.
            Map map = (Map) new Gson().fromJson(jsonString, Map.class);
            if (Objects.equals(map != null ? map.get("type") : null, "user_credentials")) {
                Object usernameValue = map.get("username");
                String username = usernameValue != null ? usernameValue.toString() : null;
                Object passwordValue = map.get("password");
                String password = passwordValue != null ? passwordValue.toString() : null;
                // If either value is missing or blank, the message is ignored without logging, and
                // any credentials already stored stay as they are.
                if (username != null && !StringsKt.isBlank(username) && password != null && !StringsKt.isBlank(password)) {
                    this.preferenceRepository.setMostRecentSignUpUsername(username);
                    this.preferenceRepository.setMostRecentSignUpPassword(password);
                    this.analyticsProxy.logEvent("ce_ui_signup_username_created");
                    return;
                }
                return;
            }
            if (Objects.equals(map != null ? map.get("type") : null, "request_payment")) {
                // The message is dropped unless both stored credentials are non-blank and the
                // facade is not active. A second payment request made while billing is active
                // therefore does nothing.
                if (!this.googleBillingFacade.active && !StringsKt.isBlank(this.preferenceRepository.getMostRecentSignUpUsername()) && !StringsKt.isBlank(this.preferenceRepository.getMostRecentSignUpPassword())) {
                    Object planValue = map.get("plan");
                    String plan = planValue != null ? planValue.toString() : null;
                    // A missing plan becomes "" and then fails the blank check, so nothing is
                    // stored or launched.
                    if (plan == null) {
                        plan = "";
                    }
                    if (StringsKt.isBlank(plan)) {
                        return;
                    }
                    this.preferenceRepository.setGoogleIapSubscriptionSku(plan);
                    // launch returns at once, so handleMessage does not wait for the payment flow
                    // to finish.
                    BuildersKt.launch(this.appCoroutineScopeProvider.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PaymentRequestCoroutine(this));
                    return;
                }
                return;
            }
            if (Objects.equals(map != null ? map.get("type") : null, "cancel_signup_flow")) {
                // After these empty strings are stored, later "request_payment" messages fail the
                // non-blank check until a new "user_credentials" message arrives.
                this.preferenceRepository.setMostRecentSignUpUsername("");
                this.preferenceRepository.setMostRecentSignUpPassword("");
                BuildersKt.launch(this.appCoroutineScopeProvider.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SignUpStatusUpdateCoroutine(this, FinalizeFlowState.CANCEL_FLOW_REQUESTED));
                return;
            }
            Timber.w("Unknown incoming message from sign-up: %s", map != null ? map.get("type") : null);
        } catch (JsonSyntaxException e) {
            Timber.e(e, "Invalid JSON data coming from Member Signup");
        }
    }

    @Override
    public final Unit invoke(Object obj) {
        // A non-String argument throws ClassCastException here, and handleMessage only catches
        // JsonSyntaxException.
        handleMessage((String) obj);
        return Unit.INSTANCE;
    }
}
