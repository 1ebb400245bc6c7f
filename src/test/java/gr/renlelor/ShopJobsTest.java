/*
 * Drives MainActivity's native screens against the local shop server: the bottom tabs and the
 * one-time category fetch, the cart badge, the three category layers, search with its redirect,
 * and sign-in and logout. A page action is simulated in two steps. webRequest first changes the
 * server's state and the shared cookies, then the WebView client's callbacks are called with the
 * url the page would have loaded, for the app to react to.
 */
package gr.renlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.pushio.manager.PushIOManager;

import gr.renlelor.activities.MainActivity;
import gr.renlelor.fragments.BaseWebFragment;
import gr.renlelor.fragments.FirstLayerCategoriesFragment;
import gr.renlelor.fragments.SecondLayerCategoriesFragment;
import gr.renlelor.fragments.ThirdLayerCategoriesFragment;
import gr.renlelor.model.AuthContainer;
import gr.renlelor.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 3, 4, 5, 6 and 8: the native screens that talk to the shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends AppTestSupport {

    /**
     * Path prefix shared by the profile endpoints used for sign-in, profile init and logout.
     */
    private static final String PROFILE = "rest/model/atg/userprofiling/ProfileActor/";

    /**
     * Returns the id of the checked bottom tab, or 0 when none is checked.
     */
    private static int checkedTab(MainActivity activity) {
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            if (tabs.getMenu().getItem(i).isChecked()) {
                return tabs.getMenu().getItem(i).getItemId();
            }
        }
        return 0;
    }

    private static RecyclerView list(MainActivity activity) {
        return currentFragment(activity).requireView().findViewById(R.id.categories_recycler_view);
    }

    private static String row(MainActivity activity, int position, int textId) {
        // Reads through the view holder, so the row must already be laid out. Callers wait on
        // getChildCount first.
        return ((TextView) list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    private static void tapRow(MainActivity activity, int position) throws InterruptedException {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the fragment change the click posts. The caller then sees the new screen, or
        // the same one when the row has no children.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenTheirScreensAndCategoriesAreFetchedOnce() throws Exception {
        MainActivity activity = startMain();
        // Clears the static cache of fetched categories so this test sees a first fetch. The field
        // otherwise keeps its value across tests in the process.
        ReflectionHelpers.setStaticField(MainActivity.class, "shoppingCategories", null);
        selectTab(activity, R.id.bottom_navigation_categories);
        // The cart tab is tapped before the categories answer arrives, yet the categories screen
        // and tab must end up current.
        selectTab(activity, R.id.bottom_navigation_cart);
        waitUntil(() -> currentFragment(activity) instanceof FirstLayerCategoriesFragment && currentFragment(activity).isResumed());
        assertEquals("the categories answer lands after another tab's tap", R.id.bottom_navigation_categories, checkedTab(activity));

        selectTab(activity, R.id.bottom_navigation_cart);
        waitUntil(() -> currentFragment(activity) instanceof BaseWebFragment && currentFragment(activity).isResumed());
        assertEquals("https://app.shop.example/basket/checkout", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(R.id.bottom_navigation_cart, checkedTab(activity));

        shop.stop();
        // With the server stopped, the categories screen still opens from the cache, which shows
        // the categories are fetched only once.
        selectTab(activity, R.id.bottom_navigation_categories);
        waitUntil(() -> currentFragment(activity) instanceof FirstLayerCategoriesFragment);

        // A fragment built without arguments must show an empty list.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FirstLayerCategoriesFragment()).commitNow();
        assertEquals("no arguments, no categories", 0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void cartBadgeShowsTheServersTotal() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        WebViewClient page = shadowOf(webView).getWebViewClient();
        TextView badge = activity.findViewById(R.id.count_badge);

        String add = "rest/model/atg/commerce/order/purchase/CartModifierActor/addItemToOrder?productId=tv-55&quantity=2";
        // The request changes the server's cart first, then onLoadResource with a cart modifier
        // url has the app read the new total. A quantity of 2 for one product gives a badge of 2.
        webRequest(add);
        page.onLoadResource(webView, SHOP + add);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        String remove = "rest/model/atg/commerce/order/purchase/CartModifierActor/removeItem?productId=tv-55";
        webRequest(remove);
        page.onLoadResource(webView, SHOP + remove);
        // Removing the only item leaves a total of 0, which hides the badge.
        waitUntil(() -> badge.getVisibility() == View.GONE);

        webRequest(add);
        // A finished page load also refreshes the badge. When the server is stopped, the failed
        // request hides it.
        page.onPageFinished(webView, SHOP);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        shop.stop();
        page.onPageFinished(webView, SHOP);
        waitUntil(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void categoryBrowserWalksThreeLayersToTheSearchPage() throws Exception {
        MainActivity activity = startMain();
        selectTab(activity, R.id.bottom_navigation_categories);
        waitUntil(() -> currentFragment(activity) instanceof FirstLayerCategoriesFragment && list(activity).getChildCount() == 3);
        assertEquals("Τηλεοράσεις", row(activity, 0, R.id.category_title));
        assertEquals("Προσφορές", row(activity, 2, R.id.category_title));
        ImageView image = list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_image);
        waitUntil(() -> image.getDrawable() != null);

        tapRow(activity, 2);
        // Row 2 has no children, so tapping it must leave the first layer current.
        assertTrue("a category without children opens nothing", currentFragment(activity) instanceof FirstLayerCategoriesFragment);

        tapRow(activity, 0);
        waitUntil(() -> currentFragment(activity) instanceof SecondLayerCategoriesFragment && list(activity).getChildCount() > 0);
        TextView header = currentFragment(activity).requireView().findViewById(R.id.category_header);
        assertEquals("Τηλεοράσεις", header.getText().toString());
        // Second-layer rows are buttons titled by child name, under a header naming the parent.
        assertEquals("Smart TV", row(activity, 0, R.id.category_button));

        tapRow(activity, 0);
        waitUntil(() -> currentFragment(activity) instanceof ThirdLayerCategoriesFragment && list(activity).getChildCount() > 0);
        assertEquals("OLED", row(activity, 0, R.id.category_button));
        tapRow(activity, 0);
        // A leaf opens the search page at its own url, which is on the store host rather than
        // SHOP.
        assertEquals("https://app.store.example/tv/smart-tv/oled", searchPage(activity));

        activity.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> currentFragment(activity) instanceof ThirdLayerCategoriesFragment);
        // Back from the search page returns to the third layer, whose header opens the parent
        // category's url.
        currentFragment(activity).requireView().findViewById(R.id.category_header).performClick();
        assertEquals("https://app.store.example/tv/smart-tv", searchPage(activity));
    }

    @Test
    public void searchOpensTheRedirectOrTheSearchPage() throws Exception {
        // The controller is kept so a new intent can be delivered later, as a picked suggestion
        // would be.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SearchView searchView = activity.findViewById(R.id.searchBar);

        searchView.setQuery("oled", true);
        assertEquals("https://app.store.example/tv/smart-tv/oled", searchPage(activity));

        activity.getSupportFragmentManager().popBackStackImmediate();
        // The query is set without submitting and the image button is pressed. With no redirect
        // for this query, the plain search url with the query parameter is opened.
        searchView.setQuery("phone", false);
        activity.findViewById(R.id.search_image_button).performClick();
        assertEquals("https://app.store.example/search?query=phone", searchPage(activity));

        activity.getSupportFragmentManager().popBackStackImmediate();
        Intent suggestion = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "qled");
        // An ACTION_SEARCH intent delivered through onNewIntent must take the same redirect path
        // as a typed query.
        controller.newIntent(suggestion);
        assertEquals("https://app.store.example/tv/smart-tv/qled", searchPage(activity));
    }

    @Test
    public void signInThroughThePageThenLogout() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        WebViewClient page = shadowOf(webView).getWebViewClient();

        String login = PROFILE + "login?login=nikos@example.gr&password=no-club";
        // The login request sets the session cookie on the server, and the later profile url load
        // lets the app fetch the user.
        webRequest(login);
        page.onLoadResource(webView, SHOP + login);
        page.onLoadResource(webView, SHOP + PROFILE + "profile/personalInfo?locale=el");
        waitUntil(AuthContainer::isLoggedIn);

        String cookie = CookieManager.getInstance().getCookie(SHOP);
        // The stored token is the whole cookie string the CookieManager holds for the shop.
        assertEquals(cookie, activity.getSharedPreferences("Media Markt Prefs", Context.MODE_PRIVATE).getString("token", null));
        PushIOManager push = PushIOManager.getInstance(activity);
        assertEquals("nikos@example.gr", push.getRegisteredUserId());
        assertTrue(push.isMessageCenterEnabled());

        tap(activity, drawerTile(activity, "Αποσύνδεση"));
        waitUntil(() -> AuthContainer.getUser() == null);
        assertNull(push.getRegisteredUserId());
        // Logout leaves an empty string under the token key rather than removing it, so the null
        // default is not returned.
        assertEquals("", activity.getSharedPreferences("Media Markt Prefs", Context.MODE_PRIVATE).getString("token", null));
        waitUntil(() -> currentFragment(activity) instanceof BaseWebFragment && currentFragment(activity).isResumed());
        assertEquals(SHOP, shadowOf(webView(activity)).getLastLoadedUrl());
        // Profile init without an email shows that the server-side session ended too.
        assertFalse(webRequest(PROFILE + "init").contains("email"));
    }

    @Test
    public void serverErrorReachesTheToast() throws Exception {
        AuthContainer.setUser(new Gson().fromJson("{\"securityStatus\":4}", UserProfile.class));
        MainActivity activity = startMain();
        // The stored token names a session the server does not know, so logout gets an error
        // answer.
        activity.getSharedPreferences("Media Markt Prefs", Context.MODE_PRIVATE).edit().putString("token", "JSESSIONID=gone").commit();

        tap(activity, drawerTile(activity, "Αποσύνδεση"));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's error text must reach the toast as is, and the local user must stay signed
        // in.
        assertEquals("There is no session to sign out of", ShadowToast.getTextOfLatestToast());
        assertTrue(AuthContainer.isLoggedIn());
    }
}
