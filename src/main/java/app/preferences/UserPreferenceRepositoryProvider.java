package app.preferences;

import android.content.Context;

import com.obridex.androidservice.util.ValueHolder;
import keystore.KeystoreCipher;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class UserPreferenceRepositoryProvider
    {
    public final Context context;
    public final PreferenceRepository preferenceRepository;
    public final KeystoreCipher androidKeyStoreHelper;
    /**
     * Caches one UserPreferences per username. Entries are never removed, so a username gets the
     * same instance for the life of this provider.
     */
    public final LinkedHashMap<String, UserPreferences> userRepositories;

    @Inject
    public UserPreferenceRepositoryProvider(Context context, PreferenceRepository preferenceRepository, KeystoreCipher androidKeyStoreHelper){
        this.context = context;
        this.preferenceRepository = preferenceRepository;
        this.androidKeyStoreHelper = androidKeyStoreHelper;
        this.userRepositories = new LinkedHashMap<>();
    }

    public final UserPreferences getUserPreferenceRepository() {
        Object obj = this.preferenceRepository.getUser();
        // isBlank rejects empty and whitespace-only names, matching the UserPreferences
        // constructor check.
        boolean b = StringsKt.isBlank((String)obj);
        if (!b) {
            return this.getUserPreferenceRepositoryFor((String)obj);
        }
        throw new IllegalStateException("Can't build userPreferenceRepository for empty username");
    }

    public final UserPreferences getUserPreferenceRepositoryFor(String username) {
        LinkedHashMap<String, UserPreferences> repositories = this.userRepositories;
        UserPreferences preferences = repositories.get(username);
        if (preferences == null) {
            // Created only on the first request for a username; later calls return the cached
            // instance.
            preferences = new UserPreferences(this.context, username, this.androidKeyStoreHelper);
            repositories.put(username, preferences);
        }
        return preferences;
    }

    public final ValueHolder<UserPreferences> findUserPreferenceRepository() {
        boolean hasUser = false;

        String user = preferenceRepository.getUser();
        int length = user.length();
        // An empty user, as written by AppPreferences2.onDecryptionError, gives a holder built
        // without a value instead of an exception.
        if (length > 0) {
            hasUser = true;
        }
        int flag = hasUser ? 1 : 0;

        ValueHolder holder;
        if (flag != 0) {
            UserPreferences userPreferences = this.getUserPreferenceRepository();
            holder = new ValueHolder((Object) userPreferences);
        } else {
            holder = new ValueHolder();
        }
        return holder;
    }
}
