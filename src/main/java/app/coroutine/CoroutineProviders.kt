/*
 * Hands out coroutine contexts through injection: one process-wide scope and one wrapper each for
 * the IO, Default and Main dispatchers, read through public fields.
 */
package app.coroutine

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The application-wide scope: lives as long as the process, one failed child does not end it. */
@Singleton
class AppCoroutineScopeProvider @Inject constructor() {
    /**
     * Coroutines launched here run on Dispatchers.Default unless the caller passes another
     * context.
     */
    @JvmField val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}

class IoCoroutineDispatcherProvider @Inject constructor() {
    /**
     * Suited to blocking calls such as disk or network access.
     */
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.IO
}

class DefaultCoroutineDispatcherProvider @Inject constructor() {
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.Default
}

class MainCoroutineDispatcherProvider @Inject constructor() {
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.Main
}
