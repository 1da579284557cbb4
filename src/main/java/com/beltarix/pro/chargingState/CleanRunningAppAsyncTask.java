/*
 * Marks a list of apps as cleaned by storing the current time under each package name, in the
 * shared preferences file CheckRunningAppAsyncTask reads. That hides them from its results for
 * five minutes. The listener is held weakly and is told to show progress before the work and to
 * hide it and complete afterwards.
 */
package com.beltarix.pro.chargingState;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.OptimizerUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CleanRunningAppAsyncTask extends AsyncTask<List<OptimizableElement>, Void, Void> {
	
	private final WeakReference<Context> contextReference;
	/**
	 * Held weakly so the task does not keep a dismissed dialog or fragment alive.
	 */
	private final WeakReference<CleanRunningAppListener> fragmentWeakReference;
	
	//constructor initializing WeakReference
	CleanRunningAppAsyncTask(Context context, CleanRunningAppListener dialogFragment) {
		contextReference = new WeakReference<>(context);
		fragmentWeakReference = new WeakReference<>(dialogFragment);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		//call show progress
		CleanRunningAppListener listener = fragmentWeakReference.get();
		if (listener != null) {
			listener.showProgress();
		}
	}
	
	@SafeVarargs
	@Override
	protected final Void doInBackground(List<OptimizableElement>... params) {
		
		//check for context is not null
		Context context = contextReference.get();
		if (context != null) {
			
			OptimizerUtils.setLastCleanCheck(context, OptimizerUtils.CleanType.BATTERY_SAVER);
			
			//save states
			long time = System.currentTimeMillis();
			for (OptimizableElement element : params[0]) {
				if (isCancelled()) {
					return null;
				}
				
				saveAsCleared(context, element.key, time);
			}
		}
		
		//return result
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		//check for listener and call appropriate methods
		CleanRunningAppListener listener = fragmentWeakReference.get();
		// This runs even when the context was gone and nothing was saved. If the task was
		// cancelled, onPostExecute is not called, so the listener hears nothing.
		if (listener != null) {
			listener.hideProgress();
			listener.onCompleted();
		}
	}
	
	/**
	 * remove and putLong go in one editor, so the final value is the new time; apply writes to
	 * disk asynchronously.
	 */
	private void saveAsCleared(@NonNull Context context, String packageName, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("space.cleaner.battery_saver.cleared_elements", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.remove(packageName);
		editor.putLong(packageName, value);
		
		editor.apply();
	}
	
	public interface CleanRunningAppListener {
		void onCompleted();
		
		void showProgress();
		
		void hideProgress();
	}
}
