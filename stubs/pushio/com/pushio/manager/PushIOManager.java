/*
 * Stand-in for the push and message-center SDK's manager, which no registry serves and whose
 * service sends pushes to devices. It keeps in memory, one instance per application, what the app
 * registers and a message center that whatever plays the sending service fills with addMessage.
 * Fetches answer later on the main looper, as a network answer would.
 */
package com.pushio.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pushio.manager.exception.PIOMCMessageException;
import com.pushio.manager.exception.PIOMCRichContentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushIOManager {

    private static PushIOManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<PIOMCMessage>> messageCenters = new HashMap<>();
    private final Map<String, String> richContents = new HashMap<>();
    private final Set<String> displayedIds = new HashSet<>();
    private final Set<String> openedIds = new HashSet<>();
    private boolean appRegistered;
    private boolean inAppFetchEnabled;
    private boolean messageCenterBadgingEnabled;
    private boolean messageCenterEnabled;
    private boolean messageCenterVisible;
    private int defaultSmallIcon;
    private int defaultLargeIcon;
    private String userId;

    private PushIOManager(Context context) {
        this.context = context;
    }

    public static synchronized PushIOManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PushIOManager(application);
        }
        return instance;
    }

    /**
     * What the sending service does: puts a message, with its rich HTML, in its message center.
     */
    public synchronized void addMessage(PIOMCMessage message, String richContentHtml) {
        messageCenters.computeIfAbsent(message.getMessageCenterName(), name -> new ArrayList<>()).add(message);
        richContents.put(message.getId(), richContentHtml);
    }

    /**
     * Only sets a flag in this stub, whereas the real SDK's registerApp registers the device with
     * its push service over the network.
     */
    public void registerApp() {
        appRegistered = true;
    }

    public boolean isAppRegistered() {
        return appRegistered;
    }

    public void setInAppFetchEnabled(boolean enabled) {
        inAppFetchEnabled = enabled;
    }

    public void setMessageCenterBadgingEnabled(boolean enabled) {
        messageCenterBadgingEnabled = enabled;
    }

    public void setDefaultSmallIcon(int icon) {
        defaultSmallIcon = icon;
    }

    public void setDefaultLargeIcon(int icon) {
        defaultLargeIcon = icon;
    }

    /**
     * Only stored in this stub, whereas the real SDK also sends the user id to its service.
     */
    public void registerUserId(String userId) {
        this.userId = userId;
    }

    public void unregisterUserId() {
        userId = null;
    }

    public String getRegisteredUserId() {
        return userId;
    }

    public boolean isMessageCenterEnabled() {
        return messageCenterEnabled;
    }

    public void setMessageCenterEnabled(boolean enabled) {
        messageCenterEnabled = enabled;
    }

    /**
     * The messages whose opening has not been tracked yet.
     */
    public synchronized int getBadgeCount() {
        int count = 0;
        for (List<PIOMCMessage> messages : messageCenters.values()) {
            for (PIOMCMessage message : messages) {
                if (!openedIds.contains(message.getId())) {
                    count++;
                }
            }
        }
        return count;
    }

    public synchronized void fetchMessagesForMessageCenter(String messageCenterName, PIOMCMessageListener listener)
            throws PIOMCMessageException {
        if (listener == null) {
            throw new PIOMCMessageException("No listener for message center " + messageCenterName);
        }
        if (!messageCenterEnabled) {
            mainHandler.post(() -> listener.onFailure(messageCenterName, new PIOMCMessageError("Message center is not enabled")));
            return;
        }
        List<PIOMCMessage> messages = new ArrayList<>(messageCenters.getOrDefault(messageCenterName, List.of()));
        mainHandler.post(() -> listener.onSuccess(messageCenterName, messages));
    }

    public synchronized void fetchRichContentForMessage(String messageId, PIOMCRichContentListener listener)
            throws PIOMCRichContentException {
        if (listener == null) {
            throw new PIOMCRichContentException("No listener for message " + messageId);
        }
        String html = richContents.get(messageId);
        if (html == null) {
            mainHandler.post(() -> listener.onFailure(messageId, new PIOMCMessageError("No rich content for message " + messageId)));
        } else {
            mainHandler.post(() -> listener.onSuccess(messageId, html));
        }
    }

    public synchronized void trackMessageCenterDisplayEngagement(String messageId) {
        displayedIds.add(messageId);
    }

    public synchronized void trackMessageCenterOpenEngagement(String messageId) {
        openedIds.add(messageId);
    }

    public void onMessageCenterViewVisible() throws PIOMCMessageException {
        messageCenterVisible = true;
    }

    public void onMessageCenterViewFinish() throws PIOMCMessageException {
        messageCenterVisible = false;
    }
}
