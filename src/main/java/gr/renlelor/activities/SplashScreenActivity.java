/*
 * Shows the splash layout while it asks the server for the signed-in user, sending the token saved
 * in private preferences as the Cookie header. A response with a body stores the profile in
 * AuthContainer. A response without a body clears the in-memory user and token and empties the
 * saved token, so the app goes on signed out. A failed call only shows a toast. Every path then
 * opens MainActivity and finishes this activity.
 */
package gr.renlelor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import gr.renlelor.R;
import gr.renlelor.model.AuthContainer;
import gr.renlelor.model.UserProfileResponse;
import gr.renlelor.network.ApiEndpointInterface;
import gr.renlelor.network.CallbackResponse;
import gr.renlelor.network.CallbackResponseInterface;
import gr.renlelor.network.RetrofitClientInstance;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    private ApiEndpointInterface apiEndpointInterface;
    long Delay = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        SharedPreferences preferences = getSharedPreferences("Media Markt Prefs", MODE_PRIVATE);
        // Get the user from API
        HashMap<String, String> header = new HashMap<>();
        // With no saved token the header value is the empty default, and the request is still
        // sent.
        header.put("Cookie", preferences.getString("token", ""));
        apiEndpointInterface = RetrofitClientInstance.getRetrofitInstance().create(ApiEndpointInterface.class);
        final Call<UserProfileResponse> request = apiEndpointInterface.getUserProfile(header);
        // enqueue returns at once, so the splash layout stays on screen until one of the callbacks
        // below runs.
        request.enqueue(new CallbackResponse<>(new CallbackResponseInterface<UserProfileResponse>() {
            @Override
            public void onSuccess(Response<UserProfileResponse> response) {
                if(response.body()!=null) {
                    AuthContainer.setUser(response.body().getUserProfile());
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing takes the splash off the back stack, so Back from the main screen
                    // does not return here.
                    finish();
                }
                else {
                    AuthContainer.setUser(null);
                    AuthContainer.setAccessToken("");
                    // clear token to logout user
                    SharedPreferences sharedPref = getSharedPreferences(
                            "Media Markt Prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Within one edit the later putString wins, so the key ends up holding an
                    // empty string, which reads the same as the default used when the token is
                    // loaded.
                    editor.remove("token");
                    editor.putString("token", "");
                    editor.apply();

                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                }
            }

            @Override
            public void onFailure(Response<UserProfileResponse> response) {
                // A failure shows a toast and moves on without a user. The main screen's pages
                // offer their own retry when there is no network.
                Toast.makeText(SplashScreenActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }));
    }
}
