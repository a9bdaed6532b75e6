/*
 * Records analytics events with Firebase Analytics, refreshing the Firebase user ID from stored
 * preferences before each one and falling back to the device ID when no user ID is stored. Event
 * names are cut to 40 characters, and parameter keys and values to 40 and 100 characters. Rather
 * than calling public FirebaseAnalytics methods, each call builds an e1_2 or x0_2 object from the
 * instance's a field and its arguments and passes it to a.b.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.x0_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.preferences.PreferenceRepository;

import logging.Logger;

import core.Pair;

import runtime.Intrinsics;

import text.StringTruncation;
import text.StringUtils;

public final class AnalyticsLogger {
    public final FirebaseAnalytics firebaseAnalytics;
    public final PreferenceRepository preferenceRepository;

    public AnalyticsLogger(Context context, PreferenceRepository preferenceRepository) {
        Intrinsics.e("context", context);
        Intrinsics.e("preferenceRepository", preferenceRepository);
        this.preferenceRepository = preferenceRepository;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Intrinsics.d("getInstance(context)", firebaseAnalytics);
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Names longer than 40 characters trigger a warning but are still sent, cut to their first 40.
     * The empty Bundle means the event carries no parameters.
     */
    public final void logEvent(String str) {
        Intrinsics.e("event", str);
        updateUserId();
        if (str.length() > 40) {
            Logger.INSTANCE.warn("Sending an event with a key that will be truncated: '%s'", str);
        }
        String truncated = StringTruncation.truncate(str, 40);
        Bundle bundle = new Bundle();
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        firebaseAnalytics.a.b(new e1_2(firebaseAnalytics.a, null, truncated, bundle, false));
    }

    public final void logEventWithParams(String str, Pair<String, String>... pairArr) {
        Bundle bundle = new Bundle();
        // Keys that are equal after truncation overwrite earlier entries, because putString
        // replaces an existing key.
        for (Pair<String, String> pair : pairArr) {
            bundle.putString(StringTruncation.truncate((String) pair.first, 40), StringTruncation.truncate((String) pair.second, 100));
        }
        updateUserId();

        String truncated = StringTruncation.truncate(str, 40);
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        firebaseAnalytics.a.b(new e1_2(firebaseAnalytics.a, null, truncated, bundle, false));
    }

    public final void updateUserId() {
        PreferenceRepository preferenceRepository = this.preferenceRepository;
        String userId = preferenceRepository.getUserId();
        // Runs on every log call, so a later sign-in applies from the next event. Whenever
        // isNullOrBlank reports the stored user ID, the device ID is sent instead.
        if (StringUtils.isNullOrBlank(userId)) {
            userId = preferenceRepository.getDeviceId();
        }
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        firebaseAnalytics.a.b(new x0_2(firebaseAnalytics.a, userId, 0));
    }
}
