package app.auth

import com.obridex.androidservice.base.auth.AuthenticationCredentials

/**
 * Returns exactly what authenticate returns, with no extra handling of its own.
 */
internal suspend fun invokeBlocking(
    commonAuthenticator: CommonAuthenticator,
    credentials: AuthenticationCredentials
) = commonAuthenticator.authenticate(credentials)
