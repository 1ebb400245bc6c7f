/*
 * Starts the app once under Robolectric against a local shop server and prints how far it got. The
 * base url property is pointed at that server before the splash activity is built. The main looper
 * then runs until the splash finishes, and the intent it started is handed to a newly built
 * MainActivity. The last url loaded by the home fragment's WebView is printed at the end.
 */
package gr.renlelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import gr.renlelor.activities.MainActivity;
import gr.renlelor.activities.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/**
 * The app's start on this machine: the launcher's SplashScreenActivity under Robolectric (the host
 * here), with the shop server replacement running, followed to MainActivity and its home page.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back for the url.
        ShopServer shop = new ShopServer(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + shop.getPort() + "/");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("Started " + splash.getLocalClassName() + " against the shop server at " + BuildConfig.API_BASE_URL);
        // At most 500 rounds, each sleeping 10 ms of real time and moving the looper clock 20 ms,
        // so the splash has about 5 s of wall time to get its answer and finish.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Robolectric records the started activity instead of launching it, so it is replayed by
        // hand below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("The splash screen stayed: the shop server did not answer");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WebView webView = home.requireView().findViewById(R.id.base_webView);
        System.out.println("Reached " + main.getLocalClassName() + ": " + home.getClass().getSimpleName()
                + " loaded " + shadowOf(webView).getLastLoadedUrl() + " in its WebView");
        shop.stop();
    }
}
