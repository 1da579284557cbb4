/*
 * A user-id stream event stamped with the Clock time at construction. toJson adds the value only
 * when it is non-empty.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import core.Clock;

public class UserIdStreamEvent extends BaseStreamEvent {

  private final String value;

  public UserIdStreamEvent(String value) {
    super(StreamEventType.USER_ID, Clock.now());
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toJson() throws JSONException {
    final JSONObject object = getJsonObject();
    // A null or empty value produces JSON holding only the base fields from getJsonObject.
    if (!TextUtils.isEmpty(value)) {
      object.put("value", value);
    }

    return object.toString();
  }
}
