package ability

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import app.di2.ForegroundAppResolver
import com.obridex.androidservice.CEDeviceAdminReceiver
import app.monitor.MonitorState
import javax.inject.Inject
import result.RetrievalResult

/** Blocks while the app is not an active device admin, and opens the screen that asks for it. */
class DeviceAdminAbilityProcessor @Inject constructor(
    private val context: Context,
    private val enableAdminOrUninstallLauncher: EnableAdminOrUninstallLauncher,
    private val topAppDetector: ForegroundAppResolver,
) : ScreenstateOutcomes {
    private val devicePolicyManager =
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (devicePolicyManager.isAdminActive(ComponentName(context, CEDeviceAdminReceiver::class.java))) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        val topActivity = topAppDetector.topActivityName().className
        // Not opened over itself, nor over the system's add-admin screen it leads to.
        if (!topActivity.contains("CEEnableAdminOrUninstallActivity") && !topActivity.contains("DeviceAdminAdd")) {
            enableAdminOrUninstallLauncher.launch()
        }
        return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.DEVICE_ADMIN_NOT_ACTIVE)
    }
}
