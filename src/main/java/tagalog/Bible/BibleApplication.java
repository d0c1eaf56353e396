/*
 * Sets up process-wide values and counters at start. It reads the admob and facebook switches from
 * string resources, takes the last network location when coarse location is already granted, and
 * counts live activities through lifecycle callbacks. Other classes read the static fields
 * directly, such as AppHelper.canShowFacebookAds reading facebookEnabled, so these hold their
 * resource values only after onCreate has run.
 */
package tagalog.Bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class BibleApplication extends Application {

    public static boolean admobEnabled, facebookEnabled;
    /**
     * Stays null without the permission or when the provider has no cached fix; it is read once,
     * at start.
     */
    public static Location userLocation;
    // Reader opens in this process; the shortcut offer starts from the second one.
    public static int openCount;

    /**
     * Raised on create and lowered on destroy, so an activity recreated on rotation leaves the
     * count where it was.
     */
    private int activityCount;

    /** Activities created and not yet destroyed. */
    public int getActivityCount() {
        return activityCount;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        super.onCreate();
        // parseBoolean gives true only for "true", ignoring case; any other resource text, empty
        // included, turns the feature off.
        admobEnabled = Boolean.parseBoolean(getString(R.string.admob_enabled));
        facebookEnabled = Boolean.parseBoolean(getString(R.string.facebook_enabled));

        // The permission is only checked here, never requested, and getLastKnownLocation returns a
        // cached fix without starting a new location request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            userLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
