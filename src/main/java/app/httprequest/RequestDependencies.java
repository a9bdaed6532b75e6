/*
 * Groups a WorkManager and a PreferenceRepository so they can be injected as one object; the
 * constructor checks both for null before storing them in final fields.
 */
package app.httprequest;

import androidx.work.WorkManager;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class RequestDependencies {
    public final WorkManager workManager;
    public final PreferenceRepository preferenceRepository;

    @Inject
    public RequestDependencies(WorkManager workManager, PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(workManager, "workManager");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.workManager = workManager;
        this.preferenceRepository = preferenceRepository;
    }
}
