// Stand-in for the push SDK's listener of message center fetches: the SDK is served by no registry.
package com.pushio.manager;

import java.util.List;

public interface PIOMCMessageListener {
    void onSuccess(String messageCenterName, List<PIOMCMessage> messages);

    void onFailure(String messageCenterName, PIOMCMessageError error);
}
