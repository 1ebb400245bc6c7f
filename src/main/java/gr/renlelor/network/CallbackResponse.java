package gr.renlelor.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * It can be used of Callback<T> in network request in order to interpret the results of a service
 */

public class CallbackResponse<T> implements Callback<T> {

    private CallbackResponseInterface<T> callbackResponseInterface;

    public CallbackResponse(CallbackResponseInterface<T> callbackResponseInterface) {
        this.callbackResponseInterface = callbackResponseInterface;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response != null) {
            if (response.isSuccessful()) {
                // Only 2xx responses count as success; other HTTP codes still go to onFailure with
                // the response, so its code and error body stay readable.
                callbackResponseInterface.onSuccess(response);
            } else {
                callbackResponseInterface.onFailure(response);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        // With no HTTP response at all, onFailure receives null, so implementations must handle
        // it.
        callbackResponseInterface.onFailure(null);
    }

}
