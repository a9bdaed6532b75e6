package ability

import app.di2.ForegroundAppResolver
import app.di2.SettingsPackageChecker
import app.monitor.MonitorState
import javax.inject.Inject
import result.RetrievalResult

/** Blocks while Private DNS bypasses the filter, and asks the user to turn it off. */
class PrivateDnsAbilityProcessor @Inject constructor(
    private val privateDnsAbilityDetector: PrivateDnsAbilityDetector,
    private val requestPrivateDnsToBeDisabled: RequestPrivateDnsToBeDisabled,
    private val topAppDetector: ForegroundAppResolver,
    private val packageManagerHelper: SettingsPackageChecker,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (!privateDnsAbilityDetector.isPrivateDnsBlockingFiltering()) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        val topActivity = topAppDetector.topActivityName().className
        val topPackageName = topAppDetector.getForegroundPackageName()
        // Not opened over itself, nor over the settings where the user turns Private DNS off.
        if (!topActivity.contains("RequestPrivateDnsDisablementActivity") &&
            !packageManagerHelper.isSettingsOrAccessibilityPackage(topPackageName)
        ) {
            requestPrivateDnsToBeDisabled.request()
        }
        return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.PRIVATE_DNS_ACTIVE)
    }
}
