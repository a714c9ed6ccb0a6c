// Stand-in for Firebase Analytics (not served here): one instance per application that keeps the
// last screen name set and the names of the events logged, for tests to read.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    private static FirebaseAnalytics instance;

    private final Context appContext;
    private String currentScreenName;
    private String currentScreenClass;
    private final List<String> eventNames = new ArrayList<>();

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * A new application (as in each Robolectric test) gets a new instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    /**
     * A null class override stands for the activity's own class name.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreenName = screenName;
        currentScreenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
    }

    public void logEvent(String name, Bundle params) {
        eventNames.add(name);
    }

    /** For tests: the screen name given to the last setCurrentScreen, or null. */
    public String getCurrentScreenName() {
        return currentScreenName;
    }

    /** For tests: the screen class of the last setCurrentScreen, or null. */
    public String getCurrentScreenClass() {
        return currentScreenClass;
    }

    /** For tests: the names of the events logged, oldest first. */
    public List<String> getLoggedEventNames() {
        return new ArrayList<>(eventNames);
    }
}
