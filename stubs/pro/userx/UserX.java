// Stand-in for the UserX SDK (pro.userx): after init, user events go to the Android log with the
// user id set so far.
package pro.userx;

import android.util.Log;

public class UserX {
    private static final String TAG = "UserX";
    private static String apiKey;
    private static String userId;

    private UserX() {
    }

    public static void init(String key) {
        apiKey = key;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void addEvent(String event, String key, String value) {
        if (apiKey == null) {
            return;
        }
        Log.i(TAG, "event " + event + " {" + key + "=" + value + "} user=" + userId);
    }
}
