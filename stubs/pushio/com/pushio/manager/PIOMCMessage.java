// Stand-in for the push SDK's message center message: the SDK is served by no registry.
package com.pushio.manager;

import java.util.Date;

public class PIOMCMessage {
    private final String id;
    private final String messageCenterName;
    private final String subject;
    private final String message;
    private final String deeplinkUrl;
    private final String iconUrl;
    private final Date sentTimestamp;
    private final Date expiryTimestamp;

    public PIOMCMessage(String id, String messageCenterName, String subject, String message,
                        String deeplinkUrl, String iconUrl, Date sentTimestamp, Date expiryTimestamp) {
        this.id = id;
        this.messageCenterName = messageCenterName;
        this.subject = subject;
        this.message = message;
        this.deeplinkUrl = deeplinkUrl;
        this.iconUrl = iconUrl;
        this.sentTimestamp = sentTimestamp;
        this.expiryTimestamp = expiryTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getMessageCenterName() {
        return messageCenterName;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Date getSentTimestamp() {
        return sentTimestamp;
    }

    public Date getExpiryTimestamp() {
        return expiryTimestamp;
    }
}
