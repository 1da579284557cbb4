/*
 * A screen-view stream event stamped with the Clock time at construction. toJson adds the class
 * name, the screen type name and the manual flag to the base JSON object, and adds the title only
 * when it is non-empty.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.DeviceScreenType;

import core.Clock;

public class ScreenStreamEvent extends BaseStreamEvent {

  private final String className;
  private final String title;
  private final DeviceScreenType screenType;
  private final boolean manual;

  public ScreenStreamEvent(
    String className,
    String title,
    DeviceScreenType screenType,
    boolean manual
  ) {
    super(StreamEventType.SCREEN, Clock.now());

    this.className = className;
    this.title = title;
    this.screenType = screenType;
    this.manual = manual;
  }

  public String getClassName() {
    return className;
  }

  public DeviceScreenType getScreenType() {
    return screenType;
  }

  public String getTitle() {
    return title;
  }

  public boolean isManual() {
    return manual;
  }

  @Override
  public String toJson() throws JSONException {
    final JSONObject object = getJsonObject();
    // Written as given, so a null className drops the key and an empty one is written as "".
    object.put("className", className);
    if (!TextUtils.isEmpty(title)) {
      object.put("title", title);
    }
    // screenType must be non-null, or name() throws NullPointerException.
    object.put("screenType", screenType.name());
    // Always written, including when false, unlike the optional title.
    object.put("manual", manual);

    return object.toString();
  }
}
