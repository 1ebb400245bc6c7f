// Stand-in for the push SDK's message center error: the SDK is served by no registry.
package com.pushio.manager;

public class PIOMCMessageError {
    private final String errorDescription;

    public PIOMCMessageError(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    @Override
    public String toString() {
        return errorDescription;
    }
}
