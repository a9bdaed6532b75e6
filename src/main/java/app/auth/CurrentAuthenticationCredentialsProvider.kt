package app.auth

import app.preferences.UserPreferenceRepositoryProvider
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import javax.inject.Inject

/**
 * The signed-in user's stored credentials: username and password from the app store, key and
 * secret from the user's own store. Null while no username or password is stored.
 */
class CurrentAuthenticationCredentialsProvider @Inject constructor(
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
) {

    fun getCredentials(): AuthenticationCredentials? {
        val preferenceRepository = userPreferenceRepositoryProvider.preferenceRepository
        val username = preferenceRepository.getUser()
        val password = preferenceRepository.getTextPassword()
        if (username.isBlank() || password.isBlank()) {
            return null
        }
        val userPreferences = userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(username)
        return AuthenticationCredentials(
            username,
            password,
            userPreferences.getDecryptedString("encryptedUserKey") {},
            userPreferences.getDecryptedString("encryptedUserSecret") {},
        )
    }
}
