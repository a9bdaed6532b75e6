package app.httprequest;

import app.preferences.PreferenceRepository;

import checks.NullChecks;

import work.WorkScheduler;

public final class RequestDependencies {
    public final WorkScheduler workManager;
    public final PreferenceRepository preferenceRepository;

    /**
     * Both arguments are required; a null fails before either field is assigned.
     */
    public RequestDependencies(WorkScheduler workManager, PreferenceRepository preferenceRepository) {
        NullChecks.checkNotNullParameter("workManager", workManager);
        NullChecks.checkNotNullParameter("preferenceRepository", preferenceRepository);
        this.workManager = workManager;
        this.preferenceRepository = preferenceRepository;
    }
}
