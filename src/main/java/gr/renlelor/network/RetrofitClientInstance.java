package gr.renlelor.network;

import gr.renlelor.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit Api instance that contains API call to get data
 */

public class RetrofitClientInstance {

    private static Retrofit retrofit;

    // Endpoints using Basic Authentication.
    private static final String BASE_URL = BuildConfig.API_BASE_URL;

    private static final HttpLoggingInterceptor logging =
            new HttpLoggingInterceptor();
    /**
     * Every request gets Basic Auth and 15-second connect, read and write timeouts.
     */
    private static OkHttpClient.Builder client = new OkHttpClient.Builder()
            .addInterceptor(new BasicAuthInterceptor("YOUR_USERNAME", "YOUR_PASSWORD"))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS);


    /**
     * @return Retrofit Api instance that contains API call to get data
     */
    public static Retrofit getRetrofitInstance() {

        // Set logging for debugging, without credentials and session cookies
        logging.redactHeader("Authorization");
        logging.redactHeader("Cookie");
        logging.redactHeader("Set-Cookie");
        // HEADERS logs the request and response lines and headers, but not the bodies with the
        // user's personal data.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        client.addInterceptor(logging);

        // Built on the first call and reused afterwards; client changes made after that first call
        // never reach it.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client.build())
                    .build();
        }
        return retrofit;
    }

}
