/*
 * Turns incoming push broadcasts into stored notifications. It acts only when the intent has
 * extras and an action containing "PUSHIOPUSH". It then scans the extras for the key matching
 * Statics.RESPONSYS_MESSAGE_ID, and when that value is a String it saves a notification through
 * AppDatabase using the "title" and "alert" extras. Every exception inside onReceive is caught and
 * logged, so a malformed push stops processing without leaving the method.
 */
package gr.renlelor.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import gr.renlelor.Application;
import gr.renlelor.database.AppDatabase;

public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle pushBundle = intent.getExtras();
            if (pushBundle != null && intent.getAction() != null
                    && intent.getAction().contains("PUSHIOPUSH")) {
                for (String key : pushBundle.keySet()) {
                    Object value = pushBundle.get(key);
                    // The key is matched case-insensitively, so "EI" matches as well as "ei". A
                    // non-String "title" or "alert" extra makes its cast throw, and the catch
                    // below handles it.
                    if (key.equalsIgnoreCase(Statics.RESPONSYS_MESSAGE_ID) && value instanceof String) {
                        String title = (String) pushBundle.get("title");
                        String message = (String) pushBundle.get("alert");
                        String responsysId = (String) pushBundle.get(key);

                        AppDatabase.getInstance(context).createNotification(context,
                                responsysId,
                                message,
                                title);

                        // The key and value are logged only after the notification has been
                        // created, so a failing database call skips this log line.
                        Log.d("pushBundle", key + " : " + (pushBundle.get(key) != null ? pushBundle.get(key) : "NULL"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(Application.class.getSimpleName(), e.getMessage());
        }
    }
}
