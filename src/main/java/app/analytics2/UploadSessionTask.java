package app.analytics2;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pro.userx.Density;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.Status;
import pro.userx.server.model.response.UploadMetaApiResponse;

public class UploadSessionTask extends BaseSecureTask {

    public UploadSessionTask(Context context) {
        super(context);
    }

    // returns -1 on failure, 0 on success, 2 when the server does not accept video
    private int uploadFiles(String streams, String urlStr, List<String> files, boolean needToCheckVideoRec) {
        HttpURLConnection conn = null;
        int status = -1;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            applySslContext(conn, cloudSslContext);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type",
                    "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Api-Key", UserXPreferences.getApiKey());
            conn.setRequestProperty("StreamName", streams);
            conn.setRequestProperty("AppPackage", context.getPackageName());
            conn.setRequestProperty("OSName", "ANDROID");
            conn.setRequestProperty("DeviceId", AppUtils.getDeviceId(context));
            conn.setRequestProperty("DeviceIdV2", AppUtils.getDeviceIdV2());
            conn.setRequestProperty("Sdk-Version", String.valueOf(255));
            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", "Close");
            conn.setDoInput(true);
            conn.connect();
            OutputStream concatenatedOut = conn.getOutputStream();
            try {
                // The request body is every file in list order, concatenated with no separators.
                for (String src : files) {
                    StreamFiles.writeStream(src, concatenatedOut);
                }
                concatenatedOut.flush();
            } finally {
                concatenatedOut.close();
            }
            // The server is only asked for its answer after the whole body has been written and
            // closed.
            status = conn.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                JSONObject response;
                InputStream inputStream = conn.getInputStream();
                try {
                    response = ApiJsonCodec.readJsonStream(inputStream);
                } finally {
                    inputStream.close();
                }
                BaseApiResponse<UploadMetaApiResponse> apiResponse = ApiJsonCodec.parseUploadMetaResponse(response);
                if (apiResponse.getStatus() != Status.OK) {
                    Logger2.warn("UploadSessionTask", "Upload status != OK, response: " + response.toString());
                    status = -1;
                } else {
                    if (needToCheckVideoRec && apiResponse.getData() != null
                        && !(apiResponse.getData().isCanUploadVideo())) {
                        status = 2;
                    } else {
                        status = 0;
                    }
                    // Local files are deleted only after the server reports OK, and that includes
                    // the case where status 2 is returned.
                    for (String src : files)
                        StreamFiles.deleteFile(src);
                }
            } else {
                Logger2.error("Upload error " + status);
                status = -1;
            }
        } catch (Exception ex) {
            Logger2.errorWithCause("UploadSessionTask",  "Unable to upload data!", ex);
            status = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return status;
    }

    /**
     * Returns -1 on failure, 0 when everything was sent, and 2 when the meta upload says video is
     * not accepted.
     */
    private int uploadStreams(List<StampedText> streams, boolean needVideoCheck) {
        StreamGroups streamGroups = StreamFiles.buildStreamGroups(streams);
        if (streamGroups == null)
            return -1;
        int status = 0;
        String strStreams = AppUtils.join(streamGroups.getImageStreams(), ",");
        Logger2.debugInfo("UploadSessionTask", "data to upload: " + streamGroups.getImageStreams() + " streams with images, meta bytes: "
                + streamGroups.getMetaBytes() + ", images bytes: "
                + streamGroups.getImagesBytes());

        List<String> screenshotFiles = streamGroups.getMetaFiles();
        // When needVideoCheck is set, or there is no meta, the meta upload is skipped and only
        // image batches are sent.
        if (needVideoCheck || screenshotFiles.isEmpty()) {
            status = 0;
        } else {
            status = uploadFiles(strStreams, Density.getBaseUrl(UserXPreferences.getApiKey())
                    + "api/uploadSessionV2", screenshotFiles, true);
        }
        // Status 2 skips the image batches, but the stream folders are still removed below.
        if (status == 0) {
            List<FileBatch> files = streamGroups.getBatches();
            if (!files.isEmpty()) {
                for (FileBatch batch : files) {
                    status = uploadFiles(strStreams, Density.getBaseUrl(UserXPreferences.getApiKey())
                                    + "api/uploadVideo",
                            batch.getFiles(), false);
                    // Stops at the first failed batch. Batches sent before it have already had
                    // their files deleted.
                    if (status != 0)
                        break;
                }
            }
        }
        // Stream folders are removed only when every part succeeded or video was refused. After a
        // failure they stay for a later attempt.
        if (status == 0 || status == 2) {
            List<String> uploadedStreams = streamGroups.getStreams();
            for (String stream : uploadedStreams) {
                String file = StreamingService.getStreamDir(stream);
                StreamFiles.deleteFile(file);
            }
        }
        return status;
    }

    /**
     * Uploads pending streams up to and including latestStream, after deleting streams older than
     * a week.
     */
    public void uploadPendingStreams(String latestStream, boolean needCheckOnlyVideo) {
        int status = 1;
        AtomicBoolean shouldContinue = ApiService.getShouldContinue();

        if (shouldContinue != null && shouldContinue.get() ) {

            if (needCheckOnlyVideo) {
                Logger2.debugInfo("UploadSessionTask", "upload video only");
            }
            List<StampedText> streams = StreamFiles.listStreams();

            List<StampedText> streamsToUpload = new ArrayList<>();

            List<StampedText> streamsWithoutCheckOldStreams = new ArrayList<>();
            for (StampedText stream : streams) {
                String streamName = stream.getName();
                if (StreamFiles.isOldStream(streamName)) {
                    StreamFiles.deleteFile(StreamingService.getStreamDir(streamName));
                    Logger2.info("old stream removed");
                } else {
                    streamsWithoutCheckOldStreams.add(stream);
                }
            }

            // Because the list is oldest first, this keeps the prefix ending at latestStream. If
            // that name isn't found, every remaining stream is kept.
            for(StampedText streamWithoutCheckOldStreams : streamsWithoutCheckOldStreams) {
                streamsToUpload.add(streamWithoutCheckOldStreams);
                if (streamWithoutCheckOldStreams.getName().equals(latestStream)) {
                    break;
                }
            }

            if (streamsToUpload.isEmpty()) {
                Logger2.info("No data to upload");
                return;
            }

            Logger2.info("Streams to upload: " + streamsToUpload.size());

            int attempts = 0;
            // Only -1 counts toward the five attempts. Any other non-zero status, such as 2,
            // repeats the upload without using up an attempt.
            while (status != 0 && attempts < 5) {
                // The flag is checked before each attempt, so a stop request takes effect between
                // attempts and not during one.
                if (!shouldContinue.get()) {
                    Logger2.debugInfo("UploadSessionTask", "stop data uploading, reason: shouldContinue = false");
                    break;
                }
                try {
                    Logger2.info("trying to upload data. attempts: " + attempts);
                    status = uploadStreams(streamsToUpload, needCheckOnlyVideo);
                } catch (Exception e1) {
                    Logger2.error("Unable to upload data! Msg: " + e1.getMessage());
                    // An exception ends the whole upload at once, with no further attempts.
                    return;
                }
                if (status == -1)
                    attempts++;
                else
                    Logger2.info("stream successfully uploaded");
            }
        } else {
            Logger2.debugInfo("UploadSessionTask", "stop data uploading (immediately after doWork), reason: shouldContinue = false");
        }
    }
}
