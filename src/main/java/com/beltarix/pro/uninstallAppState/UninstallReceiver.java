package com.beltarix.pro.uninstallAppState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Hands the name of an uninstalled package to UninstallAppWorker. Updates (EXTRA_REPLACING) are
 * not uninstalls. The app manager disables this receiver while it uninstalls apps itself.
 */
public class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || intent.getData() == null
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        Data data = new Data.Builder().putString("package_name", intent.getData().getSchemeSpecificPart()).build();
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(UninstallAppWorker.class).setInputData(data).build());
    }
}
