/*
 * Finds other apps that look active and have not been marked cleaned in the last five minutes, and
 * passes them to ChargingStateActivity. doInBackground quits early unless a context is still alive
 * and OptimizerUtils says the battery saver banner is needed. getRunningApps then builds
 * OptimizableElement entries: before API 22 from running processes, and from API 22 on from
 * installed apps that are not stopped. It then drops any entry whose package has a recent cleared
 * time in shared preferences, the same file CleanRunningAppAsyncTask writes. onPostExecute runs on
 * the main thread and hands over only a non-empty list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.beltarix.pro.Application;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.OptimizerUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CheckRunningAppAsyncTask extends AsyncTask<Void, Void, List<OptimizableElement>> {
	
	/**
	 * Five minutes in milliseconds (5 × 60 × 1000 = 300000), the time an app stays hidden after it
	 * is marked cleaned.
	 */
	private static final int APP_CLEANED_STATE_TIMEOUT = 5 * 60 * 1000;
	
	/**
	 * Both references are weak, so a long-running background scan does not keep the context or
	 * activity alive.
	 */
	private final WeakReference<Context> contextReference;
	private final WeakReference<AppCompatActivity> activityWeakReference;
	
	//constructor initializing WeakReference
	CheckRunningAppAsyncTask(Context context, @NonNull AppCompatActivity activity) {
		contextReference = new WeakReference<>(context);
		activityWeakReference = new WeakReference<>(activity);
	}
	
	/**
	 * FLAG_STOPPED is set while the app is in the stopped state, so such apps are treated as not
	 * running.
	 */
	private boolean isAppStopped(ApplicationInfo packageInfo) {
		return (packageInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
	}
	
	private boolean isAppSystem(ApplicationInfo packageInfo) {
		return (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	
	/**
	 * loadIcon can run out of memory on large icons; the error is logged and null is returned, so
	 * an element may carry no logo.
	 */
	private Drawable getPackageLogo(@NonNull PackageManager packageManager, @NonNull ApplicationInfo packageInfo) {
		Drawable logo;
		try {
			logo = packageInfo.loadIcon(packageManager);
		} catch (OutOfMemoryError e) {
			Logger.get().writeLog(CheckRunningAppAsyncTask.class, LogLevel.ERROR, e);
			logo = null;
		}
		return logo;
	}
	
	private List<OptimizableElement> getRunningApps(@NonNull Context context) {
		PackageManager packageManager = context.getPackageManager();
		
		List<OptimizableElement> list = new ArrayList<>();
		
		// Before API 22 the real running processes are listed with their memory use. From API 22
		// on, installed apps stand in for them and their size is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
				
				// A cancelled scan returns null, which onPostExecute treats as nothing to show.
				if (isCancelled()) {
					return null;
				}
				
				// If the uid's name is not an installed package, getApplicationInfo throws
				// NameNotFoundException; the process is then logged and skipped.
				String processName = packageManager.getNameForUid(processInfo.uid);
				if (TextUtils.isEmpty(processName)) {
					continue;
				}
				
				try {
					ApplicationInfo packageInfo = packageManager.getApplicationInfo(processName, 0);
					
					//skip system applications and this application itself
					if (isAppSystem(packageInfo) || processName.equals(Application.packageName)) {
						continue;
					}
					
					android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{processInfo.pid});
					
					// getTotalPss for the single pid asked for; an empty result counts as 0, and
					// the check below drops such processes.
					long memory = memoryInfoArray.length > 0 ? memoryInfoArray[0].getTotalPss() : 0;
					
					if (memory > 0) {
						list.add(new OptimizableElement(getPackageLogo(packageManager, packageInfo), packageInfo.loadLabel(packageManager).toString(),
						                                "" , packageInfo.packageName,
						                                processInfo.pid, memory, true));
					}
				} catch (PackageManager.NameNotFoundException e) {
					Logger.get().writeLog(CheckRunningAppAsyncTask.class, LogLevel.ERROR, e);
				}
			}
		} else {
			List<ApplicationInfo> applicationInfoList =
					packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			
			for (ApplicationInfo packageInfo : applicationInfoList) {
				
				if (isCancelled()) {
					return null;
				}
				
				//skip stopped or system applications and this application itself
				if (isAppStopped(packageInfo) || isAppSystem(packageInfo) || packageInfo.packageName.equals(Application.packageName)) {
					continue;
				}
				
				// File.length gives 0 when the file is missing or unreadable, so the memory check
				// below drops those apps.
				long memory = new File(packageInfo.publicSourceDir).length();
				
				if (memory > 0) {
					list.add(new OptimizableElement(getPackageLogo(packageManager, packageInfo), packageInfo.loadLabel(packageManager).toString(),
					                                "", packageInfo.packageName,
					                                memory, true, null));
				}
			}
		}
		
		//select apps that were not cleaned recently
		List<OptimizableElement> result = new ArrayList<>();
		long currentTime = System.currentTimeMillis();
		
		for (OptimizableElement element : list) {
			if (isCancelled()) {
				return null;
			}
			
			// A package never cleared reads 0, so 0 + 300000 < now keeps it. One cleared at time T
			// is left out until now passes T + 300000.
			if (getAsClearedTime(context, element.key) + APP_CLEANED_STATE_TIMEOUT < currentTime) {
				result.add(element);
			}
		}
		
		return result;
	}
	
	@Override
	protected List<OptimizableElement> doInBackground(Void... params) {
		
		//check for context is not null ond need banner
		Context context = contextReference.get();
		// Returning null makes onPostExecute do nothing, both when the context is gone and when no
		// banner is needed.
		if (context == null || !OptimizerUtils.ifNeedBatterSaverBanner(context)) {
			return null;
		}
		
		//get running apps
		return getRunningApps(context);
	}
	
	@Override
	protected void onPostExecute(@Nullable List<OptimizableElement> elementList) {
		super.onPostExecute(elementList);
		
		//check result
		if (elementList == null || elementList.isEmpty()) {
			return;
		}
		
		//check for activity and call appropriate method
		AppCompatActivity activity = activityWeakReference.get();
		// instanceof is false for a null reference, so a finished or collected activity gets
		// nothing.
		if (activity instanceof ChargingStateActivity) {
			ChargingStateActivity chargingStateActivity = (ChargingStateActivity) activity;
			chargingStateActivity.onElementsLoaded(elementList);
		}
	}
	
	/**
	 * Returns the last time the package was marked cleared, or 0 if it never was. The keys are
	 * package names written by CleanRunningAppAsyncTask.saveAsCleared.
	 */
	private long getAsClearedTime(@NonNull Context context, String packageName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("space.cleaner.battery_saver.cleared_elements", Context.MODE_PRIVATE);
		return sharedPreferences.getLong(packageName, 0);
	}
}
