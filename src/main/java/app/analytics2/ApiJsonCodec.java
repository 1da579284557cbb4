/*
 * Converts SDK request objects to JSON strings and server JSON replies back to response objects,
 * using org.json. Every request encoder builds on baseRequestJson, and the icon upload reuses it
 * by re-parsing its output and adding one field. Replies are read with readJsonStream and then
 * passed to one of the two parse methods, which share the same status and error-code handling. The
 * encoders catch exceptions and return an empty string or null instead of throwing.
 */
package app.analytics2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.BaseApiRequest;
import pro.userx.server.model.request.ClientConfigsRequest;
import pro.userx.server.model.request.UploadAppIconRequest;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.ClientConfigApiResponse;
import pro.userx.server.model.response.ClientConfigsResponse;
import pro.userx.server.model.response.ErrorCode;
import pro.userx.server.model.response.SendingMethod;
import pro.userx.server.model.response.Status;
import pro.userx.server.model.response.UploadMetaApiResponse;

public class ApiJsonCodec {
    // Reads the camera position fields reflectively, so no map library is needed at compile time.
    public static String cameraParamsJson(Object cp) {
        try {
            JSONObject json = new JSONObject();
            json.put("zoom", ReflectionUtils.getFieldValue("zoom", cp));
            json.put("azimuth", ReflectionUtils.getFieldValue("azimuth", cp));
            json.put("tilt", ReflectionUtils.getFieldValue("tilt", cp));
            Object target = ReflectionUtils.getFieldValue("target", cp);
            // Latitude and longitude come from the nested target object; when target is null, both
            // keys are left out of the JSON.
            if (target != null) {
                json.put("latitude", ReflectionUtils.getFieldValue("latitude", target));
                json.put("longitude", ReflectionUtils.getFieldValue("longitude", target));
            }
            return json.toString();
        } catch (Exception e) {
            // A failure gives an empty string, not null as the request encoders below return.
            return "";
        }
    }

    public static String baseRequestJson(BaseApiRequest request) {
        try {
            JSONObject json = new JSONObject();
            json.put("apiKey", request.getApiKey());
            json.put("appPackage", request.getAppPackage());
            json.put("apiVersion", request.getApiVersion());
            json.put("root", request.isRoot());
            json.put("deviceId", request.getDeviceId());
            json.put("deviceManufacturer", request.getDeviceManufacturer());
            json.put("deviceModel", request.getDeviceModel());
            json.put("appVersion", request.getAppVersion());
            json.put("androidSecurityPath", request.getAndroidSecurityPath());
            json.put("osVersion", request.getOsVersion());
            json.put("osName", request.getOsName());
            json.put("screenWidth", request.getScreenWidth());
            json.put("screenHeight", request.getScreenHeight());
            json.put("tablet", request.isTablet());
            json.put("screenWidthDp", request.getScreenWidthDp());
            json.put("screenHeightDp", request.getScreenHeightDp());
            json.put("sdkVersionCode", request.getSdkVersionCode());
            json.put("gaid", request.getGaid());
            json.put("userId", request.getUserId());
            json.put("manualMode", request.isManualMode());
            json.put("deviceIdV2", request.getDeviceIdV2());
            return json.toString();
        } catch (Exception e) {
            // Callers get null instead of an exception if any getter or put fails, and
            // uploadAppIconJson relies on this.
            return null;
        }
    }

    public static String clientConfigsJson(ClientConfigsRequest request) {
        // Adds no fields, so a client configs request serializes exactly like the base request.
        return baseRequestJson(request);
    }

    public static String uploadAppIconJson(UploadAppIconRequest request) {
        try {
            // Re-parses the base JSON so the icon payload carries every base field plus
            // iconBase64; a null base string makes this throw, and the method returns null.
            JSONObject json = new JSONObject(baseRequestJson(request));
            json.put("iconBase64", request.getIconBase64());
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject readJsonStream(InputStream in) throws IOException, JSONException {
        // Decoded with the platform default charset, and lines are rejoined with newlines that
        // JSON parsing treats as whitespace. An empty stream gives an empty string, and the
        // JSONObject constructor then throws JSONException.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line).append('\n');
        }
        r.close();
        return new JSONObject(total.toString());
    }

    public static ClientConfigApiResponse parseClientConfigResponse(JSONObject jsonObject) {
        // A missing status counts as ERR; an unknown status name makes Enum.valueOf throw
        // IllegalArgumentException.
        Status status = Status.valueOf(jsonObject.optString("status", Status.ERR.name()));
        String errorCodeString = jsonObject.optString("errorCode", "null");
        // A missing errorCode defaults to the text null and maps to no error code; any unknown
        // name throws.
        ErrorCode errorCode = "null".equals(errorCodeString) ? null : ErrorCode.valueOf(errorCodeString);
        ClientConfigsResponse data = null;
        if (status == Status.OK) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                // Missing keys fall back to defaults: fps 3, sending method ANY, blockingDuration
                // 0, allowTriggerMode true, and every other flag false. For example, data
                // {"fps":5} gives fps 5 with trigger mode allowed and everything else off.
                data = new ClientConfigsResponse(dataJson.optBoolean("allowSaveVideo", false),
                        SendingMethod.parse(dataJson.optString("sendingMethod", "ANY")),
                        dataJson.optInt("fps", 3),
                        dataJson.optBoolean("crashlyticsEnabled", false),
                        dataJson.optBoolean("googleAnalyticsEnabled", false),
                        dataJson.optBoolean("needToUploadAppIcon", false),
                        dataJson.optBoolean("allowRecordSession", false),
                        dataJson.optBoolean("manualVideoRecordEnabled", false),
                        dataJson.optBoolean("debug", false),
                        dataJson.optBoolean("screensCompareDisabled", false),
                        dataJson.optBoolean("blocked", false),
                        dataJson.optLong("blockingDuration", 0),
                        dataJson.optBoolean("allowTriggerMode", true));
            }
        }
        return new ClientConfigApiResponse(data, errorCode, status);
    }

    public static BaseApiResponse parseUploadMetaResponse(JSONObject jsonObject) {
        Status status = Status.valueOf(jsonObject.optString("status", Status.ERR.name()));
        String errorCodeString = jsonObject.optString("errorCode", "null");
        ErrorCode errorCode = "null".equals(errorCodeString) ? null : ErrorCode.valueOf(errorCodeString);
        UploadMetaApiResponse data = null;
        if (status == Status.OK) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                // canUploadVideo defaults to false, so a reply without it is read as not allowed
                // to upload.
                data = new UploadMetaApiResponse(dataJson.optBoolean("canUploadVideo", false));
            }
        }
        // Error replies still produce a response object, with null data and the parsed status and
        // code.
        return new BaseApiResponse(data, errorCode, status);
    }
}
