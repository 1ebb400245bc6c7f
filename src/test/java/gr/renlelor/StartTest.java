/*
 * Robolectric tests of how the app starts. Each test sets up some state: a token in shared
 * preferences, a cookie from a login on the shop server, or a user in AuthContainer. It then
 * launches SplashScreenActivity or MainActivity and waits with waitUntil for the asynchronous work
 * to end. It checks which activity starts next, the sign-in state, the toast text and the push
 * registration. SHOP, shop, webRequest, waitUntil, startMain and the view helpers are inherited
 * from AppTestSupport.
 */
package gr.renlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.pushio.manager.PushIOManager;

import gr.renlelor.activities.MainActivity;
import gr.renlelor.activities.SplashScreenActivity;
import gr.renlelor.fragments.BaseWebFragment;
import gr.renlelor.model.AuthContainer;
import gr.renlelor.model.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 and 2: the start from the launcher, and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * The Robolectric application context, used to seed shared preferences before an activity is
     * built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the token is stored before setup() drives the splash screen
     * through create, start and resume.
     */
    private SplashScreenActivity startSplash(String token) {
        context.getSharedPreferences("Media Markt Prefs", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    @Test
    public void storedTokenSignsTheUserInAndOpensMainActivity() throws Exception {
        // After this login request, CookieManager's cookie for SHOP is what gets stored as the
        // token.
        webRequest("rest/model/atg/userprofiling/ProfileActor/login?login=maria@example.gr&password=club-member");
        List<String> logged = new ArrayList<>();
        // Collects every message published to the logger named after OkHttpClient. The test can
        // then check that a response came back and that the profile's e-mail was never logged.
        Handler log = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(log);
        SplashScreenActivity splash = startSplash(CookieManager.getInstance().getCookie(SHOP));

        waitUntil(splash::isFinishing);
        // Detached once the splash screen has finished, so later work does not add to this list.
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(log);
        // "<-- 200" is how an OkHttp response log line with status 200 begins.
        assertTrue(logged.stream().anyMatch(line -> line.startsWith("<-- 200")));
        assertTrue("the profile's e-mail stays out of the log", logged.stream().noneMatch(line -> line.contains("maria@example.gr")));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AuthContainer.isLoggedIn());
        assertEquals("maria@example.gr", AuthContainer.getUser().getEmail());
    }

    @Test
    public void emptyTokenStartsAnonymous() throws Exception {
        // With an empty token the user is expected to stay signed out, yet MainActivity still
        // opens.
        SplashScreenActivity splash = startSplash("");

        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AuthContainer.isLoggedIn());
    }

    @Test
    public void serverDownShowsToastAndOpensMainActivity() throws Exception {
        // Stopping the shop server makes any request fail. The app is still expected to show a
        // toast and carry on to MainActivity.
        shop.stop();
        SplashScreenActivity splash = startSplash("");

        waitUntil(splash::isFinishing);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenRegistersPushAndOpensHomePage() throws Exception {
        // The profile is parsed from JSON as given. MainActivity is then expected to register this
        // e-mail as the push user id.
        AuthContainer.setUser(new Gson().fromJson("{\"email\":\"nikos@example.gr\",\"securityStatus\":4}", UserProfile.class));

        MainActivity activity = startMain();

        // getInstance returns the manager kept for the application, so this sees what MainActivity
        // registered.
        PushIOManager push = PushIOManager.getInstance(activity);
        assertTrue(push.isAppRegistered());
        assertEquals("nikos@example.gr", push.getRegisteredUserId());
        assertTrue(currentFragment(activity) instanceof BaseWebFragment);
        assertEquals(SHOP, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(R.id.bottom_navigation_home, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }
}
