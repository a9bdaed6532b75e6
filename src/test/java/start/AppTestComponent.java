package start;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.activitylog.ActivityLogUploadService;
import app.auth.CommonAuthenticator;
import app.auth.CurrentAuthenticationCredentialsProvider;
import app.blocklist.BlockAllowListSynchronizer;
import app.deviceinfo.ClientInfoPayloadProvider;
import app.di.AppModule;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.tasks.QuarterHourlyTaskScheduler;
import app.updatecheck.UpdateChecker;
import app.vpn.whitelist.VpnWhitelistTask;

import com.obridex.androidservice.filter.BlockAllowListRepository;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

import telemetry.FilterCheckingService;

/**
 * The app's own bindings (AppModule and the @Inject constructors), with getters for what the tests
 * drive and no AppComponent getter hands out: the sign-in chain, the update check, the activity-log
 * objects, the list sync, the VPN whitelist task and the filter check.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppTestComponent {
    @Component.Factory
    interface Factory {
        AppTestComponent create(@BindsInstance Context context);
    }

    CommonAuthenticator commonAuthenticator();

    PreferenceRepository preferenceRepository();

    UserPreferenceRepositoryProvider userPreferenceRepositoryProvider();

    UpdateChecker updateChecker();

    CurrentAuthenticationCredentialsProvider currentAuthenticationCredentialsProvider();

    ClientInfoPayloadProvider clientInfoPayloadProvider();

    ActivityLogUploadService activityLogUploadService();

    AnalyticsLogger analyticsLogger();

    BlockAllowListRepository blockAllowListRepository();

    BlockAllowListSynchronizer blockAllowListSynchronizer();

    VpnWhitelistTask vpnWhitelistTask();

    FilterCheckingService filterCheckingService();

    QuarterHourlyTaskScheduler quarterHourlyTaskScheduler();
}
