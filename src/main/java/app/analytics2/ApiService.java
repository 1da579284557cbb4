/*
 * Turns config downloads, icon uploads and session uploads into JobScheduler jobs that run
 * ApiJobService. Each request travels as string extras whose ACTION entry names an ApiRequestType.
 * Each kind of request has its own fixed job id, and cancelJobs cancels those same three ids.
 * Session uploads are gated twice: by the stored sending method or a Wi-Fi connection, and by the
 * static shouldContinue flag that setShouldContinue changes. Failures while building or scheduling
 * are logged, not thrown.
 */
package app.analytics2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.server.job.ApiJobService;
import pro.userx.server.model.request.ClientConfigsRequest;
import pro.userx.server.model.response.SendingMethod;

public class ApiService {
    /**
     * Shared by all instances and true at start, so session uploads are allowed until
     * setShouldContinue(false) is called.
     */
    private static final AtomicBoolean shouldContinue = new AtomicBoolean(true);

    private final Context context;

    public ApiService(Context context) {
        this.context = context;
    }

    /**
     * Cancels the config download, icon upload and session upload jobs by their ids. Cancelling an
     * id with no pending job does nothing.
     */
    public void cancelJobs() {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(2147483147);
        jobScheduler.cancel(2147483146);
        jobScheduler.cancel(2147483145);
    }

    public void uploadSession(String initiatedFolderName) {
        initiateSessionUpload(initiatedFolderName, false);
    }

    /**
     * Passes a null folder name, which ends up as a null INITIATED_FOLDER_NAME extra.
     */
    public void uploadVideoSession(boolean onlyVideo) {
        initiateSessionUpload(null, onlyVideo);
    }

    public void downloadConfigs() {
        // Both buildConfigParams and scheduleJob need the context, so without it the request is
        // only logged and dropped.
        if(context == null) {
            StreamingService.pushLogEvent("DownloadConfigs: empty context");
            Logger2.debugInfo("ApiService", "requested DownloadConfigs with empty context! Exit.");
            return;
        }
        StreamingService.pushLogEvent("DownloadConfigs: start");
        Logger2.debugInfo("ApiService", "Initiated configs download");
        try {
            scheduleApiCall(buildConfigParams(),
                    false,
                    2147483147);
        } catch (Exception e) {
            Logger2.exception("ApiService", e);
        }
    }

    public void uploadIcon() {
        scheduleApiCall(buildIconParams(),
                false,
                2147483146);
    }

    private void initiateSessionUpload(String initiatedFolderName, boolean onlyVideo) {
        Logger2.debugInfo("ApiService", "Initiated session upload");
        // Scheduling goes ahead when the sending method is ANY or Wi-Fi is connected. With any
        // other method and no Wi-Fi, nothing is scheduled.
        if(UserXPreferences.getSendingMethod() == SendingMethod.ANY ||
                DeviceUtils.isWifiConnected(context)) {
            if(shouldContinue.get()) {
                    try {
                        // shouldWait true adds the five-second minimum latency. Because the job id
                        // is fixed, a burst of calls keeps replacing the one pending session job.
                        scheduleApiCall(buildSessionParams(initiatedFolderName, onlyVideo),
                                true,
                                2147483145);
                    } catch (Exception e) {
                        Logger2.exception("ApiService", e);
                    }
            }
        }
    }

    private void scheduleApiCall(Map<String, String> params,
                                 boolean shouldWait,
                                 int jobId) {
        try {
                scheduleJob(params, shouldWait, jobId);
                Logger2.info("callApiJob success");
        } catch (Exception ex) {
            Logger2.errorRaw("Unable to call api!",
                    ex.getMessage(),
                    ex);
        }
    }

    /**
     * Copies each param into a PersistableBundle, since setExtras takes that type. A null params
     * map yields empty extras.
     */
    private void scheduleJob(Map<String, String> params, boolean shouldWait, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PersistableBundle persistableBundle = new PersistableBundle();
        if(params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                persistableBundle.putString(key, value);
            }
        }
        // NETWORK_TYPE_ANY makes the job wait for some network connection. Scheduling an id that
        // is already pending replaces that job.
        JobInfo.Builder builder =
                new JobInfo.Builder(jobId,
                        new ComponentName(context, ApiJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setExtras(persistableBundle);
        if(shouldWait) {
            // 5 * 1000 ms, so session jobs run no sooner than five seconds after scheduling.
            builder.setMinimumLatency(5 * 1000);
        }
        jobScheduler.schedule(builder.build());
    }

    private Map<String, String> buildIconParams() {
        Map<String, String> map = new HashMap<>();

        map.put("ACTION", ApiRequestType.UPLOAD_ICON.name());

        return map;
    }

    private Map<String, String> buildConfigParams() {
        // The request JSON is built now, from the current context, and is carried in the REQUEST
        // extra.
        String jsonString = ApiJsonCodec.clientConfigsJson(new ClientConfigsRequest(context));
        Map<String, String> map = new HashMap<>();

        map.put("ACTION", ApiRequestType.REQUEST_CONFIGS.name());
        map.put("REQUEST", jsonString);

        return map;
    }

    private Map<String, String> buildSessionParams(String initiatedFolderName, boolean onlyVideo) {
        Map<String, String> map = new HashMap<>();

        map.put("ACTION", ApiRequestType.UPLOAD_SESSION.name());
        map.put("INITIATED_FOLDER_NAME", initiatedFolderName);
        // The extras hold only strings, so onlyVideo travels as the text "true" or "false".
        map.put("ONLY_VIDEO", String.valueOf(onlyVideo));

        return map;
    }

    /**
     * Static, so it affects every ApiService instance. Jobs that are already scheduled stay
     * scheduled.
     */
    public static void setShouldContinue(boolean shouldContinue) {
        ApiService.shouldContinue.set(shouldContinue);
        Logger2.debugInfo("ApiService", "setShouldContinue: " + shouldContinue);
    }

    /**
     * Returns the live flag itself, so callers can read or change it directly.
     */
    public static AtomicBoolean getShouldContinue() {
        return shouldContinue;
    }
}
