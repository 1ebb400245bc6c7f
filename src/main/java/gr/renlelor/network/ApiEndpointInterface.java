package gr.renlelor.network;

import gr.renlelor.model.BasketOrderResponse;
import gr.renlelor.model.BasketTotalResponse;
import gr.renlelor.model.LogoutResponse;
import gr.renlelor.model.MediaMenuResponse;
import gr.renlelor.model.SearchRedirection;
import gr.renlelor.model.UserProfileResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * List of api endpoints
 */

public interface ApiEndpointInterface {

    /**
     * Get user profile
     */
    @GET("rest/model/atg/userprofiling/ProfileActor/init?locale=el")
    Call<UserProfileResponse> getUserProfile(@HeaderMap() Map<String, String> headers);


    /**
     * Search redirect
     */
    @GET("/appredirect/{query}")
    Call<SearchRedirection> searchRedirect(@Path("query") String query);


    /**
     * Get categories
     */
    @GET("/public/v1/rest/menu?locale=el")
    Call<MediaMenuResponse> getCategories();




    /**
     * User logout
     */
    @POST("rest/model/atg/userprofiling/ProfileActor/logout")
    Call<LogoutResponse> userLogout(@Header("Cookie") String cookie);


    /**
     * Get basket order summary
     */
    @GET("rest/model/atg/commerce/ShoppingCartActor/summary?locale=el")
    Call<BasketOrderResponse> getBasketSummary(@Header("Cookie") String cookie);



    /**
     * Get basket total
     */
    @GET("/public/v1/mm/order/current?locale=el")
    Call<BasketTotalResponse> getBasketTotal(@Header("Cookie") String cookie);




}
