/*
 * A touch or gesture stream event with a caller-supplied timestamp. It holds the gesture kind, its
 * timed points, the touched view's details, two flags and the screen orientation. toJson writes
 * the kind and orientation names, the points in list order as a JSON array, and both flags. It
 * adds the view class and title only when they are non-empty.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.ScreenOrientation;

import core.GestureType;
import app.analytics2.TimedPoint;

public class TouchStreamEvent extends BaseStreamEvent {

  private final GestureType kind;
  private final List<TimedPoint> points;

  private final String viewClass;
  private final String viewTitle;
  private final boolean unresponsive;
  private final boolean insideDynamicList;

  private final ScreenOrientation screenOrientation;

  public TouchStreamEvent(
    long timeStamp,
    GestureType kind,
    List<TimedPoint> points,
    String viewClass,
    String viewTitle,
    boolean unresponsive,
    boolean insideDynamicList,
    ScreenOrientation screenOrientation
  ) {
    super(StreamEventType.TOUCH, timeStamp);
    this.kind = kind;
    this.points = points;
    this.viewClass = viewClass;
    this.viewTitle = viewTitle;
    this.unresponsive = unresponsive;
    this.insideDynamicList = insideDynamicList;
    this.screenOrientation = screenOrientation;
  }

  public GestureType getKind() {
    return kind;
  }

  public List<TimedPoint> getPoints() {
    return points;
  }

  public ScreenOrientation getScreenOrientation() {
    return screenOrientation;
  }

  public String getViewClass() {
    return viewClass;
  }

  public String getViewTitle() {
    return viewTitle;
  }

  public boolean isInsideDynamicList() {
    return insideDynamicList;
  }

  public boolean isUnresponsive() {
    return unresponsive;
  }

  @Override
  public String toJson() throws JSONException {
    final JSONObject object = getJsonObject();

    // kind must be non-null, or name() throws NullPointerException.
    object.put("kind", kind.name());

    final JSONArray pointsJson = new JSONArray();
    // points must be non-null. An empty list still writes "points": []. Each point keeps its list
    // position and is serialized through its own toJson.
    for (TimedPoint point : points) {
      pointsJson.put(point.toJson());
    }
    object.put("points", pointsJson);

    // viewClass and viewTitle are dropped when null or empty, so the view details are optional in
    // the output.
    if (!TextUtils.isEmpty(viewClass)) {
      object.put("viewClass", viewClass);
    }
    if (!TextUtils.isEmpty(viewTitle)) {
      object.put("viewTitle", viewTitle);
    }
    // Both flags are always written, so a false value appears explicitly rather than as a missing
    // key.
    object.put("unresponsive", unresponsive);
    object.put("insideDynamicList", insideDynamicList);
    // screenOrientation must be non-null, or name() throws NullPointerException.
    object.put("screenOrientation", screenOrientation.name());

    return object.toString();
  }
}
