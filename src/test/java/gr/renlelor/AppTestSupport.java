/*
 * Base class for the Robolectric tests. Before each test it starts a new shop server on the port
 * named by the api.base.url property and clears the signed-in user and token, and after each test
 * it stops that server. The helpers run the main looper until a condition holds, find the current
 * fragment and its WebView, switch bottom tabs, open the drawer and tap its tiles, and send shop
 * requests that share the CookieManager's cookies the way the page would.
 */
package gr.renlelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import gr.renlelor.activities.MainActivity;
import gr.renlelor.fragments.SearchActivityFragment;
import gr.renlelor.model.AuthContainer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import shop.ShopServer;

/**
 * Runs the shop server replacement for each test, on the one port the app is pointed at.
 */
public abstract class AppTestSupport {

    /**
     * webRequest uses this only as the CookieManager key; its requests go to the local server.
     * Tests also build the urls they expect from it.
     */
    protected static final String SHOP = "https://app.shop.example/";
    protected ShopServer shop;

    @Before
    public void startShop() throws IOException {
        // The app's Retrofit instance is built once per process, so the port is chosen once.
        if (System.getProperty("api.base.url") == null) {
            // A throwaway socket bound to port 0 on loopback picks a free port. It is closed at
            // once so the shop server can bind the same port next.
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                System.setProperty("api.base.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            }
        }
        shop = new ShopServer(URI.create(System.getProperty("api.base.url")).getPort());
        // AuthContainer's state is static, so a user or token left by an earlier test would
        // otherwise carry into this one.
        AuthContainer.setUser(null);
        AuthContainer.setAccessToken(null);
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /**
     * Runs the main looper, its clock included, until the condition holds.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 10 s of wall time. Each round sleeps 5 ms so background
        // threads can progress, then moves the main looper clock 20 ms so delayed posts run.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A request of the shop's web page: sends and keeps the shop's cookies as the WebView would.
     */
    protected String webRequest(String pathAndQuery) throws IOException {
        String cookie = CookieManager.getInstance().getCookie(SHOP);
        // Every call is a POST with an empty body and fixed Basic credentials. The cookie from the
        // previous call is sent along, so a session started by one request carries into the next.
        Request.Builder request = new Request.Builder().url(System.getProperty("api.base.url") + pathAndQuery)
                .header("Authorization", Credentials.basic("web", "page"))
                .post(RequestBody.create(null, new byte[0]));
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // One Set-Cookie value is copied into the CookieManager, where later requests and the
            // app read it.
            if (response.header("Set-Cookie") != null) {
                CookieManager.getInstance().setCookie(SHOP, response.header("Set-Cookie"));
            }
            return response.body().string();
        }
    }

    protected static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits past setup until the container holds a fragment, so callers can count on
        // currentFragment not being null.
        waitUntil(() -> currentFragment(activity) != null);
        return activity;
    }

    protected static Fragment currentFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static WebView webView(MainActivity activity) {
        return currentFragment(activity).requireView().findViewById(R.id.base_webView);
    }

    protected static void selectTab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
    }

    /**
     * Waits for a search page to be current and returns the url it loaded.
     */
    protected static String searchPage(MainActivity activity) throws InterruptedException {
        waitUntil(() -> currentFragment(activity) instanceof SearchActivityFragment && currentFragment(activity).isResumed());
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Opens the drawer, which builds its menu, and returns the tile whose title starts with the name.
     */
    protected static MenuItem drawerTile(MainActivity activity, String name) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_menu);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Closing before opening makes each call reopen the drawer. This is what lets a test that
        // changes the user in the middle see a menu for the new state.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        waitUntil(() -> navigationView.getMenu().size() > 0);
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            // Each top-level item is treated as a section with a submenu. Tiles are matched by
            // title prefix, so a title with a count suffix still matches.
            SubMenu section = navigationView.getMenu().getItem(i).getSubMenu();
            for (int j = 0; j < section.size(); j++) {
                if (section.getItem(j).getTitle().toString().startsWith(name)) {
                    return section.getItem(j);
                }
            }
        }
        // null when no tile matches, which tests assert for tiles that must be hidden.
        return null;
    }

    /**
     * Invokes the item as a click would, then drains the main looper so the resulting fragment
     * change has run.
     */
    protected static void tap(MainActivity activity, MenuItem tile) throws InterruptedException {
        ((MenuItemImpl) tile).invoke();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
