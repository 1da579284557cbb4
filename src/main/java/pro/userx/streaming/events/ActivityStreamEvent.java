/*
 * A stream event for a lifecycle phase, carrying the timestamp the caller supplies. toJson adds
 * the phase name and, only when it is non-empty, the id to the base JSON object.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics2.LifecycleState;

public class ActivityStreamEvent extends BaseStreamEvent {

  private final String id;
  private final LifecycleState phase;

  public ActivityStreamEvent(long timeStamp, String id, LifecycleState phase) {
    super(StreamEventType.ACTIVITY, timeStamp);
    this.id = id;
    this.phase = phase;
  }

  public String getId() {
    return id;
  }

  public LifecycleState getPhase() {
    return phase;
  }

  @Override
  public String toJson() throws JSONException {
    final JSONObject object = getJsonObject();
    if (!TextUtils.isEmpty(id)) {
      object.put("id", id);
    }
    // phase must be non-null, or name() throws NullPointerException.
    object.put("phase", phase.name());

    return object.toString();
  }
}
