package app.blocklist;

import android.content.Context;

import app.auth.CommonAuthenticator;
import app.di.AppModule;
import app.preferences.PreferenceRepository;
import app.tasks.QuarterHourlyTaskScheduler;
import app.vpn.whitelist.VpnWhitelistTask;

import com.obridex.androidservice.filter.BlockAllowListRepository;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

import telemetry.FilterCheckingService;

/**
 * The app's own bindings (AppModule and the @Inject constructors), with getters for the list sync,
 * the VPN whitelist task and the filter check, which no AppComponent getter hands out.
 */
@Singleton
@Component(modules = AppModule.class)
public interface ListsTestComponent {
    @Component.Factory
    interface Factory {
        ListsTestComponent create(@BindsInstance Context context);
    }

    CommonAuthenticator commonAuthenticator();

    BlockAllowListRepository blockAllowListRepository();

    BlockAllowListSynchronizer blockAllowListSynchronizer();

    VpnWhitelistTask vpnWhitelistTask();

    FilterCheckingService filterCheckingService();

    PreferenceRepository preferenceRepository();

    QuarterHourlyTaskScheduler quarterHourlyTaskScheduler();
}
