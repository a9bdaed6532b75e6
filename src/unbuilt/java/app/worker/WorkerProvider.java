/*
 * Returns one of two objects from get() according to factoryId. Id 0 treats module as
 * WorkManagerInitializer and returns the result of z_2.d for the Context taken from dependency.
 * Any other id treats module as HttpClientModule and adds the UserAgentInterceptor from dependency
 * to a u_2.a_2 builder. It then sets a 300-second value on that builder and returns the u_2 built
 * from it.
 */
package app.worker;

import android.content.Context;

import api.UserAgentInterceptor;

import com.obridex.androidservice.base.di.worker.WorkManagerInitializer;

import g1.z_2;

import g9.q_2;
import g9.u_2;

import java.util.concurrent.TimeUnit;

import network.HttpClientModule;

import t8.j_2;

public final class WorkerProvider implements z7.b_2 {

    // Selects which dependency get() builds.
    public final int factoryId;

    public final Object module;

    public final g8.a_2 dependency;

    /**
     * module and dependency must match the branch that factoryId selects; a mismatch surfaces as
     * ClassCastException in get().
     */
    public WorkerProvider(Object module, g8.a_2 dependency, int factoryId) {
        this.factoryId = factoryId;
        this.module = module;
        this.dependency = dependency;
    }

    @Override
    public final Object get() {
        int id = this.factoryId;
        g8.a_2 dependency = this.dependency;
        Object module = this.module;
        switch (id) {
            case 0:
                WorkManagerInitializer workManagerInitializer = (WorkManagerInitializer) module;
                Context context = (Context) dependency.get();
                workManagerInitializer.getClass();
                j_2.e("context", context);
                z_2 workManager = z_2.d(context);
                j_2.d("getInstance(context)", workManager);
                return workManager;
            default:
                HttpClientModule httpClientModule = (HttpClientModule) module;
                UserAgentInterceptor userAgentInterceptor = (UserAgentInterceptor) dependency.get();
                httpClientModule.getClass();
                j_2.e("userAgentOkHttpInterceptor", userAgentInterceptor);
                u_2.a_2 builder = new u_2.a_2();
                builder.f = false;
                builder.d.add(userAgentInterceptor);
                TimeUnit unit = TimeUnit.SECONDS;
                j_2.e("unit", unit);
                q_2 internalDefault = i9.i_2.a;
                // 300 seconds is 300,000 milliseconds. That is neither above Integer.MAX_VALUE nor
                // zero, so it passes both checks below and is stored as an int in builder.y.
                long millis = unit.toMillis(300L);
                boolean withinRange = millis <= 2147483647L;
                if (withinRange) {
                    if (millis != 0) {
                        builder.y = (int) millis;
                        return new u_2(builder);
                    }
                    throw new IllegalArgumentException("timeout".concat(" too small.").toString());
                }
                throw new IllegalArgumentException("timeout".concat(" too large.").toString());
        }
    }
}
