/*
 * Builds, on a background thread, the list of non-system apps other than this one that the
 * charging screen offers to optimise, and hands it to ChargingStateActivity. doInBackground runs
 * collectElements, which gathers candidates and then drops any package cleared in the last five
 * minutes. onPostExecute then passes a non-empty result to the activity's onElementsLoaded. Below
 * Android 5.1 the candidates are running processes sized by their memory use. From 5.1 on they are
 * installed, non-stopped apps sized by their APK file. Both references are weak, so a pending task
 * does not keep the activity or context alive.
 */
package com.beltarix.pro.chargingState;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.beltarix.pro.Application;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.analytics.FeatureTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

public class ChargingElementsTask  extends AsyncTask<Void, Void, List<OptimizableElement>>{

    /**
     * Read on the worker thread in doInBackground; a cleared reference makes the task return null
     * and show nothing.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Read only in onPostExecute, on the main thread, to deliver the results if the activity still
     * exists.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    ChargingElementsTask(Context context, AppCompatActivity activity){
        contextRef = new WeakReference<>(context);
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns the time in milliseconds stored under the package name when it was last cleared, or
     * 0 if it was never recorded, so an app with no entry always passes the five-minute filter.
     */
    private long getClearedTime(Context context, String pkgName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "space.cleaner.battery_saver.cleared_elements", Context.MODE_PRIVATE
        );
        return sharedPreferences.getLong(pkgName, 0);
    }

    /**
     * Returns null instead of failing when decoding the icon runs out of memory, so one oversized
     * icon does not abort the whole scan; the element is then built with a null icon.
     */
    private Drawable loadIconSafely(PackageManager packageManager, ApplicationInfo appIconImpl) {
        Drawable drawable = null;
        try {
            drawable = appIconImpl.loadIcon(packageManager);
        } catch (OutOfMemoryError e) {
            AppLogger.getInstance().logException(ChargingElementsTask.class, LogLevel.ERROR, e);
        }
        return drawable;
    }


    /**
     * Returns null as soon as the task is cancelled, at any of its three checkpoints; otherwise
     * returns a possibly empty list.
     */
    private List<OptimizableElement> collectElements(Context context){
        PackageManager pm = context.getPackageManager();
        List<OptimizableElement> tempList = new ArrayList<>();
        // Running processes are only listed through ActivityManager on older releases, so newer
        // ones fall back to the installed package list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                // Checked on each iteration so that cancel(true) from onDestroy stops a long scan
                // promptly.
                if (this.isCancelled()){
                    return null;
                }
                ActivityManager.RunningAppProcessInfo procInfoImpl = procInfo;
                // Processes whose uid maps to no name are skipped.
                String pkgName = pm.getNameForUid(procInfoImpl.uid);
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                try {
                    ApplicationInfo appIconImpl = pm.getApplicationInfo(pkgName, 0);
                    // System apps and this app itself are never offered for optimisation.
                    if (!isSystemApp(appIconImpl)
                            && !pkgName.equals(Application.packageName)) {
                        int[] pids = new int[] { procInfoImpl.pid };
                        long size = 0;
                        // The size is the process's total PSS, which Debug.MemoryInfo reports in
                        // kilobytes; processes with no memory figure or zero PSS are left out.
                        Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(pids);
                        if (mi.length > 0){
                            size = mi[0].getTotalPss();
                        }

                        if (size > 0){
                            OptimizableElement app = new OptimizableElement(loadIconSafely(pm, appIconImpl),
                                    appIconImpl.loadLabel(pm).toString(), "", appIconImpl.packageName, procInfoImpl.pid, size, true);
                            tempList.add(app);

                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    AppLogger.getInstance().logException(ChargingElementsTask.class, LogLevel.ERROR, e);
                }
            }
        } else {
            List<ApplicationInfo> packageList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appIconImpl : packageList) {
                if (this.isCancelled()){
                    return null;
                }
                // Apps flagged as stopped are not running, so they are skipped before any other
                // work is done on them.
                if (isSkippable(appIconImpl)){
                    continue;
                }
                if (!isSystemApp(appIconImpl) && !appIconImpl.packageName.equals(Application.packageName)) {
                    // size of the installed apk
                    long size = new File(appIconImpl.publicSourceDir).length();
                    // File.length() returns 0 when the APK path cannot be read, so such apps are
                    // dropped here.
                    if (size > 0){
                        OptimizableElement app = new OptimizableElement(loadIconSafely(pm, appIconImpl),
                                appIconImpl.loadLabel(pm).toString(), "", appIconImpl.packageName, size, true, null);
                        tempList.add(app);
                    }
                }
            }
        }

        // Second pass: filters out apps that were cleared recently, using the timestamps kept in
        // SharedPreferences.
        List<OptimizableElement> finalList = new ArrayList<>();
        long time = System.currentTimeMillis();
        for (OptimizableElement app : tempList) {
            if (this.isCancelled()){
                return null;
            }
            long clearedTime = getClearedTime(context, app.key);
            // 5 * 60 * 1000 is 300000 ms. An app cleared at t=1,000,000 is excluded until the
            // clock passes 1,300,000, and only then is it listed again.
            if (clearedTime + 5 * 60 * 1000 < time) {
                finalList.add(app);
            }
        }

        return finalList;
    }

    private boolean isSkippable(ApplicationInfo appIconImpl) {
        return (appIconImpl.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    private boolean isSystemApp(ApplicationInfo appIconImpl){
        return  (appIconImpl.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

    }

    @Override
    protected List<OptimizableElement> doInBackground(Void... voids) {
        Context context = this.contextRef.get();
        // Returns null when the context has been collected or FeatureTracker disallows the
        // feature, and onPostExecute ignores a null result.
        if (context != null && FeatureTracker.isAllowed(context)) {
            return collectElements(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<OptimizableElement> elements) {
        super.onPostExecute(elements);
        // Null and empty results are dropped here. AsyncTask calls onCancelled instead of this
        // method once the task is cancelled, so a cancelled scan never reaches the activity.
        if (elements != null && !elements.isEmpty()) {
            AppCompatActivity activity = activityRef.get();
            if (activity instanceof ChargingStateActivity){
               ((ChargingStateActivity)activity).onElementsLoaded(elements);
            }
        }
    }
}
