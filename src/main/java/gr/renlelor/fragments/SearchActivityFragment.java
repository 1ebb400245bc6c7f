/*
 * Hosts a WebView that loads a search or category page built from the fragment arguments and
 * watches each loaded resource URL to trigger app actions. onCreateView builds searchUrl from
 * either a "search url" path or a "search_query"; the query wins when both are present.
 * onViewCreated configures the WebView and installs both clients, then checkConnection loads the
 * page or offers a retry dialog. The WebViewClient subclass drives the progress bar and sends
 * print, PDF, dial, mail, account and cart URLs to MainActivity. The chrome client feeds load
 * progress to the progress bar and to the share bar logic. Back presses step through web history
 * before the activity handles them.
 */
package gr.renlelor.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import gr.renlelor.R;
import gr.renlelor.activities.MainActivity;
import gr.renlelor.extras.Statics;
import gr.renlelor.interfaces.IOnBackPressed;

public class SearchActivityFragment extends Fragment implements IOnBackPressed {
    private Bundle bundle;
    private WebView searchWebView;
    private MainActivity mainActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    /**
     * Stays empty unless the arguments supply a path or a query, and checkConnection loads it as
     * it is.
     */
    private String searchUrl = "";
    /**
     * Records whether the last non-null page URL was a product page; handleShareBar reads it when
     * loading reaches 100.
     */
    private boolean itemPage = false;

    public SearchActivityFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_web_fragment_layout, container, false);
        searchWebView = view.findViewById(R.id.base_webView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        progressBar = view.findViewById(R.id.progress_bar);

        bundle = getArguments();

        mainActivity = (MainActivity) requireActivity();
        // Only the first "/" in the path is removed, wherever it is, e.g. "/tv/oled" becomes
        // "tv/oled" after the base URL. With neither key present, searchUrl stays empty.
        if (bundle != null && bundle.getString("search url") != null) {
            searchUrl = "https://app.store.example/" + bundle.getString("search url").replaceFirst("/", "");
        }
        if (bundle != null && bundle.getString("search_query") != null) {
            // Checked after the path key, so a query replaces any path URL. Uri.encode
            // percent-encodes the text, so "oled tv" becomes "oled%20tv".
            searchUrl = "https://app.store.example/search?query=" + Uri.encode(bundle.getString("search_query"));
        }
        // Pull to refresh reloads the current page, which may no longer be searchUrl.
        swipeRefreshLayout.setOnRefreshListener(() -> searchWebView.reload());

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These settings are applied before checkConnection makes the first load, so the first
        // page already gets them.
        searchWebView.getSettings().setJavaScriptEnabled(true);
        searchWebView.getSettings().setAppCacheEnabled(false);
        searchWebView.getSettings().setDomStorageEnabled(true);
        searchWebView.getSettings().setGeolocationEnabled(true);

        // An anonymous subclass of MyWebViewClient adds the page callbacks and keeps its HTTP auth
        // handling.
        searchWebView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The end of any page load stops the pull-to-refresh spinner; nothing else in this
                // fragment stops it.
                swipeRefreshLayout.setRefreshing(false);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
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
                // onLoadResource fires for every resource request, not only for pages. Each check
                // below is a substring match on that URL, so one URL can trigger several actions.
                super.onLoadResource(view, url);

                if (url.contains("mobile-service?printPage")) {
                    mainActivity.createWebPrintJob(searchWebView);
                }
                if (url.contains(".pdf")) {
                    mainActivity.openPDF(url);
                }
                // Dial and mail links are handed off, and then the activity redirects to the
                // shop's home page.
                if (url.contains("tel:")) {
                    mainActivity.actionDial(url);
                    mainActivity.redirect("https://app.shop.example/");
                }
                if (url.contains("mailto:")) {
                    mainActivity.actionMail(url);
                    mainActivity.redirect("https://app.shop.example/");
                }
                if (url.contains("/personalInfo?")) {
                    mainActivity.handleUserNetworkActivity(url);
                    mainActivity.getCookies(url);
                    mainActivity.getBasketSummary();
                }

                // Watch for net activities that modify the cart.
                if (url.contains("addItemToOrder?") || url.contains("removeItem?") || url.contains("update?")) {
                    // The cookies and basket summary are read again one second after the cart
                    // request is seen, not at the moment it starts.
                    new Handler().postDelayed(() -> {
                        mainActivity.getCookies(url);
                        mainActivity.getBasketSummary();
                    }, 1000);
                }
                // An order retrieval outside a pop-up sends the activity to the shopping cart.
                // This is skipped only when the fragment was opened with the checkout URL;
                // searchUrl is the starting URL, not the current page.
                if (url.contains("retrieve-order?") && !url.contains("popUp=true")) {
                    if (!searchUrl.equals("https://app.store.example/basket/checkout")) {
                        mainActivity.redirect(Statics.shoppingCartURL);
                    }
                }
            }
        });

        searchWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged (WebView view, int newProgress) {
                // The share bar is re-evaluated on every progress update, not only when a load
                // finishes.
                handleShareBar(newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // The connection check runs last, so both clients are in place before the first load.
        checkConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleNavigation();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller that the press was handled inside the WebView. false
        // means there is no history, so the caller handles it.
        if (searchWebView.canGoBack()) {
            searchWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * A static nested class, so it holds no reference to the fragment or its views.
     */
    private static class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials go only to the host of the search pages. Other hosts get WebViewClient's
            // default handling.
            if ("app.store.example".equalsIgnoreCase(host)) {
                handler.proceed("<USERNAME>", "<PASSWORD>");
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    }

    private void checkConnection() {
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            searchWebView.loadUrl(searchUrl);
        } else {
            showPopUpWindow();
        }
    }

    /**
     * Retry closes the dialog and checks again, which opens a new dialog if the device is still
     * offline. Cancel only closes it and loads nothing.
     */
    private void showPopUpWindow() {
        // Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(requireContext().getResources().getString(R.string.bad_network));
        builder.setCancelable(true);
        builder.setPositiveButton(
                requireContext().getResources().getString(R.string.retry),
                (dialog, which) -> {
                    dialog.cancel();
                    checkConnection();
                });

        builder.setNegativeButton(
                requireContext().getResources().getString(R.string.cancel),
                (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A URL containing "/product/" shows the share bar right away, even mid-load, while any other
     * URL only clears the flag. At progress 100 the flag decides between showing and hiding, so
     * other pages hide the bar only once they have loaded. A null URL keeps the flag from the
     * previous call.
     */
    private void handleShareBar( int progress ) {
        String webPageURL = searchWebView.getUrl();
        if (webPageURL != null) {
            if (webPageURL.contains("/product/")) {
                mainActivity.showShareBar();
                itemPage = true;
            } else {
                itemPage = false;
            }
        }

        if (progress == 100) {
            if (itemPage) {
                mainActivity.showShareBar();
            } else {
                mainActivity.hideShareBar();
            }
        }
    }

    /**
     * Returns the page currently shown, which can differ from searchUrl. WebView.getUrl returns
     * null before any page has loaded.
     */
    public String getShareUrl() {
        return searchWebView.getUrl();
    }

    private void handleNavigation() {
        mainActivity.handleCheckedItem(0);
    }
}
