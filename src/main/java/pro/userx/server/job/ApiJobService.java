/*
 * Runs API tasks scheduled through JobScheduler for three fixed job ids. handleJob reads the
 * "ACTION" extra into an ApiRequestType and copies the job's PersistableBundle extras into a
 * Bundle for ApiTasksExecutor. onStartJob returns true so the system treats the job as still
 * running until the executor's finish callback calls jobFinished with the same JobParameters.
 */
package pro.userx.server.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.os.PersistableBundle;

import core.Logger2;
import app.analytics2.ApiRequestType;
import app.analytics2.ApiTasksExecutor;

public class ApiJobService extends JobService {

  @Override
  public boolean onStartJob(JobParameters jobParameters) {
    Logger2.info("ApiJobService", "onStartJob");

    final int jobId = jobParameters.getJobId();

    // only the SDK's own job ids carry a task to run
    if (jobId == 2147483147
        || jobId == 2147483146
        || jobId == 2147483145) {
      try {
        handleJob(jobParameters);
      } catch (Exception e) {
        Logger2.exception("ApiJobService", e);
        // Returning false tells the system the job is already over, so no jobFinished call follows
        // the failed start.
        return false;
      }

      return true;
    }

    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    Logger2.info("ApiJobService", "onStopJob");
    // False means a job stopped by the system is not rescheduled.
    return false;
  }

  private void handleJob(final JobParameters jobParameters) {
    final PersistableBundle extras = jobParameters.getExtras();

    // valueOf throws when ACTION is absent or unknown; onStartJob catches this and ends the job by
    // returning false.
    ApiRequestType requestType = ApiRequestType.valueOf(extras.getString("ACTION"));

    Logger2.info(
        "ApiJobService",
        "received job with id: "  + jobParameters.getJobId() + " and action: " + requestType.name());

    ApiTasksExecutor.execute(
        getApplicationContext(), requestType, new Bundle(extras), new ApiTasksExecutor.OnFinishedListener() {
          @Override
          public void onFinished() {
            Logger2.info("ApiJobService", "job task finished");

            // Uses this job's own parameters; false means the finished job is not rescheduled.
            jobFinished(jobParameters, false);
          }
        });
  }
}
