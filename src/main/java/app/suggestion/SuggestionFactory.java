package app.suggestion;

import api.ResponseUtilsKt;

import app.preferences.UserPreferenceRepositoryProvider;

import javax.inject.Inject;

/**
 * What the app's suggestions to PDL (pdl.edi.suggestion.Suggestion) need to know of the
 * signed-in user.
 */
public final class SuggestionFactory {
    public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

    @Inject
    public SuggestionFactory(UserPreferenceRepositoryProvider userPreferenceRepositoryProvider) {
        this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
    }

    /** The signed-in user's name URL-encoded, as PDL names users (e.g. "alice%40example.com"). */
    public final String getUrlSafeUsername() {
        return ResponseUtilsKt.urlEncodeSpaces(userPreferenceRepositoryProvider.getUserPreferenceRepository());
    }
}
