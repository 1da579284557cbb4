/*
 * A crash stream event stamped with the Clock time at construction. toJson adds the message and
 * stack trace to the base JSON object and adds the external id only when it is non-empty.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import core.Clock;

public class CrashStreamEvent extends BaseStreamEvent {

  private final String message;
  private final String stackTrace;
  private final String externalId;

  public CrashStreamEvent(String message, String stackTrace, String externalId) {
    super(StreamEventType.CRASH, Clock.now());
    this.message = message;
    this.stackTrace = stackTrace;
    this.externalId = externalId;
  }

  public String getExternalId() {
      return externalId;
  }

  public String getMessage() {
    return message;
  }

  public String getStackTrace() {
    return stackTrace;
  }

  @Override
  public String toJson() throws JSONException {
    final JSONObject object = getJsonObject();
    // JSONObject.put with a null value removes the key, so a null message or stack trace is simply
    // absent from the output.
    object.put("message", message);
    object.put("stackTrace", stackTrace);
    if (!TextUtils.isEmpty(externalId)) {
      object.put("externalId", externalId);
    }

    return object.toString();
  }
}
