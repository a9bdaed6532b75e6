package app.di;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import api.UserAgentInterceptor;

import app.preferences.AppPreferences2;
import app.preferences.PreferenceRepository;
import app.worker.WorkerFactoryEntry;

import com.obridex.androidservice.pdl.edi.httpRequest.HttpRequestMakerWorker;

import com.obridex.androidservice.worker.periodic.HourlyTaskWorker;
import com.obridex.androidservice.worker.periodic.QuarterHourlyTaskWorker;

import com.obridex.androidservice.iap.FinalizePurchaseWorker;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.Multibinds;

import okhttp3.OkHttpClient;

/**
 * The bindings that no constructor gives: library objects and the worker-factory map that
 * AppWorkerFactory takes.
 */
@Module
public abstract class AppModule {

    /**
     * Not cached in the graph: WorkManager keeps its one instance itself, and the objects that the
     * app's start builds early get the instance current when they ask (tests replace it after the
     * start).
     */
    @Provides
    static WorkManager workManager(Context context) {
        return WorkManager.getInstance(context);
    }

    /**
     * The one client every backend call goes through: no silent retry on a failed connection (the
     * services retry through RetryingRequestExecutor), the User-Agent set on each request, and a
     * 300-second connect timeout.
     */
    @Provides
    @Singleton
    static OkHttpClient okHttpClient(UserAgentInterceptor userAgentInterceptor) {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .addNetworkInterceptor(userAgentInterceptor)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();
    }

    @Binds
    abstract PreferenceRepository preferenceRepository(AppPreferences2 preferences);

    @Multibinds
    abstract Map<Class<? extends ListenableWorker>, WorkerFactoryEntry> workerFactories();

    /** PDL-EDI: sends the HTTP request of an incoming transaction (ht.dat). */
    @Binds
    @IntoMap
    @WorkerKey(HttpRequestMakerWorker.class)
    abstract WorkerFactoryEntry httpRequestMakerWorker(HttpRequestMakerWorker.Factory factory);

    @Binds
    @IntoMap
    @WorkerKey(HourlyTaskWorker.class)
    abstract WorkerFactoryEntry hourlyTaskWorkerFactory(HourlyTaskWorker.HourlyTaskWorkerFactory factory);

    /** Sign-up: the worker that finalizes a Google Play purchase and signs the new account in. */
    @Binds
    @IntoMap
    @WorkerKey(FinalizePurchaseWorker.class)
    abstract WorkerFactoryEntry finalizePurchaseWorkerFactory(FinalizePurchaseWorker.Factory factory);

    @Binds
    @IntoMap
    @WorkerKey(QuarterHourlyTaskWorker.class)
    abstract WorkerFactoryEntry quarterHourlyTaskWorker(QuarterHourlyTaskWorker.QuarterHourlyTaskWorkerFactory factory);
}
