/*
 * Sends named analytics events to Firebase Analytics. Before each event it refreshes the Firebase
 * user ID from stored preferences, so the event is tied to the signed-in user or, when there is
 * none, to the installation UUID. Event names are cut to 40 characters. logEventWithParams also
 * cuts parameter keys to 40 and values to 100 characters before packing them into a Bundle.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;

import app.preferences.PreferenceRepository;

import logging.Logger;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AnalyticsLogger {
    public final FirebaseAnalytics firebaseAnalytics;
    public final PreferenceRepository preferenceRepository;

    @Inject
    public AnalyticsLogger(Context context, PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "getInstance(context)");
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * A name longer than 40 characters only triggers a warning. It is still sent as its first 40
     * characters, so a 45-character name loses its last 5.
     */
    public final void logEvent(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "event");
        updateUserId();
        if (eventName.length() > 40) {
            Logger.INSTANCE.warn("Sending an event with a key that will be truncated: '%s'", eventName);
        }
        String truncated = StringsKt.take(eventName, 40);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(truncated, bundle);
    }

    /**
     * Pairs whose keys become equal after truncation overwrite earlier ones, because putString
     * replaces an existing key.
     */
    public final void logEventWithParams(String eventName, Pair<String, String>... params) {
        Bundle bundle = new Bundle();
        for (Pair<String, String> pair : params) {
            bundle.putString(StringsKt.take(pair.getFirst(), 40), StringsKt.take(pair.getSecond(), 100));
        }
        updateUserId();

        String truncated = StringsKt.take(eventName, 40);
        firebaseAnalytics.logEvent(truncated, bundle);
    }

    /**
     * Runs on every log call, so a later sign-in takes effect from the next event. A null user ID,
     * or a blank one (empty or whitespace only), falls back to the installation UUID.
     */
    public final void updateUserId() {
        String userId = preferenceRepository.getUserId();
        if (userId == null || StringsKt.isBlank(userId)) {
            userId = preferenceRepository.getInstallationUuid();
        }
        firebaseAnalytics.setUserId(userId);
    }
}
