/*
 * Stores a message-center message as a Room row in "notification_table", keyed by the message id,
 * with subject, body, links, timestamps and opened or deleted flags. fromPIOMCMessages turns a
 * list of PIOMCMessage objects into these entities, copying the fields each message supplies.
 * Entities built that way start with opened and deleted false and with both rich-message fields
 * null.
 */
package gr.renlelor.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.pushio.manager.PIOMCMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity(tableName = "notification_table")
public class Notification {

    /**
     * The id is the primary key, so it must be non-null, and two messages with the same id map to
     * the same row.
     */
    @PrimaryKey @NonNull
    private String id;

    private String subject;
    private String message;
    private String iconUrl;
    private String messageCenterName;
    private String deeplinkUrl;
    private String richMessageHtml;
    private String richMessageUrl;
    /**
     * Room can store Date columns only through a registered TypeConverter.
     */
    private Date sentTimestamp;
    private Date expiryTimestamp;
    /**
     * Both flags are plain booleans, so they default to false on new instances.
     */
    private boolean opened;
    private boolean deleted;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMessageCenterName() {
        return messageCenterName;
    }

    public void setMessageCenterName(String messageCenterName) {
        this.messageCenterName = messageCenterName;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    public String getRichMessageHtml() {
        return richMessageHtml;
    }

    public void setRichMessageHtml(String richMessageHtml) {
        this.richMessageHtml = richMessageHtml;
    }

    public String getRichMessageUrl() {
        return richMessageUrl;
    }

    public void setRichMessageUrl(String richMessageUrl) {
        this.richMessageUrl = richMessageUrl;
    }

    public Date getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(Date sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public Date getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public void setExpiryTimestamp(Date expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    /**
     * Builds one entity per message in input order. An empty list gives an empty result, and a
     * null list throws NullPointerException at the loop.
     */
    public static List<Notification> fromPIOMCMessages(List<PIOMCMessage> messages) {
        ArrayList<Notification> notifications = new ArrayList<>();

        for (PIOMCMessage message : messages) {
            Notification notification = new Notification();
            // The message id becomes the primary key, so each message needs a non-null id before
            // its row is saved.
            notification.setId(message.getId());
            notification.setDeeplinkUrl(message.getDeeplinkUrl());
            notification.setIconUrl(message.getIconUrl());
            notification.setSubject(message.getSubject());
            notification.setMessage(message.getMessage());
            notification.setExpiryTimestamp(message.getExpiryTimestamp());
            notification.setSentTimestamp(message.getSentTimestamp());
            // richMessageHtml, richMessageUrl, opened and deleted are not copied, so they stay
            // null or false.
            notification.setMessageCenterName(message.getMessageCenterName());

            notifications.add(notification);
        }

        return notifications;
    }
}
