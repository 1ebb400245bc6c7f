/*
 * Shows web content in a WebView and relays page events to MainActivity. onCreateView reads the
 * "url", "richContent" and "bottom_navigation_item" arguments. onViewCreated then configures the
 * WebView and its two clients before calling checkConnection, which loads the content or shows a
 * retry dialog when offline. The WebViewClient inspects every loaded resource URL to trigger login
 * handling, basket refreshes, printing, PDFs, dialing, mail and redirects. The WebChromeClient
 * handles the file picker, location prompts and progress. Pending picker and geolocation callbacks
 * are kept in fields until onActivityResult or onRequestPermissionsResult answers them.
 */
package gr.renlelor.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import gr.renlelor.R;
import gr.renlelor.activities.MainActivity;
import gr.renlelor.extras.Statics;
import gr.renlelor.interfaces.IOnBackPressed;

public class BaseWebFragment extends Fragment implements IOnBackPressed {

    /**
     * A loaded resource containing this text sets loginPressed, so the next profile-info resource
     * runs the post-login refresh.
     */
    private final static String LOGIN_REQUEST = "ProfileActor/login?";
    /**
     * The two request codes tell onRequestPermissionsResult and onActivityResult which pending
     * WebView callback to answer.
     */
    private final static int REQUEST_LOCATION_PERMISSION = 100;
    private final static int REQUEST_SELECT_FILE = 101;
    /**
     * Set while the current URL contains "/product/" and cleared on any progress below 100. At 100
     * it decides whether the share bar is shown or hidden.
     */
    private boolean itemPage = false;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private String urlToLoad;
    private String richPageContent;
    private Bundle bundle;
    /**
     * Stays true from a login request until the first profile-info resource after it, so the user
     * refresh runs once per login.
     */
    private boolean loginPressed;
    /**
     * Index of the bottom-navigation item highlighted after back navigation and on resume. It
     * falls back to 0 when the arguments lack it.
     */
    private int bottom_navigation_item = 0;
    private MainActivity mainActivity;
    /**
     * Held from onShowFileChooser until onActivityResult passes the picked file or an empty array.
     */
    private ValueCallback<Uri[]> filePathCallback;
    // Geolocation
    private String mGeolocationOrigin;
    private GeolocationPermissions.Callback mGeolocationCallback;
    /**
     * Only ever set to true in this class. Once a product page has loaded, onResume highlights
     * item 0 rather than bottom_navigation_item.
     */
    private boolean homePageProduct = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.base_web_fragment_layout, container, false);
        webView = view.findViewById(R.id.base_webView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        progressBar = view.findViewById(R.id.progress_bar);

        bundle = getArguments();
        mainActivity = (MainActivity) requireActivity();

        // A missing "url" becomes an empty string, which makes checkConnection fall back to
        // richPageContent.
        if (bundle != null && bundle.getString("url") != null) {
            urlToLoad = bundle.getString("url");
        } else {
            urlToLoad = "";
        }

        if (bundle != null && bundle.getString("richContent") != null) {
            richPageContent = bundle.getString("richContent");
        } else {
            richPageContent = "";
        }

        if (bundle != null) {
            // getInt returns 0 when the key is absent, matching the field's default.
            bottom_navigation_item = bundle.getInt("bottom_navigation_item");
        }

        // A reload fires onPageFinished again, and that is where the refresh spinner is stopped.
        swipeRefreshLayout.setOnRefreshListener(() -> webView.reload());

        return view;
    }

    @Override
    public boolean onBackPressed() {

        // Returning true tells the caller the back press was consumed. The tab highlight is
        // reapplied because the previous page may belong to this fragment's tab.
        if (webView.canGoBack()) {
            webView.goBack();
            mainActivity.handleCheckedItem(bottom_navigation_item);
            return true;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // JavaScript, DOM storage and geolocation are enabled for the shop pages, and file access
        // is allowed for uploads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);


        // Subclassing MyWebViewClient keeps its HTTP authentication handling while adding the page
        // callbacks below.
        webView.setWebViewClient(new MyWebViewClient() {
                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         swipeRefreshLayout.setRefreshing(false);
                                         if (progressBar != null) {
                                             progressBar.setVisibility(View.GONE);
                                             // Cookies and the basket summary are refreshed after
                                             // each finished page, but only while the progress bar
                                             // view exists.
                                             mainActivity.getCookies(url);
                                             mainActivity.getBasketSummary();
                                         }
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         if (progressBar != null) {
                                             progressBar.setVisibility(View.VISIBLE);
                                         }
                                     }

                                     @Override
                                     public void onLoadResource(WebView view, String url) {
                                         super.onLoadResource(view, url);
                                         // onLoadResource runs for every subresource as well as
                                         // pages, and the checks below are independent, so one URL
                                         // can trigger several of them.
                                         if (url.contains(LOGIN_REQUEST)) {
                                             loginPressed = true;
                                         }
                                         if (url.contains("mobile-service?printPage")) {
                                             mainActivity.createWebPrintJob(webView);
                                         }

                                         if (url.contains(".pdf")) {
                                             mainActivity.openPDF(url);
                                         }

                                         if (url.contains("tel:")) {
                                             mainActivity.actionDial(url);
                                             // After handing a tel: or mailto: link to
                                             // MainActivity, the WebView is sent back to the home
                                             // page.
                                             mainActivity.redirect("https://app.shop.example/");
                                         }

                                         if (url.contains("mailto:")) {
                                             mainActivity.actionMail(url);
                                             mainActivity.redirect("https://app.shop.example/");
                                         }

                                         if ((url.contains("profile/initialInfo?")
                                                 || url.contains("profile/personalInfo?"))
                                                 && loginPressed) {
                                             // The flag is cleared first so that later
                                             // profile-info resources do not repeat the user
                                             // refresh.
                                             loginPressed = false;
                                             mainActivity.handleUserNetworkActivity(url);
                                             mainActivity.getCookies(url);
                                             mainActivity.getBasketSummary();
                                         }

                                         if (url.contains("addItemToOrder?")
                                                 || url.contains("removeItem?")
                                                 || url.contains("update?")
                                                 || url.toLowerCase().contains("shoppingcartactor/summary")) {

                                             // Cookies and basket are read one second after the
                                             // cart-changing request. The Handler is bound to the
                                             // looper of the calling thread.
                                             new Handler().postDelayed(() -> {
                                                 mainActivity.getCookies(url);
                                                 mainActivity.getBasketSummary();
                                             }, 1000);
                                         }

                                         // This redirects to the cart after an order is retrieved,
                                         // except for pop-ups or when this fragment already shows
                                         // the cart, which prevents a reload loop on the cart
                                         // page.
                                         if (url.contains("retrieve-order?")
                                                 && !url.contains("popUp=true")
                                                 && !urlToLoad.equals(Statics.shoppingCartURL)) {
                                             mainActivity.redirect(Statics.shoppingCartURL);
                                         }
                                     }
                                 }
        );

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> chooserCallback, FileChooserParams fileChooserParams) {
                // Keep the callback until the picker returns a result
                filePathCallback = chooserCallback;
                // Choose a file
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted; the page's fileChooserParams are not used.
                fileIntent.setType("*/*");
                startActivityForResult(fileIntent, REQUEST_SELECT_FILE);
                // Returning true means the callback will be answered later from onActivityResult.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // In invoke, the third argument false means the WebView does not remember the
                // decision, so the prompt can recur.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    callback.invoke(origin, true, false);
                } else {
                    // save local copy
                    mGeolocationOrigin = origin;
                    // Both are stored so onRequestPermissionsResult can answer the prompt. A
                    // second prompt before that answer overwrites them.
                    mGeolocationCallback = callback;
                    // request permission
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION_PERMISSION);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The share bar logic runs on every progress tick, not only at completion.
                handleShareBar(newProgress);

                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }

                if (webView.getOriginalUrl() != null) {
                    // When the original URL is the home page but this fragment was opened for
                    // another URL, the home page is handed to MainActivity.redirect instead of
                    // staying here.
                    if (webView.getOriginalUrl().equalsIgnoreCase("https://app.shop.example/") && !webView.getOriginalUrl().equalsIgnoreCase(urlToLoad)) {
                        mainActivity.redirect("https://app.shop.example/");
                    }
                }
            }
        });

        // Loading happens last, so both clients are installed before the first request.
        checkConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the bottom-navigation highlight, choosing item 0 if a product page has been
        // seen.
        handleNavigation(homePageProduct);
    }

    private void checkConnection() {

        //checks to see if the user is connected to a network
        ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            //check to see which ULR to load
            if (!TextUtils.isEmpty(urlToLoad)) {
                // A URL takes precedence over rich content. If both are empty, nothing is loaded
                // and no dialog is shown.
                webView.loadUrl(urlToLoad);
            } else if (!TextUtils.isEmpty(richPageContent)) {
                // With a null base URL, relative links in the HTML have no origin to resolve
                // against.
                webView.loadDataWithBaseURL(null, richPageContent, "text/html", "UTF-8", null);
            }

        } else {
            showPopUpWindow();
        }

    }

    private void goToPermissionSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        // The result is ignored, because onActivityResult only acts on REQUEST_SELECT_FILE.
        startActivityForResult(i, 1); //1 is just a number to identify the request
    }

    /**
     * Show share bar when page has to do with a product.
     */
    private void handleShareBar(int newProgress) {
        //show the buttons of the collapsing toolbar when a product page is loading
        if (webView.getUrl() != null && webView.getUrl().contains("/product/")) {
            // For example, at progress 40 on a product URL, itemPage is set and then cleared. At
            // 100 it is set again before the check, so the share bar stays shown, while a
            // non-product page at 100 hides it.
            homePageProduct = true;
            handleNavigation(homePageProduct);
            mainActivity.showShareBar();
            itemPage = true;
        }
        if (newProgress < 100) {
            itemPage = false;
        }
        //when page gets loaded
        if (newProgress == 100) {
            if (itemPage) {
                mainActivity.showShareBar();
            } else {
                mainActivity.hideShareBar();
            }
        }
    }

    private void showPopUpWindow() {

        //create a popup window if no connection can be established
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setMessage(requireContext().getResources().getString(R.string.bad_network));
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(requireContext().getResources().getString(R.string.retry),
                        (dialog, id) -> {
                            // Try again
                            dialog.cancel();
                            // Retry runs the check again and can open another dialog if still
                            // offline.
                            checkConnection();
                        })
                .setNegativeButton(requireContext().getResources().getString(R.string.cancel),
                        (dialog, id) -> {
                            // cancel the dialog box
                            dialog.cancel();
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    private void showPermissionDeniedWindow() {

        //create a popup window if permission is denied
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());

        alertDialogBuilder.setTitle(requireContext().getResources().getString(R.string.permission_denied_title));
        alertDialogBuilder.setMessage(requireContext().getResources().getString(R.string.permission_denied_message));

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(requireContext().getResources().getString(R.string.permission_denied_go_to_settings),
                        (dialog, id) -> {
                            dialog.cancel();
                            //when the user wants to go settings to change permission do so
                            goToPermissionSettings();
                        })
                .setNegativeButton(requireContext().getResources().getString(R.string.cancel),
                        (dialog, id) -> {
                            // cancel the dialog box
                            dialog.cancel();
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }


    /**
     * For share function
     *
     * @return the URL of the current page
     */
    public String getShareUrl() {
        // Returns null before any page has loaded.
        return webView.getUrl();
    }

    private void handleNavigation(boolean homePage) {
        if (homePage) {
            // Item 0 is highlighted whenever a product page has been seen; otherwise the
            // fragment's own item is highlighted.
            mainActivity.handleCheckedItem(0);
        } else {
            mainActivity.handleCheckedItem(bottom_navigation_item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, matches neither branch
            // and leaves the geolocation callback unanswered.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // call back when user allow permission
                mGeolocationCallback.invoke(mGeolocationOrigin, true, false);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // call back when user deny permission
                mGeolocationCallback.invoke(mGeolocationOrigin, false, false);
                // After denial, the page is told location is refused and the user is offered the
                // app settings screen.
                showPermissionDeniedWindow();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Check that the response is a good one
        if (requestCode == REQUEST_SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful pick is wrapped in a one-element array, and a cancel passes an
                // empty array, so each chooser request gets exactly one answer.
                Uri[] results = new Uri[]{data.getData()};
                filePathCallback.onReceiveValue(results);
            } else {
                filePathCallback.onReceiveValue(new Uri[0]);
            }

        }
    }

    /**
     * WebViewClient subclass that answers HTTP authentication requests of the shop host
     */
    private static class MyWebViewClient extends WebViewClient {

        private static final String myUsername = "USERNAME_PLACEHOLDER";
        private static final String myPassword = "PASSWORD_PLACEHOLDER";
        /**
         * Derived from the cart URL, so credentials are offered only to that host.
         */
        private static final String authHost = Uri.parse(Statics.shoppingCartURL).getHost();

        public MyWebViewClient() {
            super();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Hosts are compared case-insensitively. Any other host, or a null host, goes to the
            // default handling.
            if (host != null && authHost != null && host.equalsIgnoreCase(authHost)) {
                handler.proceed(myUsername, myPassword);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

    }

}
