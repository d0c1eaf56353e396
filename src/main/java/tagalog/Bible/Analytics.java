package tagalog.Bible;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: screens and events are written to the Android log
 * (tag "Analytics") instead of being sent anywhere.
 */
public class Analytics {

    public static final Analytics INSTANCE = new Analytics();

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public void logScreen(Activity activity, String name) {
        Log.i(TAG, "screen " + name + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
