/*
 * Receives a service call's result as either a success or a failure.
 */
package gr.renlelor.network;

import retrofit2.Response;

/**
 * Callback response interface
 */

public interface CallbackResponseInterface<T> {
    public void onSuccess(Response<T> response);
    /**
     * Gets null when the request failed without any HTTP response.
     */
    public void onFailure(Response<T> response);
}
