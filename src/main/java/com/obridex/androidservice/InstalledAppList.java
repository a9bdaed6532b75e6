/*
 * Keeps one background load of installed-app details per instance, with a shared static holder for
 * an instance. The field initializers run in textual order, so the single-thread executor exists
 * before the loader task is submitted to it, and the instance initializer's shutdown comes only
 * after that submit. Shutting down first would make submit reject the task. Callers read the
 * result through appListFuture.
 */
package com.obridex.androidservice;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.ui.InstalledAppsLoader;
import com.obridex.androidservice.util.ValueHolder;

public final class InstalledAppList {
    public static ValueHolder<InstalledAppList> cache = new ValueHolder<>();

    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    public final Future<ArrayList<AppInfo>> appListFuture =
            loader.submit(new InstalledAppsLoader());

    {
        // The executor ends its thread once the load is done, so instances leave no thread behind.
        loader.shutdown();
    }

    public static final class AppInfo {
        public String name;
        public String packageName;
        public Drawable icon;
    }

    /**
     * Orders apps by display name with String.compareTo, which is case-sensitive, so "Zed" sorts
     * before "apple". A null name on the first argument throws NullPointerException.
     */
    public static final class AppNameComparator implements Comparator<AppInfo> {
        @Override
        public final int compare(AppInfo o1, AppInfo o2) {
            return o1.name.compareTo(o2.name);
        }
    }

}
