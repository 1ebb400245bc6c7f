/*
 * Watches every activity in the process and, whenever one is created, started or resumed, reads
 * the extras of the intent that launched it. An extra named "ei" in any letter case with a String
 * value goes to AppDatabase.setNotificationOpened, so a launch from a push message marks that
 * message as opened. The same check runs on three lifecycle events, so one launch intent is read,
 * and its id passed on, up to three times per activity.
 */
package gr.renlelor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import gr.renlelor.database.AppDatabase;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The callbacks stay registered for the life of the process; the paused, stopped,
        // save-state and destroyed events do nothing.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                checkForPushNotificationMessageClicked(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                checkForPushNotificationMessageClicked(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                checkForPushNotificationMessageClicked(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    // if this app was launched from a push notification, mark it as opened
    private void checkForPushNotificationMessageClicked(Activity activity) {
        try {
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Log.d("bundleKey", key+" : "+ ((bundle.get(key) != null) ? bundle.get(key) : "NULL"));
                    // A value of any other type under this key is skipped.
                    if (key.equalsIgnoreCase("ei")) {
                        if (bundle.get(key) instanceof String) {
                            AppDatabase.getInstance(this).setNotificationOpened(activity.getApplicationContext(), (String) bundle.get(key));
                            Log.d("pushBundle", key+" : "+ ((bundle.get(key) != null) ? bundle.get(key) : "NULL"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading extras or writing to the database is logged and
            // swallowed, so the lifecycle event still completes.
            Log.e(Application.class.getSimpleName(), e.getMessage());
        }
    }
}
