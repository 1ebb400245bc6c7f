// Stand-in for the push SDK's exception of the same name: the SDK is served by no registry.
package com.pushio.manager.exception;

public class PIOMCRichContentException extends Exception {
    public PIOMCRichContentException(String message) {
        super(message);
    }
}
