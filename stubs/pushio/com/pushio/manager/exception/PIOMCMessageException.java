// Stand-in for the push SDK's exception of the same name: the SDK is served by no registry.
package com.pushio.manager.exception;

public class PIOMCMessageException extends Exception {
    public PIOMCMessageException(String message) {
        super(message);
    }
}
