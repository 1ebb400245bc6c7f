/*
 * Reads and writes for notification_table, which AppDatabase runs on its single write executor or
 * inside its merge transaction. The two flag updates change one column of the row with the given
 * id, and an id with no row changes nothing.
 */
package gr.renlelor.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import gr.renlelor.model.Notification;

import java.util.List;

@Dao
public interface NotificationsDao {

    /**
     * The stored notifications that are not marked deleted, newest sent first.
     */
    @Query("SELECT * FROM notification_table WHERE deleted = 0 ORDER BY sentTimestamp DESC")
    List<Notification> getNotifications();

    @Query("SELECT * FROM notification_table WHERE id = :id")
    Notification getNotification(String id);

    /**
     * On a key conflict the whole stored row is replaced, flags included, so a caller that wants
     * to keep opened or deleted must copy them onto the new object first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Notification notification);

    @Query("UPDATE notification_table SET opened = 1 WHERE id = :id")
    void setOpened(String id);

    @Query("UPDATE notification_table SET deleted = 1 WHERE id = :id")
    void setDeleted(String id);
}
