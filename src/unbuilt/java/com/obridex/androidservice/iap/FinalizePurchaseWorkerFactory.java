/*
 * Holds six providers and passes them unchanged, in constructor order, to a new
 * FinalizePurchaseWorker.Factory each time get is called. By their types, the fields provide
 * FinalizePurchaseService, BasicAuthenticator, PreferenceRepository, MonitorState, AppMonitor and
 * SignUpStatusHolder, in that order.
 */
package com.obridex.androidservice.iap;

import app.auth.BasicAuthenticator;

import app.monitor.AppMonitor;
import app.monitor.MonitorState;

import app.preferences.PreferenceRepository;

import app.purchase.finalize.FinalizePurchaseService;
import app.purchase.finalize.SignUpStatusHolder;

public final class FinalizePurchaseWorkerFactory implements z7.b_2 {
    public final g8.a_2<FinalizePurchaseService> purchaseHelperProvider;

    public final g8.a_2<BasicAuthenticator> billingProvider;

    public final g8.a_2<PreferenceRepository> preferenceRepositoryProvider;

    public final g8.a_2<MonitorState> purchaseRepositoryProvider;

    public final g8.a_2<AppMonitor> purchaseStatusProvider;

    public final g8.a_2<SignUpStatusHolder> purchaseEventProvider;


    /**
     * Stores each provider in its field as given; none of them is called here.
     */
    public FinalizePurchaseWorkerFactory(g8.a_2<FinalizePurchaseService> purchaseHelperProvider, g8.a_2<BasicAuthenticator> billingProvider, g8.a_2<PreferenceRepository> preferenceRepositoryProvider, g8.a_2<MonitorState> purchaseRepositoryProvider, g8.a_2<AppMonitor> purchaseStatusProvider, g8.a_2<SignUpStatusHolder> purchaseEventProvider) {
        this.purchaseHelperProvider = purchaseHelperProvider;
        this.billingProvider = billingProvider;
        this.preferenceRepositoryProvider = preferenceRepositoryProvider;
        this.purchaseRepositoryProvider = purchaseRepositoryProvider;
        this.purchaseStatusProvider = purchaseStatusProvider;
        this.purchaseEventProvider = purchaseEventProvider;
    }


    /**
     * Builds a new FinalizePurchaseWorker.Factory on every call instead of keeping one, and hands
     * it the same six provider objects this factory holds.
     */
    @Override
    public final Object get() {
        return new FinalizePurchaseWorker.Factory(this.purchaseHelperProvider, this.billingProvider, this.preferenceRepositoryProvider, this.purchaseRepositoryProvider, this.purchaseStatusProvider, this.purchaseEventProvider);
    }
}
