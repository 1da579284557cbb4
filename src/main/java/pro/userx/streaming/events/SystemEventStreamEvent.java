/*
 * A named system stream event with optional string parameters. A timestamp of 0 is replaced by the
 * current Clock time. toJson adds the name and, when there are any parameters, a nested params
 * object.
 */
package pro.userx.streaming.events;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import core.Clock;

public class SystemEventStreamEvent extends BaseStreamEvent {

  private final String name;
  private final Map<String, String> params;

  public SystemEventStreamEvent(long timeStamp, String name, Map<String, String> params) {
    // Zero means unset: a timeStamp of 0 becomes Clock.now(), while 1500 stays 1500.
    super(StreamEventType.SYSTEM, timeStamp == 0 ? Clock.now() : timeStamp);
    this.name = name;
    this.params = params;
  }

  public String getName() {
    return name;
  }

  public Map<String, String> getParams() {
    return params;
  }

  @Override
  public String toJson() throws JSONException {
    final JSONObject object = getJsonObject();
    object.put("name", name);

    // A null or empty map leaves the params key out rather than writing an empty object.
    if (params != null && !params.isEmpty()) {
      object.put("params", new JSONObject(params));
    }

    return object.toString();
  }
}
