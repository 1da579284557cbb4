/*
 * Background job that reads a package name from its input data and opens UninstallAppStateActivity
 * with it. doWork posts the launch to the main thread and returns success at once, so success only
 * means the launch was queued.
 */
package com.beltarix.pro.uninstallAppState

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.safedk.android.utils.Logger

class UninstallAppWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val packageName = inputData.getString("package_name")
        Handler(Looper.getMainLooper()).post { launchUninstallActivity(this, packageName) }

        return Result.success()
    }

    companion object {

    /**
     * Builds the intent from the worker's application context and passes the package name, which
     * may be null, as "extra_uninstall_package_name".
     */
    private fun launchUninstallActivity(
        uninstallAppWorker: UninstallAppWorker,
        packageName: String?
    ) {
        val intent = Intent(
            uninstallAppWorker.applicationContext,
            UninstallAppStateActivity::class.java
        )
        intent.putExtra("extra_uninstall_package_name", packageName)
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // with it clears that activity's task first.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startContextActivity(uninstallAppWorker.applicationContext, intent)
    }

    @JvmStatic
    fun startContextActivity(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
}
