/*
 * Registers WorkManager with AndroidX App Startup: `create` fetches the process-wide WorkManager
 * for the given context and hands it back as the initializer's result.
 */
package com.obridex.androidservice.base.di.worker;

import android.content.Context;

import androidx.startup.Initializer;

import androidx.work.WorkManager;

import java.util.List;

import kotlin.collections.EmptyList;

import kotlin.jvm.internal.Intrinsics;

public final class WorkManagerInitializer implements Initializer {
    @Override
    public final Object create(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // `getInstance` returns the shared singleton, so later callers get this same object.
        WorkManager workManager = WorkManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(context)");
        return workManager;
    }

    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return EmptyList.INSTANCE;
    }
}
