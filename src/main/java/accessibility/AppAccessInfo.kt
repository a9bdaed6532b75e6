package accessibility

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Whether the app's accessibility service (AppAccessibilityService) is running: set when the
 * system connects it and cleared when it goes away.
 */
@Singleton
class AppAccessInfo @Inject constructor() {
    @Volatile var isActive: Boolean = false
}
