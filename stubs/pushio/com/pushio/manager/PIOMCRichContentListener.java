// Stand-in for the push SDK's listener of rich content fetches: the SDK is served by no registry.
package com.pushio.manager;

public interface PIOMCRichContentListener {
    void onSuccess(String messageId, String richContentHtml);

    void onFailure(String messageId, PIOMCMessageError error);
}
