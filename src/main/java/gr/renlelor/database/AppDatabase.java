package gr.renlelor.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.pushio.manager.PIOMCMessage;

import gr.renlelor.model.Notification;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local store of message center and push notifications. Writes asked for from the main thread
 * run on databaseWriteExecutor, one after another.
 */
@Database(entities = {Notification.class}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    public static final ExecutorService databaseWriteExecutor = Executors.newSingleThreadExecutor();
    private static volatile AppDatabase instance;

    public abstract NotificationsDao notificationsDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "notifications_database").build();
                }
            }
        }
        return instance;
    }

    public void setNotificationOpened(Context context, String id) {
        databaseWriteExecutor.execute(() -> notificationsDao().setOpened(id));
    }

    public void setNotificationDeleted(Context context, String id) {
        databaseWriteExecutor.execute(() -> notificationsDao().setDeleted(id));
    }

    /**
     * Stores a received push, sent at the time it arrived.
     */
    public void createNotification(Context context, String id, String message, String title) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setMessage(message);
        notification.setSubject(title);
        notification.setSentTimestamp(new Date());
        databaseWriteExecutor.execute(() -> notificationsDao().insert(notification));
    }

    /**
     * Merges the fetched messages into the table on the calling thread. A row already stored keeps
     * its opened and deleted flags.
     */
    public void updateLocalNotifications(Context context, List<PIOMCMessage> messages) {
        runInTransaction(() -> {
            for (Notification notification : Notification.fromPIOMCMessages(messages)) {
                Notification stored = notificationsDao().getNotification(notification.getId());
                if (stored != null) {
                    notification.setOpened(stored.isOpened());
                    notification.setDeleted(stored.isDeleted());
                }
                notificationsDao().insert(notification);
            }
        });
    }
}
