package com.beltarix.pro.main;

import android.content.Intent;
import android.os.IBinder;

import app.analytics.AppHelper;
import rx.core.d_2;
import app.rx.disposable.b_2;
import logging.AppLogger;

import com.beltarix.pro.Application;
import com.xdandroid.hellodaemon.AbsWorkService;

import java.util.concurrent.TimeUnit;

public class LaunchTrackingServiceImpl extends AbsWorkService {

    public static b_2 workDisposable;
    public static boolean stopRequested;

    @Override
    public IBinder c(Intent intent, Void v) {
        return null;
    }

    //是否 任务完成, 不再需要服务运行?
    @Override
    public Boolean g(Intent intent, int flags, int startId) {
        return stopRequested;
    }

    //任务是否正在运行?
    @Override
    public Boolean b(Intent intent, int flags, int startId) {
        return (workDisposable != null) && (!workDisposable.e());
    }

    private static void doPeriodicWork() throws Exception {
        AppLogger.tag("Service").log("startWork: Сохранить данные на диск.");
        AbsWorkService.a();
    }

    private static void saveDataIfNeeded(Long i) throws Exception {
        try {
            if (AppHelper.isOptionSixEnabled(Application.getAppContext()))
                AppHelper.startInfoNotification(Application.getAppContext());
        }
        catch (Exception ignored){}
    }

    private static void handleWorkError(Throwable err) throws Exception {
    }

    public static void stopWork() {
        stopRequested = true;
        if (workDisposable != null)
            workDisposable.dispose();
        AbsWorkService.a();
    }

    @Override
    public void i(Intent intent, int flags, int startId) {
        AppLogger.tag("Service").log("startWork: Проверьте, сохранились ли данные на диске, когда он был уничтожен в последний раз");

        workDisposable = d_2.e(30, TimeUnit.MINUTES)
                .b(() -> doPeriodicWork())
                .f(i -> saveDataIfNeeded(i), err -> handleWorkError(err));
    }


    @Override
    public void e(Intent intent) {
        AppLogger.tag("Service").log("onServiceKilled: Сохранить данные на диск.");
    }

    @Override
    public void k(Intent intent, int flags, int startId) {
        stopWork();
    }
}
