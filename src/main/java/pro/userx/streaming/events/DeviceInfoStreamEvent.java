/*
 * A device-info stream event stamped with the Clock time at construction. It holds app, SDK,
 * device, screen and identifier details passed in by the caller, with the OS name fixed to
 * "ANDROID". toJson writes the core fields unconditionally. It writes the identifier fields, the
 * third-party id map and triggerMode only when they carry a value, so readers must treat a missing
 * key as empty or false.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.ThirdPartyId;

import core.Clock;

public class DeviceInfoStreamEvent extends BaseStreamEvent {

  private final String apiKey;
  private final String appPackage;
  private final String osName;
  private final String sdkVersion;
  private final int sdkVersionCode;
  private final String deviceId;
  private final String deviceIdV2;
  private final String appVersion;
  private final String appBuild;
  private final boolean root;
  private final String deviceManufacturer;
  private final String deviceModel;
  private final String osVersion;
  private final int screenWidth;
  private final int screenHeight;
  private final boolean tablet;
  private final int screenWidthDp;
  private final int screenHeightDp;
  private final String gaid;
  private final String userId;
  private final String externalDeviceId;
  /**
   * Keyed by enum; toJson rewrites each key as its constant name. The constructor stores the
   * caller's map reference, and the getter returns that same map.
   */
  private final Map<ThirdPartyId, String> thirdPartyIds;
  private final boolean triggerMode;

  public DeviceInfoStreamEvent(
      String apiKey,
      String appPackage,
      String sdkVersion,
      int sdkVersionCode,
      boolean root,
      String deviceId,
      String deviceIdV2,
      String deviceManufacturer,
      String deviceModel,
      String appVersion,
      String appBuild,
      String osVersion,
      int screenWidth,
      int screenHeight,
      boolean tablet,
      int screenWidthDp,
      int screenHeightDp,
      String gaid,
      String userId,
      String externalDeviceId,
      Map<ThirdPartyId, String> thirdPartyIds,
      boolean triggerMode) {
    super(StreamEventType.DEVICE_INFO, Clock.now());

    this.apiKey = apiKey;
    this.appPackage = appPackage;
    // Fixed for every instance rather than taken from the caller.
    osName = "ANDROID";
    this.sdkVersion = sdkVersion;
    this.sdkVersionCode = sdkVersionCode;
    this.root = root;
    this.deviceId = deviceId;
    this.deviceIdV2 = deviceIdV2;
    this.deviceManufacturer = deviceManufacturer;
    this.deviceModel = deviceModel;
    this.appVersion = appVersion;
    this.appBuild = appBuild;
    this.osVersion = osVersion;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.tablet = tablet;
    this.screenWidthDp = screenWidthDp;
    this.screenHeightDp = screenHeightDp;
    this.gaid = gaid;
    this.userId = userId;
    this.externalDeviceId = externalDeviceId;
    this.thirdPartyIds = thirdPartyIds;
    this.triggerMode = triggerMode;
  }

  public String getApiKey() {
    return apiKey;
  }

  public String getAppBuild() {
    return appBuild;
  }

  public String getAppPackage() {
    return appPackage;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDeviceIdV2() { return deviceIdV2; }

  public String getDeviceManufacturer() {
    return deviceManufacturer;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  public String getExternalDeviceId() {
    return externalDeviceId;
  }

  public String getGaid() {
    return gaid;
  }

  public String getOsName() {
    return osName;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  public int getScreenHeightDp() {
    return screenHeightDp;
  }

  public int getScreenWidth() {
    return screenWidth;
  }

  public int getScreenWidthDp() {
    return screenWidthDp;
  }

  public String getSdkVersion() {
    return sdkVersion;
  }

  public int getSdkVersionCode() {
    return sdkVersionCode;
  }

  public Map<ThirdPartyId, String> getThirdPartyIds() {
    return thirdPartyIds;
  }

  public String getUserId() {
    return userId;
  }

  public boolean isRoot() {
    return root;
  }

  public boolean isTablet() {
    return tablet;
  }

  public boolean isTriggerMode() {
    return triggerMode;
  }

  /**
   * Required string fields are written as given: an empty string appears as "", and a null value
   * drops the key under JSONObject.put's removal rule. The int and boolean fields always appear.
   */
  @Override
  public String toJson() throws JSONException {
    final JSONObject object = getJsonObject();
    object.put("apiKey", apiKey);
    object.put("appPackage", appPackage);
    object.put("osName", osName);
    object.put("sdkVersion", sdkVersion);
    object.put("sdkVersionCode", sdkVersionCode);
    object.put("root", root);
    object.put("deviceId", deviceId);
    object.put("deviceIdV2", deviceIdV2);
    object.put("deviceManufacturer", deviceManufacturer);
    object.put("deviceModel", deviceModel);
    object.put("appVersion", appVersion);
    object.put("appBuild", appBuild);
    object.put("osVersion", osVersion);
    object.put("screenWidth", screenWidth);
    object.put("screenHeight", screenHeight);
    object.put("tablet", tablet);
    object.put("screenWidthDp", screenWidthDp);
    object.put("screenHeightDp", screenHeightDp);
    // gaid, userId and externalDeviceId are left out when null or empty, unlike the required
    // strings above, which keep empty values.
    if (!TextUtils.isEmpty(gaid)) {
      object.put("gaid", gaid);
    }
    if (!TextUtils.isEmpty(userId)) {
      object.put("userId", userId);
    }
    if (!TextUtils.isEmpty(externalDeviceId)) {
      object.put("externalDeviceId", externalDeviceId);
    }

    // A null or empty map leaves the key out. For example, one entry with a key constant named K
    // and value "v" becomes "thirdPartyIds": {"K": "v"}.
    if (thirdPartyIds != null && !thirdPartyIds.isEmpty()) {
      Map<String, String> idsMap = new HashMap<>();
      for (ThirdPartyId id : thirdPartyIds.keySet()) {
        // Each key must be non-null, because name() on a null key throws NullPointerException.
        idsMap.put(id.name(), thirdPartyIds.get(id));
      }

      object.put("thirdPartyIds", new JSONObject(idsMap));
    }

    // Written only when true, so an absent key means false.
    if (triggerMode) {
      object.put("triggerMode", triggerMode);
    }

    return object.toString();
  }
}
