/*
 * Runs one API request in the background on a shared BoundedExecutor. It picks the task by
 * ApiRequestType and reads its inputs from a Bundle under the same keys ApiService puts into job
 * extras, then tells the listener the task has ended.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;

public class ApiTasksExecutor {
    private static final BoundedExecutor executor = new BoundedExecutor(3);

    public static void execute(final Context context,
                        final ApiRequestType type,
                        final Bundle bundle,
                        final OnFinishedListener listener) {

        Logger2.info("task shcheduled");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A type that matches none of the branches runs nothing but still reaches
                    // onFinished.
                    if(ApiRequestType.REQUEST_CONFIGS == type) {
                        Logger2.info("execute REQUEST_CONFIGS");
                        new ConfigsDownloader(context).download(bundle.getString("REQUEST"));
                    } else if(ApiRequestType.UPLOAD_ICON == type) {
                        Logger2.info("execute UPLOAD_ICON");
                        new IconUploadTask(context).upload();
                    } else if(ApiRequestType.UPLOAD_SESSION == type) {
                        Logger2.info("execute UPLOAD_SESSION");
                        new UploadSessionTask(context).upload(bundle.getString("INITIATED_FOLDER_NAME"),
                                Boolean.parseBoolean(bundle.getString("ONLY_VIDEO")));
                    }
                } catch (Exception e) {
                    Logger2.errorWithCause("ApiTasksExecutor", "Unable to execute task!", e);
                }
                // Sits after the try/catch, so onFinished runs whether the task succeeded or threw
                // an Exception.
                Logger2.debugInfo("ApiTasksExecutor", "call onFinished");
                listener.onFinished();
            }
        });
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}
