package torsarel.pisos.appclient;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;


/**
 * This is a subclass of {@link Application} holding the shared analytics helpers
 * for this app.
 */
public class PisosAnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * Tracking is disabled, so this always returns null.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        mTracker = null;
        return mTracker;
    }

    /**
     * The activity serves as both context and screen owner. The null class override keeps the
     * activity's own class name, and SELECT_CONTENT is logged with no parameters.
     */
    public static void sendScreenName(Activity activity, String name){
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.setCurrentScreen(activity, name, null);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, null);

    }
}
