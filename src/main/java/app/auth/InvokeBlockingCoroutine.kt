package app.auth

import com.obridex.androidservice.base.auth.AuthenticationCredentials
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.runBlocking

/**
 * Returns exactly what authenticate returns, with no extra handling of its own.
 */
internal suspend fun invokeBlocking(
    commonAuthenticator: CommonAuthenticator,
    credentials: AuthenticationCredentials
) = commonAuthenticator.authenticate(credentials)

/**
 * Blocks the calling thread until [invokeBlocking] returns, for Java callers on a background
 * thread (SignInRunnable).
 */
fun runInvokeBlocking(
    context: CoroutineContext,
    commonAuthenticator: CommonAuthenticator,
    credentials: AuthenticationCredentials
) = runBlocking(context) { invokeBlocking(commonAuthenticator, credentials) }
