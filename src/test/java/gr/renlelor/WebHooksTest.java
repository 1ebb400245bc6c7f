/*
 * Robolectric tests of how MainActivity and its web fragments react to what their pages do. Each
 * test starts the main screen and takes, through the shadow, the WebViewClient or WebChromeClient
 * the app set on the shown WebView. It then calls their callbacks by hand, as the page engine
 * would: resource loads for pdf, tel, mailto, checkout and print links, HTTP auth requests,
 * progress changes, file choosers and geolocation prompts. Results are read back as started
 * intents, the fragment now shown and the URL its WebView last loaded. Fragment changes happen
 * asynchronously, so nextWebPage waits for the replacing fragment to resume before it reads the
 * URL.
 */
package gr.renlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import gr.renlelor.activities.MainActivity;
import gr.renlelor.fragments.BaseWebFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 9: what the app does with the resources, links and requests of its web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WebHooksTest extends AppTestSupport {

    /**
     * Pops the oldest started intent not yet read, or gives null when there is none. Each call
     * therefore consumes one intent.
     */
    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for the web fragment that replaces the given one and returns the url it loaded.
     */
    private static String nextWebPage(MainActivity activity, Fragment before) throws InterruptedException {
        // A new fragment alone is not enough. It must also be a web fragment and be resumed, so
        // the URL is read from the new page's WebView after the fragment has started rather than
        // mid-transaction.
        waitUntil(() -> currentFragment(activity) != before && currentFragment(activity) instanceof BaseWebFragment
                && currentFragment(activity).isResumed());
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void pageLinksOpenTheirAppsAndPages() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        // Robolectric's WebView loads nothing itself, so the app's own client is fetched and its
        // callbacks are driven directly.
        WebViewClient page = shadowOf(webView).getWebViewClient();

        // A pdf resource is handed to another app as ACTION_VIEW on the same URL.
        page.onLoadResource(webView, SHOP + "files/manual.pdf");
        Intent pdf = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(SHOP + "files/manual.pdf", pdf.getDataString());

        Fragment home = currentFragment(activity);
        // A tel: link opens the dialer with the number as data. The home page SHOP is then opened
        // again in a new web fragment, which nextWebPage reads back.
        page.onLoadResource(webView, "tel:2101234567");
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2101234567", dial.getDataString());
        assertEquals(SHOP, nextWebPage(activity, home));

        home = currentFragment(activity);
        // mailto: is treated like tel:, except that the intent is ACTION_VIEW rather than
        // ACTION_DIAL.
        page.onLoadResource(webView, "mailto:info@renlelor.gr");
        Intent mail = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@renlelor.gr", mail.getDataString());
        assertEquals(SHOP, nextWebPage(activity, home));

        home = currentFragment(activity);
        // A retrieve-order link is not followed. The user is sent to the basket checkout page on
        // app.shop.example instead.
        page.onLoadResource(webView, SHOP + "checkout/retrieve-order?orderId=7");
        assertEquals("https://app.shop.example/basket/checkout", nextWebPage(activity, home));

        Fragment checkout = currentFragment(activity);
        // With popUp=true the same link is ignored. Draining the main looper first lets any
        // pending fragment change run before the checkout fragment is checked.
        page.onLoadResource(webView, SHOP + "checkout/retrieve-order?orderId=7&popUp=true");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checkout, currentFragment(activity));

        // The host's WebView makes no print adapter, so the print job goes no further than PrintManager.
        page.onLoadResource(webView, SHOP + "mobile-service?printPage=order");
    }

    @Test
    public void searchPageLinksGoHomeAndToCheckoutWithoutCrashing() throws Exception {
        MainActivity activity = startMain();
        // The search page has its own WebViewClient, so the same links are checked again from
        // there.
        activity.searchAction(new Bundle());
        searchPage(activity);
        Fragment search = currentFragment(activity);
        WebView webView = webView(activity);
        WebViewClient page = shadowOf(webView).getWebViewClient();

        page.onLoadResource(webView, "tel:2101234567");
        assertEquals(Intent.ACTION_DIAL, nextStarted(activity).getAction());
        assertEquals(SHOP, nextWebPage(activity, search));

        activity.searchAction(new Bundle());
        searchPage(activity);
        search = currentFragment(activity);
        webView = webView(activity);
        shadowOf(webView).getWebViewClient().onLoadResource(webView, SHOP + "checkout/retrieve-order?orderId=7");
        assertEquals("https://app.shop.example/basket/checkout", nextWebPage(activity, search));

        Bundle checkout = new Bundle();
        checkout.putString("search url", "/basket/checkout");
        activity.searchAction(checkout);
        assertEquals("https://app.store.example/basket/checkout", searchPage(activity));
        search = currentFragment(activity);
        webView = webView(activity);
        // This is the same retrieve-order link, but now the search page already shows the store's
        // checkout. After idling, no fragment is expected to replace it.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, SHOP + "checkout/retrieve-order?orderId=7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a search page opened on its own checkout page stays", search, currentFragment(activity));
    }

    @Test
    public void productPageSharesACleanUrlAndGoesBack() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View shareBar = activity.findViewById(R.id.share_bar);

        webView.loadUrl("https://appmmuat.shop.example:9999/product/tv-55");
        // The share bar is set when progress reaches 100, and a product page shows it.
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, shareBar.getVisibility());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = nextStarted(activity);
        // The share button starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end is checked, because some text comes before the newline and the URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://mmuat.shop.example/product/tv-55"));

        // canGoBack is forced true so the back button's goBack call can be counted.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // For a page that is not a product page, the bar goes away again when loading completes.
        // The 40 step shows that an intermediate progress value is not what decides this.
        webView.loadUrl(SHOP + "offers");
        chrome.onProgressChanged(webView, 40);
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, shareBar.getVisibility());
    }

    @Test
    public void backPressClosesDrawerThenWalksHistoryThenLeavesOtherTabsForHome() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_menu);

        shadowOf(webView).setCanGoBack(true);
        // The drawer is left open here, so the first back press must close it and not reach the
        // WebView's history.
        drawerTile(activity, "Αρχική");
        activity.onBackPressed();
        assertEquals("the open drawer takes the first back press", 0, shadowOf(webView).getGoBackInvocations());
        // Closed without animation, so the drawer is already shut when the next press arrives.
        drawer.closeDrawer(Gravity.START, false);

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        Fragment home = currentFragment(activity);
        // redirect puts the checkout page over home, and the next back press pops back to that
        // same home fragment.
        activity.redirect(SHOP + "basket/checkout");
        nextWebPage(activity, home);
        activity.onBackPressed();
        waitUntil(() -> currentFragment(activity) == home && home.isResumed());
        // webView(activity) is called again, because after the pop the WebView shown is home's,
        // and that is where goBack must land.
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals("after a pop, back acts on the page shown", 1, shadowOf(webView(activity)).getGoBackInvocations());
        // Sharing now gives the home URL, so the share button follows the page shown after the
        // pop.
        activity.findViewById(R.id.share_button).performClick();
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + SHOP));

        // From the cart tab, back returns to the home page instead of closing the app. Only the
        // following press, on a home WebView with no history set, finishes the activity.
        selectTab(activity, R.id.bottom_navigation_cart);
        nextWebPage(activity, home);
        Fragment cart = currentFragment(activity);
        activity.onBackPressed();
        assertEquals(SHOP, nextWebPage(activity, cart));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void httpAuthAnswersOnlyTheShopHost() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        WebViewClient page = shadowOf(webView).getWebViewClient();
        List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };

        // The host is matched without regard to case. APP.shop.example gets proceed, and any other
        // host gets cancel.
        page.onReceivedHttpAuthRequest(webView, handler, "APP.shop.example", "shop");
        page.onReceivedHttpAuthRequest(webView, handler, "other.example", "other");
        assertEquals(List.of("proceed", "cancel"), answers);

        activity.searchAction(new Bundle());
        searchPage(activity);
        WebViewClient search = shadowOf(webView(activity)).getWebViewClient();
        // The search page's client answers for the store host app.store.example instead, and still
        // cancels others.
        search.onReceivedHttpAuthRequest(webView(activity), handler, "app.store.example", "store");
        search.onReceivedHttpAuthRequest(webView(activity), handler, "other.example", "other");
        assertEquals(List.of("proceed", "cancel", "proceed", "cancel"), answers);
    }

    @Test
    public void noNetworkShowsDialogWhoseRetryLoadsThePage() throws Exception {
        MainActivity activity = startMain();
        // The active network is saved so it can be restored, then cleared so the app sees no
        // connection.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        selectTab(activity, R.id.bottom_navigation_cart);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bad_network), shadowOf(dialog).getMessage().toString());
        // No page load was issued while offline. Only the dialog appeared.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, Retry loads the cart tab's page, the basket checkout URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.shop.example/basket/checkout", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        List<Uri[]> picked = new ArrayList<>();

        // picked::add receives what the app hands back to the page. The FileChooserParams argument
        // is null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, null);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        // The content URI returned by the picker reaches the page as the single element of the
        // array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked.get(0)[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, null);
        // A cancelled pick still answers the page, with an empty array rather than null, so the
        // page is not left waiting.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_CANCELED, null);
        assertEquals(0, picked.get(1).length);
    }

    /**
     * Answers the last permission request as the platform's permission screen does.
     */
    private static void answerPermissionRequest(MainActivity activity, int result) {
        // Builds the reply of the platform's permission screen, with names and results as parallel
        // arrays. Dispatched under the "@android:requestPermissions:" who and the last request's
        // code, Activity routes it to onRequestPermissionsResult.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void geolocationFollowsTheLocationPermission() throws Exception {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);

        // With the permission already granted, the prompt is answered at once with allow true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt(SHOP, callback);
        assertEquals(SHOP + " true", answers.get(0));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt(SHOP, callback);
        // When the permission is denied, the app requests it and answers the page with false once
        // the denial arrives. It also shows a dialog, kept here and checked after the next prompt.
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(SHOP + " false", answers.get(1));
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();

        // A later grant for a fresh prompt answers true.
        chrome.onGeolocationPermissionsShowPrompt(SHOP, callback);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(SHOP + " true", answers.get(2));

        assertEquals(activity.getString(R.string.permission_denied_message), shadowOf(denied).getMessage().toString());
        // The dialog's positive button opens this app's details screen in settings, whose data is
        // "package:" plus the application id.
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:gr.renlelor", settings.getDataString());
    }
}
