/*
 * Builds a name-sorted list of launchable apps. It queries every activity that handles MAIN with
 * the LAUNCHER category and wraps each one in an AppInfo with its label, package name and icon.
 * One fixed package is added when present before the list is sorted and returned.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.InstalledAppList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import logging.Logger;

public final class InstalledAppsLoader implements Callable {
    @Override // java.util.concurrent.Callable
    public final Object call() {
        ArrayList arrayList = new ArrayList();
        Context context = CEApplication.instance;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Each matching activity becomes its own entry, and entries are not merged by package, so
        // a package with several launcher activities appears several times.
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            InstalledAppList.AppInfo appInfo = new InstalledAppList.AppInfo();
            appInfo.name = resolveInfo.loadLabel(packageManager).toString();
            appInfo.packageName = resolveInfo.activityInfo.packageName;
            appInfo.icon = resolveInfo.loadIcon(packageManager);
            arrayList.add(appInfo);
        }
        // Adds Briefing for Samsung when it is installed.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("flipboard.boxer.app", 0);
            InstalledAppList.AppInfo appInfo2 = new InstalledAppList.AppInfo();
            appInfo2.name = "Briefing for Samsung";
            appInfo2.packageName = "flipboard.boxer.app";
            appInfo2.icon = packageInfo.applicationInfo.loadIcon(packageManager);
            arrayList.add(appInfo2);
        } catch (Exception e) {
            Logger.instance.report(e);
        }
        Collections.sort(arrayList, new InstalledAppList.AppNameComparator());
        return arrayList;
    }
}
