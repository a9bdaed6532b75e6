/*
 * Declares the Dagger graph for the whole app, built from AppModule and scoped as a singleton. A
 * caller builds it through the nested factory by handing in a Context. The inject methods fill the
 * @Inject fields of activities, services and receivers that Android constructs itself. The getter
 * methods hand graph objects to code that cannot receive injection. Scoped objects are shared only
 * among callers of the same component instance, so fetched and injected objects agree only when
 * both come from one built component.
 */
package app.di;

import android.content.Context;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

import applock.AbstractAppLockActivity;

import app.startup.AppStartupTaskExecutor;

import com.obridex.androidservice.CEAppLockSettingsActivity;
import com.obridex.androidservice.CEDeveloperToolsActivity;
import com.obridex.androidservice.CEDeviceAdminReceiver;
import com.obridex.androidservice.CEGetScreenCastPermissionActivity;
import com.obridex.androidservice.CEGetVPNPermissionActivity;
import com.obridex.androidservice.CEReportIssueActivity;
import com.obridex.androidservice.CESettingsActivity;
import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.base.accessibility.AccessibilityBrokenActivity;
import com.obridex.androidservice.base.accessibility.AppAccessibilityService;
import com.obridex.androidservice.base.accessibility.RequestAccessibilityActivity;
import com.obridex.androidservice.base.contact.ui.ContactUsActivity;
import com.obridex.androidservice.base.notification.RequestNotificationPermissionActivity;
import com.obridex.androidservice.base.notification.response.CancelNotificationReceiver;
import com.obridex.androidservice.base.notification.response.UpdateAvailableResponseActivity;
import com.obridex.androidservice.base.notification.response.UserSurveyResponseActivity;
import com.obridex.androidservice.base.onboarding.ui.RequestPrivateDnsDisablementActivity;
import com.obridex.androidservice.base.onboarding.ui.RequestUserConsentActivity;
import com.obridex.androidservice.filter.CoroutinePoweredVpnService;
import com.obridex.androidservice.iap.ui.SignUpActivity;
import com.obridex.androidservice.service.main.MainService;

import app.worker.AppWorkerFactory;

import app.coroutine.AppCoroutineScopeProvider;

import app.monitor.MonitorState;

import vpn.VpnServiceClient;

import app.notification.NotificationHelper;

import app.pdl.edi.IncomingTransactionProcessor;

import app.preferences.PreferenceRepository;

import app.ui.SimpleButtonActivity;

import receiver.AppInstallReceiver;

/**
 * Singleton-scoped bindings in AppModule live as long as this component instance; building a
 * second component yields a second set of them.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Context context);
    }

    /**
     * Dagger matches member-injection methods on the declared parameter type, so a new framework
     * class needs its own method here, and an object passed as a supertype gets only that
     * supertype's fields filled.
     */
    void inject(CEGetScreenCastPermissionActivity activity);

    void inject(RequestUserConsentActivity activity);

    void inject(CoroutinePoweredVpnService service);

    void inject(MainService service);

    void inject(SimpleButtonActivity activity);

    /**
     * Any app-lock screen subclass goes through this method, which injects only the fields
     * declared in AbstractAppLockActivity and its superclasses, not fields added in the subclass.
     */
    void inject(AbstractAppLockActivity activity);

    AppStartupTaskExecutor getAppStartupTaskExecutor();

    NotificationHelper getNotificationHelper();

    void inject(RequestPrivateDnsDisablementActivity activity);

    void inject(RequestAccessibilityActivity activity);

    AppCoroutineScopeProvider getAppCoroutineScopeProvider();

    void inject(RequestNotificationPermissionActivity activity);

    void inject(UpdateAvailableResponseActivity activity);

    void inject(SignUpActivity activity);

    MonitorState getMonitorState();

    void inject(ContactUsActivity activity);

    void inject(CEReportIssueActivity activity);

    void inject(AccessibilityBrokenActivity activity);

    void inject(CEDeviceAdminReceiver receiver);

    void inject(CancelNotificationReceiver receiver);

    void inject(CEGetVPNPermissionActivity activity);

    PreferenceRepository getPreferenceRepository();

    void inject(MainActivity activity);

    void inject(UserSurveyResponseActivity activity);

    AppWorkerFactory getAppWorkerFactory();

    VpnServiceClient getVpnServiceClient();

    IncomingTransactionProcessor getIncomingTransactionProcessor();

    void inject(CEAppLockSettingsActivity activity);

    void inject(AppAccessibilityService service);

    void inject(CEDeveloperToolsActivity activity);

    void inject(CESettingsActivity activity);

    void inject(AppInstallReceiver receiver);

    /** The running services, for the native engine's up-calls (VpnServiceJNIFacade). */
    ServiceComponent getServiceComponent();
}
