/*
 * Runs one API task for each start request. onStartCommand reads the delivered intent's extras,
 * handleAlarm turns the "ACTION" extra into an ApiRequestType and passes it, with the extras, to
 * ApiTasksExecutor, and the finish callback stops the service for that start id. Exceptions are
 * logged and swallowed. START_REDELIVER_INTENT asks the system to restart the service and
 * redeliver the last intent if the process dies before stopSelf.
 */
package pro.userx.server.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import core.Logger2;
import app.analytics2.ApiRequestType;
import app.analytics2.ApiTasksExecutor;

public class ApiAlarmService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    // Start-only service, so binding returns no binder.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    Logger2.info("ApiAlarmService", "onStartCommand");

    try {
      Bundle bundle = intent.getExtras();

      handleAlarm(bundle, startId);
    } catch (Exception e) {
      Logger2.exception("ApiAlarmService", e);
    }

    return START_REDELIVER_INTENT;
  }

  private void handleAlarm(Bundle bundle, final int startId) {
    // valueOf throws when ACTION is missing or matches no constant; the catch in onStartCommand
    // logs it and no task runs.
    ApiRequestType requestType = ApiRequestType.valueOf(bundle.getString("ACTION"));

    Logger2.info("ApiAlarmService", "received alarm task with action: " + requestType.name());

    ApiTasksExecutor.execute(
        getApplicationContext(), requestType, bundle, new ApiTasksExecutor.OnFinishedListener() {
          @Override
          public void onFinished() {
            Logger2.info("ApiAlarmService", "alarm task finished");
            // The service stops once its task is done, unless a later alarm has started it again.
            stopSelf(startId);
          }
        });
  }
}
