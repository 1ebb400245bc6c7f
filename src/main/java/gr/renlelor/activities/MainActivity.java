/*
 * Runs the app's shell screen: a toolbar with search and a navigation drawer above one fragment
 * container, with a bottom navigation bar below it. Bottom-tab taps, drawer tiles built from JSON
 * assets, server-side search redirects and public methods such as redirect, searchAction and the
 * category openers all end in a FragmentTransaction on the container. Each transaction either
 * pushes onto the back stack or clears the stack first. The fields fragmentManager,
 * fragmentTransaction, fragment and bundle are shared by all these paths rather than kept per
 * call. Login state lives in AuthContainer and in shared preferences. handleUserNetworkActivity
 * picks up a changed session cookie and loads the profile, and the drawer is rebuilt from that
 * state every time it opens.
 */
package gr.renlelor.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.pushio.manager.PushIOManager;

import gr.renlelor.R;
import gr.renlelor.extras.Statics;
import gr.renlelor.extras.SuggestionsProvider;
import gr.renlelor.fragments.BaseWebFragment;
import gr.renlelor.fragments.FirstLayerCategoriesFragment;
import gr.renlelor.fragments.NotificationsFragment;
import gr.renlelor.fragments.SearchActivityFragment;
import gr.renlelor.fragments.SecondLayerCategoriesFragment;
import gr.renlelor.fragments.SettingsFragment;
import gr.renlelor.fragments.ThirdLayerCategoriesFragment;
import gr.renlelor.interfaces.IOnBackPressed;
import gr.renlelor.model.AuthContainer;
import gr.renlelor.model.BasketTotalResponse;
import gr.renlelor.model.LogoutResponse;
import gr.renlelor.model.MediaMenuResponse;
import gr.renlelor.model.SearchRedirection;
import gr.renlelor.model.ShoppingCategory;
import gr.renlelor.model.UserProfileResponse;
import gr.renlelor.network.ApiEndpointInterface;
import gr.renlelor.network.CallbackResponse;
import gr.renlelor.network.CallbackResponseInterface;
import gr.renlelor.network.RetrofitClientInstance;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private NavigationView navigationView;
    private SharedPreferences sharedPreferences;
    private SearchView searchView;
    private SearchManager searchManager;
    private SearchRecentSuggestions suggestions;
    private ImageView searchButton;
    private DrawerLayout drawerLayout;
    private FragmentManager fragmentManager;
    /**
     * Shared by every navigation path. Each path begins a fresh transaction from the current
     * manager and commits it, so whatever a previous path left here is simply overwritten.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * The last fragment this activity put in the container. Back, share, goBack and the
     * notifications tile first set it to the fragment the container shows, which differs after a
     * back press has popped a screen.
     */
    private Fragment fragment = null;
    /**
     * One Bundle reused by every bottom-tab switch. Each tab puts its keys into this same object
     * and hands it to the new fragment as arguments, so keys written by earlier tabs, such as url
     * or categories, are still present in later fragments' arguments.
     */
    private Bundle bundle = new Bundle();
    private BottomNavigationView bottomNavigationView;
    private BottomNavigationMenuView bottomNavigationMenuView;
    /**
     * The cart entry of the bottom bar. setupViews takes it as child 2 of the menu view and adds
     * the badge to it, and setupBadges toggles that badge and writes the count into badgeTextView.
     */
    private BottomNavigationItemView cartItemView;
    private View badge;
    private TextView badgeTextView;
    private View header;
    /**
     * Set only when displayOnlineMenu looks it up in the drawer header, and hidden again by the
     * logout action.
     */
    TextView userLabel;
    private ConstraintLayout userLabelLayout;
    private ApiEndpointInterface apiEndpointInterface;
    /**
     * Cookie string last stored by getCookies for some URL. getBasketSummary sends it unchanged,
     * so it stays null until getCookies has run at least once.
     */
    private String cookies;
    private LinearLayout share_bar;
    private ImageButton share_button;
    private ImageButton share_back_button;

    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * True while the toolbar icon shows the arrow. hamburgerToArrowAnimation updates it, and the
     * focus listener passes its negation to flip the icon.
     */
    boolean isHomeAsUp = false;

    /**
     * Static, so categories fetched once stay cached for the whole process across instances of
     * this activity. The categories tab goes to the network only while this is null or empty.
     */
    private static ArrayList<ShoppingCategory> shoppingCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The same preferences file that handleUserNetworkActivity and the logout action use to
        // read and write the session token under the key "token".
        sharedPreferences = getSharedPreferences("Media Markt Prefs", MODE_PRIVATE);
        // Registers with the push service and turns on in-app message fetching and message-center
        // badging. The notifications tile later reads its unread count from this badge count.
        PushIOManager.getInstance(getApplicationContext()).registerApp();
        PushIOManager.getInstance(getApplicationContext()).setInAppFetchEnabled(true);
        PushIOManager.getInstance(getApplicationContext()).setMessageCenterBadgingEnabled(true);
        PushIOManager.getInstance(getApplicationContext()).setDefaultSmallIcon(R.drawable.ic_notification_icon);
        PushIOManager.getInstance(getApplicationContext()).setDefaultLargeIcon(R.drawable.renlelor_icon);

        // Covers only a user already in AuthContainer when the activity is created; a user loaded
        // afterwards is registered in getUserProfile's success callback.
        if (AuthContainer.getUser() != null && !TextUtils.isEmpty(AuthContainer.getUser().getEmail())) {
            //Register the signed-in user's e-mail with the push service
            PushIOManager.getInstance(getApplicationContext()).registerUserId(AuthContainer.getUser().getEmail());
        }

        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that a later getIntent returns this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Passing false only fills the box without submitting, so the query is not sent a
            // second time; search runs it directly on the next line.
            searchView.setQuery(query, false);
            search(query);
        }
    }

    /**
     * Wires every view once, called from onCreate. The bottom bar's listener must be attached
     * before setSelectedItemId selects home, because that selection is what runs navListener and
     * puts the first page into the container.
     */
    private void setupViews() {

        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // Reaches into the bottom bar's own view tree: child 0 is its menu view, and that view's
        // child 2 is the third menu item. The badge therefore attaches to whatever item sits in
        // the third position.
        bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        cartItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);
        // The menu view is passed only to give the inflated view layout params; with attachToRoot
        // false it is added to the cart item itself on the next lines.
        badge = LayoutInflater.from(this).inflate(R.layout.cart_badge, bottomNavigationMenuView, false);
        badgeTextView = badge.findViewById(R.id.count_badge);
        cartItemView.addView(badge);

        mToolbar = findViewById(R.id.main_toolbar);

        drawerLayout = findViewById(R.id.drawer_layout_menu);
        // The toggle listens to the drawer so the hamburger icon follows drags. syncState then
        // draws the icon that matches the drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this,
                drawerLayout, mToolbar, R.string.open_drawer,
                R.string.close_drawer);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        actionBarDrawerToggle.syncState();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The menu is rebuilt on every open, so it reflects any login or logout since the
                // last open and the current unread notification count.
                checkUserStatus();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int state) {
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }
        });

        searchView = findViewById(R.id.searchBar);
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchButton = findViewById(R.id.search_image_button);
        searchButton.setClickable(true);
        searchButton.setFocusable(true);
        searchButton.setOnClickListener(v -> {
            // The authority and mode are the suggestions provider's own, as saving and showing
            // recent queries need. The current text is searched as is, even when empty.
            suggestions = new SearchRecentSuggestions(MainActivity.this,
                    SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE);
            suggestions.saveRecentQuery(searchView.getQuery().toString(), null);
            search(searchView.getQuery().toString());
        });

        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        // The anchor is looked up by the id the text view reports. If no such view exists, no
        // listener is added and the drop-down keeps its default width.
        View dropDownAnchor = searchView.findViewById(searchTextView.getDropDownAnchor());
        if (dropDownAnchor != null) {
            // Stretch the suggestions drop-down to the full screen width
            dropDownAnchor.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                searchTextView.setDropDownWidth(screenWidth);
            });
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(navListener);

//        Opens MainPage when application is opened
        bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_home);

        // Links the view to this activity's searchable configuration, which supplies the
        // recent-query suggestions saved through the suggestions provider.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Shows the refine button on each suggestion, which copies a past query into the box for
        // editing instead of running it.
        searchView.setQueryRefinementEnabled(true);

        // Every focus change, whether gained or lost, flips the icon after 100 ms by passing the
        // negation of the current state. Gaining focus thus turns the hamburger into the arrow,
        // and the next loss of focus turns it back.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) ->
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(() -> hamburgerToArrowAnimation(!isHomeAsUp));
                    }
                }, 100));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Saves the query to recent suggestions, then drops focus, which through the focus
                // listener animates the arrow back into the hamburger, and only then searches.
                suggestions = new SearchRecentSuggestions(MainActivity.this,
                        SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE);
                suggestions.saveRecentQuery(query, null);
                searchView.clearFocus();
                search(searchView.getQuery().toString());
                // Returning true marks the submit as handled, so the SearchView does not also
                // launch its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves suggestion filtering to the SearchView's default
                // handling.
                return false;
            }
        });
        share_bar = findViewById(R.id.share_bar);
        share_button = findViewById(R.id.share_button);
        share_back_button = findViewById(R.id.back_button);

        // Both share-bar buttons act on whichever fragment the container shows at the moment of
        // the tap, not on the one the fragment field last pointed at.
        share_button.setOnClickListener(view -> share(getUrltoShare()));
        share_back_button.setOnClickListener(view -> goBack());
    }

    /**
     * Both branches clear the menu first, so that a rebuild does not append a second copy of every
     * section. navigationView is null before the first open, because only the two display methods
     * look it up.
     */
    private void checkUserStatus() {
        if (AuthContainer.isLoggedIn()) {
            if (navigationView != null && navigationView.getMenu() != null) {
                navigationView.getMenu().clear();
            }
            this.displayOnlineMenu();
        } else {
            if (navigationView != null && navigationView.getMenu() != null) {
                navigationView.getMenu().clear();
            }
            this.displayOfflineMenu();
        }
    }

    /**
     * Builds the signed-out drawer from the more_info_menu-normal.json asset. Each menuSections
     * entry becomes a submenu titled by its name, and each of its menuTiles becomes an item whose
     * icon is picked by tile name and whose click action getListener picks by tile type. A tile's
     * url is appended to the site root, so the asset holds relative paths. A JSONException ends
     * the build, and the items added before it stay in the menu.
     */
    private void displayOfflineMenu() {
        SubMenu sectionSubMenu;
        MenuItem tileMenuItem;
        JSONObject menuObject;
        JSONArray sectionsArray, tilesArray;
        JSONObject sectionObject;
        int badgesCount;

        try {
            menuObject = new JSONObject(loadMenuFromJson("more_info_menu-normal.json"));
            navigationView = findViewById(R.id.nav_view);

            Menu navigationViewMenu = navigationView.getMenu();
            header = navigationView.getHeaderView(0);
            userLabelLayout = header.findViewById(R.id.user_label_layout);
            // The signed-out drawer hides the whole user-name block of the header.
            userLabelLayout.setVisibility(View.GONE);

            sectionsArray = menuObject.getJSONArray("menuSections");
            for (int i = 0; i < sectionsArray.length(); i++) {
                sectionObject = sectionsArray.getJSONObject(i);
                tilesArray = sectionObject.getJSONArray("menuTiles");
                sectionSubMenu = navigationViewMenu.addSubMenu(sectionObject.getString("name"));
                for (int x = 0; x < tilesArray.length(); x++) {
                    JSONObject tileObject = tilesArray.getJSONObject(x);

                    if (tileObject.getString("type").equalsIgnoreCase("notifications")) {
                        badgesCount = PushIOManager.getInstance(getApplicationContext()).getBadgeCount();

                        try {
                            // The notifications tile shows the unread count in parentheses; for
                            // example, a tile named Notifications with 3 unread becomes
                            // "Notifications (3)", while a count of 0 leaves the plain name. A
                            // JSONException on this tile is caught here, so the loop goes on to
                            // the remaining tiles.
                            tileMenuItem = sectionSubMenu.add(badgesCount > 0 ? String.format("%s (%s)", tileObject.getString("name"), badgesCount) : tileObject.getString("name"));
                            tileMenuItem.setIcon(Statics.getIcon(tileObject.getString("name")));
                            tileMenuItem.setOnMenuItemClickListener(getListener(
                                    tileObject.getString("type"),
                                    "https://app.shop.example/" + tileObject.getString("url")
                            ));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        tileMenuItem = sectionSubMenu.add(tileObject.getString("name"));
                        tileMenuItem.setIcon(Statics.getIcon(tileObject.getString("name")));
                        tileMenuItem.setOnMenuItemClickListener(getListener(
                                tileObject.getString("type"),
                                "https://app.shop.example/" + tileObject.getString("url")
                        ));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the signed-in drawer in the same way as displayOfflineMenu, but from
     * more_info_menu-login.json. It also shows the user's first and last name in the header, which
     * requires AuthContainer.getUser() to be non-null, because the names are read from it without
     * a check. Two tile types get special handling: the club settings tile is added only for club
     * members, and the club card tile is pointed elsewhere for non-members.
     */
    private void displayOnlineMenu() {
        SubMenu sectionSubMenu;
        MenuItem tileMenuItem;
        JSONObject menuObject;
        JSONArray sectionsArray, tilesArray;
        JSONObject sectionObject;
        int badgesCount;

        try {
            menuObject = new JSONObject(loadMenuFromJson("more_info_menu-login.json"));
            navigationView = findViewById(R.id.nav_view);

            Menu menu = navigationView.getMenu();
            header = navigationView.getHeaderView(0);
            userLabelLayout = header.findViewById(R.id.user_label_layout);

            userLabel = header.findViewById(R.id.user_label);
            // The user_label string resource receives the first name and the last name as its two
            // format arguments.
            userLabel.setText(getResources().getString(R.string.user_label,
                    AuthContainer.getUser().getFirstName(),
                    AuthContainer.getUser().getLastName()));

            userLabel.setVisibility(View.VISIBLE);
            userLabelLayout.setVisibility(View.VISIBLE);

            sectionsArray = menuObject.getJSONArray("menuSections");
            for (int i = 0; i < sectionsArray.length(); i++) {
                sectionObject = sectionsArray.getJSONObject(i);
                tilesArray = sectionObject.getJSONArray("menuTiles");
                sectionSubMenu = menu.addSubMenu(sectionObject.getString("name"));
                for (int x = 0; x < tilesArray.length(); x++) {
                    JSONObject tileObject = tilesArray.getJSONObject(x);

                    // Carries the same unread-count naming and per-tile error handling as the
                    // signed-out drawer.
                    if (tileObject.getString("type").equalsIgnoreCase("notifications")) {
                        badgesCount = PushIOManager.getInstance(getApplicationContext()).getBadgeCount();

                        try {
                            tileMenuItem = sectionSubMenu.add(badgesCount > 0 ? String.format("%s (%s)", tileObject.getString("name"), badgesCount) : tileObject.getString("name"));
                            tileMenuItem.setIcon(Statics.getIcon(tileObject.getString("name")));
                            tileMenuItem.setOnMenuItemClickListener(getListener(
                                    tileObject.getString("type"),
                                    "https://app.shop.example/" + tileObject.getString("url")
                            ));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (tileObject.getString("type") != null &&
                            tileObject.getString("type").equalsIgnoreCase("media_club_settings")) {
                        // Club settings are shown to club members only
                        if (AuthContainer.getUser() != null && AuthContainer.getUser().isClubMember()) {
                            tileMenuItem = sectionSubMenu.add(tileObject.getString("name"));
                            tileMenuItem.setIcon(Statics.getIcon(tileObject.getString("name")));
                            tileMenuItem.setOnMenuItemClickListener(getListener(
                                    tileObject.getString("type"),
                                    "https://app.shop.example/" + tileObject.getString("url")
                            ));
                        }

                    } else {
                        // For a signed-in user who is not a club member, the club card tile keeps
                        // its name and icon but opens the club account page instead of its own
                        // url. When AuthContainer has no user, the tile keeps its own url.
                        String finalUrl = tileObject.getString("url");
                        if (tileObject.getString("type") != null &&
                                tileObject.getString("type").equalsIgnoreCase("media_club_my_card") &&
                                AuthContainer.getUser() != null && !AuthContainer.getUser().isClubMember()) {
                            finalUrl = "my-account/account-mmclub";
                        }
                        tileMenuItem = sectionSubMenu.add(tileObject.getString("name"));
                        tileMenuItem.setIcon(Statics.getIcon(tileObject.getString("name")));
                        tileMenuItem.setOnMenuItemClickListener(getListener(
                                tileObject.getString("type"),
                                "https://app.shop.example/" + finalUrl
                        ));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Gives the drawer toggle the first chance at the home button; it returns true once it has
        // opened or closed the drawer.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Animates the toolbar icon by feeding slide offsets into the drawer toggle as if the drawer
     * were being dragged: 0 to 1 turns the hamburger into the arrow, and 1 to 0 turns it back. The
     * animation runs only when the requested state differs from the field, and the field is
     * updated at once, so a repeated call during the 400 ms delay and 250 ms run does not start a
     * second animation.
     */
    protected void hamburgerToArrowAnimation(boolean isHomeAsUp) {
        if (this.isHomeAsUp != isHomeAsUp) {
            this.isHomeAsUp = isHomeAsUp;
            ValueAnimator anim;
            if (isHomeAsUp) {
                anim = ValueAnimator.ofFloat(0, 1);
            } else {
                anim = ValueAnimator.ofFloat(1, 0);
            }
            anim.addUpdateListener(valueAnimator -> {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                actionBarDrawerToggle.onDrawerSlide(drawerLayout, slideOffset);
            });

            anim.setInterpolator(new FastOutLinearInInterpolator());
            anim.setDuration(250);
            anim.setStartDelay(400);
            anim.start();
        }

        // Installed again on every call, even when no animation runs. The lambda captures the
        // parameter isHomeAsUp, not the field, so its branch follows the value passed on the most
        // recent call. An open drawer is closed; in the arrow state, clearing search focus flips
        // the icon back; otherwise the drawer opens.
        mToolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (isHomeAsUp) {
                searchView.clearFocus();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * Asks the server where a query should lead, then opens the search screen on any successful
     * reply. A non-empty redirect url is passed under "search url", an empty one passes the raw
     * text under "search_query", and a missing body or url opens the screen with an empty bundle.
     * On failure no screen opens.
     */
    private void search(String query) {
        Bundle searchBundle = new Bundle();

        apiEndpointInterface = RetrofitClientInstance.getRetrofitInstance().create(ApiEndpointInterface.class);
        apiEndpointInterface.searchRedirect(query).enqueue(new CallbackResponse<>(
                new CallbackResponseInterface<SearchRedirection>() {
                    @Override
                    public void onSuccess(Response<SearchRedirection> response) {
                        if (response.body() != null && response.body().getRedirectUrl() != null) {
                            String redirectUrl = response.body().getRedirectUrl();
                            if (redirectUrl.equals("")) {
                                searchBundle.putString("search_query", query);
                            } else {
                                searchBundle.putString("search url", redirectUrl);
                            }
                        }

                        searchAction(searchBundle);
                    }

                    @Override
                    public void onFailure(Response<SearchRedirection> response) {
                        try {
                            // The error body is read as JSON holding error.message. Anything else,
                            // including a null error body or one that is not JSON, lands in the
                            // catch, which toasts the exception's own message.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(MainActivity.this, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The checks run in order. An open drawer is closed first. Next the shown fragment may
        // consume the press through IOnBackPressed. The default back then runs when the home tab
        // is selected or a back-stack entry exists; on home with an empty stack, this leaves the
        // activity. Otherwise, on another tab with nothing to pop, the home tab is selected
        // instead of leaving.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (fragment instanceof IOnBackPressed
                && ((IOnBackPressed) fragment).onBackPressed()) {
            // The current fragment has handled the back press itself
        } else if (bottomNavigationView.getSelectedItemId() == R.id.bottom_navigation_home
                || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_home);
        }
    }

    /**
     * Pushes a new search screen onto the back stack with the given arguments. The four animations
     * are enter, exit, pop-enter and pop-exit, so back slides it out the opposite way.
     */
    public void searchAction(Bundle data) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        fragment = new SearchActivityFragment();
        fragment.setArguments(data);
        fragmentTransaction.setCustomAnimations(R.anim.enter_right_to_left, R.anim.exit_right_to_left, R.anim.enter_left_to_right, R.anim.exit_left_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Writes the categories tab id into the caller's bundle under bottom_navigation_item before
     * pushing the screen, so the caller's Bundle is changed in place.
     */
    public void openSecondLayerCategories(Bundle data) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        data.putInt("bottom_navigation_item", R.id.bottom_navigation_categories);

        fragment = new SecondLayerCategoriesFragment();
        fragment.setArguments(data);
        fragmentTransaction.setCustomAnimations(R.anim.enter_right_to_left, R.anim.exit_right_to_left, R.anim.enter_left_to_right, R.anim.exit_left_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Works like openSecondLayerCategories, one category level deeper, and also writes the tab id
     * into the caller's bundle.
     */
    public void openThirdLayerCategories(Bundle data) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        data.putInt("bottom_navigation_item", R.id.bottom_navigation_categories);

        fragment = new ThirdLayerCategoriesFragment();
        fragment.setArguments(data);
        fragmentTransaction.setCustomAnimations(R.anim.enter_right_to_left, R.anim.exit_right_to_left, R.anim.enter_left_to_right, R.anim.exit_left_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Pushes a web screen with the caller's arguments unchanged; unlike the category openers, it
     * adds no bottom_navigation_item.
     */
    public void openNotificationRichContent(Bundle data) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        fragment = new BaseWebFragment();
        fragment.setArguments(data);
        fragmentTransaction.setCustomAnimations(R.anim.enter_right_to_left, R.anim.exit_right_to_left, R.anim.enter_left_to_right, R.anim.exit_left_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Compares the cookie string that the WebView cookie store holds for url with the token saved
     * earlier, whose default is the empty string. With no user loaded, it always stores the fresh
     * cookie and fetches the profile. With a user loaded, it does so only when the cookie differs
     * from the saved token, ignoring case.
     */
    public void handleUserNetworkActivity(String url) {
        String freshToken = CookieManager.getInstance().getCookie(url);
        String existingToken = sharedPreferences.getString("token", "");

        if (AuthContainer.getUser() == null) {

            // The token goes both into preferences, read back by the next comparison and by
            // logout, and into AuthContainer. apply writes to disk in the background.
            SharedPreferences.Editor tokenEditor = getApplicationContext().getSharedPreferences("Media Markt Prefs", Activity.MODE_PRIVATE).edit();
            tokenEditor.remove("token");
            tokenEditor.putString("token", freshToken);
            tokenEditor.apply();

            AuthContainer.setAccessToken(freshToken);
            // The profile request gets the fresh value directly, so it does not depend on the
            // preference write having finished.
            this.getUserProfile(freshToken);

        } else if (!existingToken.equalsIgnoreCase(freshToken)) {

            //invalidate old token and save new one
            SharedPreferences.Editor tokenEditor = getApplicationContext().getSharedPreferences("Media Markt Prefs", Activity.MODE_PRIVATE).edit();
            tokenEditor.remove("token");
            tokenEditor.putString("token", freshToken);
            tokenEditor.apply();

            AuthContainer.setAccessToken(freshToken);
            this.getUserProfile(freshToken);
        }
    }

    /**
     * Opens url in a web screen whose bottom item comes from Statics.getBottomID. The exact site
     * root, compared ignoring case, first clears the whole back stack and then replaces without
     * adding an entry, so back from home cannot return to older pages. Any other url is pushed
     * onto the stack.
     */
    public void redirect(String url) {
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putInt("bottom_navigation_item", Statics.getBottomID(url));
        fragmentManager = getSupportFragmentManager();

        if (url.equalsIgnoreCase("https://app.shop.example/")) {
            // This pop is asynchronous but queued on the same manager ahead of the transaction
            // committed below, so it runs first.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentTransaction = fragmentManager.beginTransaction();

            fragment = new BaseWebFragment();
            fragment.setArguments(data);
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new BaseWebFragment();
            fragment.setArguments(data);
            fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the URI's number filled in but does not place the call;
     * the dialer reads the number from a tel: URI.
     */
    public void actionDial(String url) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * ACTION_VIEW lets whichever app handles the URI's scheme open it, for example a mail app for
     * a mailto: link.
     */
    public void actionMail(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The PDF url goes to the system with ACTION_VIEW, so an outside app opens it instead of this
     * activity's web screens.
     */
    public void openPDF(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Sends the WebView's content to the system print dialog as a job named after the app name
     * followed by " Document", with default print attributes.
     */
    public void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Loads the profile with the token sent as a Cookie header. A reply with a body makes that
     * profile the current user, registers its email with the push service and enables the message
     * center if it is off. A reply without a body clears the user. On failure AuthContainer is
     * left unchanged and the server's message is toasted.
     */
    private void getUserProfile(String token) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", token);

        apiEndpointInterface = RetrofitClientInstance.getRetrofitInstance().create(ApiEndpointInterface.class);
        apiEndpointInterface.getUserProfile(headers).enqueue(new CallbackResponse<>(new CallbackResponseInterface<UserProfileResponse>() {
            @Override
            public void onSuccess(Response<UserProfileResponse> response) {
                if (response.body() != null) {
                    AuthContainer.setUser(response.body().getUserProfile());
                    PushIOManager.getInstance(getApplicationContext()).registerUserId(AuthContainer.getUser().getEmail());
                    if (!PushIOManager.getInstance(getApplicationContext()).isMessageCenterEnabled()) {
                        PushIOManager.getInstance(getApplicationContext()).setMessageCenterEnabled(true);
                    }
                } else {
                    AuthContainer.setUser(null);
                }
            }

            @Override
            public void onFailure(Response<UserProfileResponse> response) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    Toast.makeText(MainActivity.this, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

    /**
     * Reads a whole asset into a UTF-8 string with one read into a buffer sized by available().
     * Any IOException, such as a missing asset file, makes it return null.
     */
    private String loadMenuFromJson(String filename) {

        String json = null;
        try {
            InputStream inputStream = getAssets().open(filename);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Builds all five click actions and returns the one whose key matches type exactly,
     * case-sensitive. Any other type, the club tiles included, opens url in a pushed web screen.
     * Each action closes the drawer and returns false, and per the menu API false lets the menu's
     * normal click handling continue.
     */
    private MenuItem.OnMenuItemClickListener getListener(String type, String url) {
        MenuItem.OnMenuItemClickListener openNotifications = item -> {

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // Prefers any NotificationsFragment the manager already holds, even one that is not
            // the container's current child, and only shows it, which keeps its state. Otherwise
            // it pushes a new one.
            fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            for (Fragment visibleFragment : fragmentManager.getFragments()) {
                if (visibleFragment instanceof NotificationsFragment) {
                    fragment = visibleFragment;
                    break;
                }
            }

            if (fragment instanceof NotificationsFragment) {
                fragmentTransaction.show(fragment);
                fragmentTransaction.commit();
            } else {
                fragment = new NotificationsFragment();
                fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
                fragmentTransaction.commit();
            }
            drawerLayout.closeDrawer(Gravity.START);
            return false;
        };

        MenuItem.OnMenuItemClickListener settings = item -> {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new SettingsFragment();
            fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
            fragmentTransaction.commit();
            drawerLayout.closeDrawer(Gravity.START);
            return false;
        };

        MenuItem.OnMenuItemClickListener openMainPage = item -> {
            Bundle data = new Bundle();
            data.putString("url", url);

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            fragment = new BaseWebFragment();
            fragment.setArguments(data);

            // The immediate pop empties the stack before this transaction commits, so the page
            // replaces the container with no stack entry. It uses the tag homePage, as the home
            // tab does. Selecting the home tab afterwards runs navListener's home branch, which
            // commits its own web screen for the site root.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentTransaction.replace(R.id.fragment_container, fragment, "homePage");
            fragmentTransaction.commit();

            bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_home);
            drawerLayout.closeDrawer(Gravity.START);
            return false;
        };

        MenuItem.OnMenuItemClickListener openUrl = item -> {
            Bundle data = new Bundle();
            data.putString("url", url);

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            fragment = new BaseWebFragment();
            fragment.setArguments(data);
            fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
            fragmentTransaction.commit();
            drawerLayout.closeDrawer(Gravity.START);
            return false;
        };

        // Sends the saved token to the logout endpoint and closes the drawer at once without
        // waiting for the reply. On success it unregisters the push user id and clears the user
        // and the token in both AuthContainer and preferences. It then uses redirect to return to
        // the site root, which empties the back stack, and hides the header name. On failure
        // nothing is cleared and the server's message is toasted.
        MenuItem.OnMenuItemClickListener logout = item -> {
            apiEndpointInterface = RetrofitClientInstance.getRetrofitInstance().create(ApiEndpointInterface.class);
            sharedPreferences = getSharedPreferences("Media Markt Prefs", Context.MODE_PRIVATE);

            apiEndpointInterface.userLogout(sharedPreferences.getString("token", "")).enqueue(new CallbackResponse<>(
                    new CallbackResponseInterface<LogoutResponse>() {
                        @Override
                        public void onSuccess(Response<LogoutResponse> response) {
                            PushIOManager.getInstance(getApplicationContext()).unregisterUserId();
                            AuthContainer.setUser(null);
                            AuthContainer.setAccessToken("");

                            SharedPreferences.Editor tokenEditor = getSharedPreferences("Media Markt Prefs", Activity.MODE_PRIVATE).edit();
                            tokenEditor.remove("token");
                            tokenEditor.putString("token", "");
                            tokenEditor.apply();

                            redirect("https://app.shop.example/");
                            userLabel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Response<LogoutResponse> response) {
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Toast.makeText(MainActivity.this, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }));

            drawerLayout.closeDrawer(Gravity.START);
            return false;
        };

        switch (type) {
            case "notifications":
                return openNotifications;
            case "settings":
                return settings;
            case "main_page":
                return openMainPage;
            case "logout":
                return logout;
            default:
                return openUrl;
        }
    }

    /**
     * The app-details settings action reads the target app from a package: URI built from this
     * package's name.
     */
    public void showAppSettings() {
        Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        myIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(myIntent);
    }

    /**
     * Opens the system notification settings for this app, passing the package name under both
     * extra spellings and the app's uid.
     */
    public void showAppNotifications() {
        Intent notificationsIntent = new Intent();
        notificationsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // package extras for both older and newer platform versions
        notificationsIntent.putExtra("app_package", getPackageName());
        notificationsIntent.putExtra("app_uid", getApplicationInfo().uid);

        notificationsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        startActivity(notificationsIntent);
    }

    /**
     * Fetches the basket total with the cookie string stored by getCookies and shows it on the
     * cart badge. A failed call hides the badge as if the basket were empty, and a reply without a
     * body leaves the badge unchanged.
     */
    public void getBasketSummary() {
        apiEndpointInterface = RetrofitClientInstance.getRetrofitInstance().create(ApiEndpointInterface.class);
        apiEndpointInterface.getBasketTotal(cookies).enqueue(new CallbackResponse<>(new CallbackResponseInterface<BasketTotalResponse>() {
            @Override
            public void onSuccess(@NonNull Response<BasketTotalResponse> response) {
                if (response != null && response.body() != null) {
                    setupBadges(response.body().getTotalItems());
                }
            }

            @Override
            public void onFailure(@NonNull Response<BasketTotalResponse> response) {
                setupBadges(0);
            }
        }));
    }

    /**
     * Zero hides the badge. Any other value, negative included, shows it as plain text; for
     * example, 12 shows "12".
     */
    private void setupBadges(int badgeCount) {
        if (badgeCount == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badgeTextView.setText(String.valueOf(badgeCount));
        }
    }

    public void getCookies(String url) {
        cookies = CookieManager.getInstance().getCookie(url);
    }

    /**
     * The null check covers calls that arrive before setupViews has looked the bar up.
     */
    public void showShareBar() {
        if (share_bar != null) {
            share_bar.setVisibility(View.VISIBLE);
        }
    }

    public void hideShareBar() {
        if (share_bar != null && share_bar.getVisibility() == View.VISIBLE) {
            share_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Rewrites the url before sharing: every ":9999" is removed and every "appmmuat" becomes
     * "mmuat", so "appmmuat.x:9999/p" becomes "mmuat.x/p". It then sends a fixed Greek lead-in
     * line followed by the url through the system chooser titled "Share via". An empty url from
     * getUrltoShare is shared just the same.
     */
    private void share(String url) {

        if (url.contains(":9999")) {
            url = url.replace(":9999", "");
        }

        if (url.contains("appmmuat")) {
            url = url.replace("appmmuat", "mmuat");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Νομίζω θα σε ενδιέφερε το παρακάτω προϊόν:\n" + url);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Only the web screen and the search screen provide a share url; any other screen, or an empty
     * container, yields the empty string.
     */
    private String getUrltoShare() {
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseWebFragment) {
            return ((BaseWebFragment) fragment).getShareUrl();
        } else if (fragment instanceof SearchActivityFragment) {
            return ((SearchActivityFragment) fragment).getShareUrl();
        } else return "";
    }

    /**
     * Forwards the share bar's back button straight to the shown web or search screen's own
     * onBackPressed. It bypasses the activity's back handling, so it never closes the drawer or
     * switches tabs. Other screens ignore it.
     */
    private void goBack() {
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseWebFragment) {
            ((BaseWebFragment) fragment).onBackPressed();
        } else if (fragment instanceof SearchActivityFragment) {
            ((SearchActivityFragment) fragment).onBackPressed();
        }
    }

    /**
     * Every branch clears the back stack and replaces the container without adding a stack entry,
     * so each tab starts from a fresh root. The immediate pop runs before commit, so it cannot
     * remove the new screen.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            item -> {
                // By using switch we can easily get
                // the selected fragment by using there id.
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                switch (item.getItemId()) {

                    case R.id.bottom_navigation_categories:
                        // Use the cached categories, otherwise load them first
                        if (shoppingCategories != null && !shoppingCategories.isEmpty()) {
                            fragment = new FirstLayerCategoriesFragment();
                            bundle.putParcelableArrayList("categories", shoppingCategories);
                            bundle.putInt("bottom_navigation_item", R.id.bottom_navigation_categories);
                            fragment.setArguments(bundle);
                            fragmentTransaction.setCustomAnimations(0,0,0, R.anim.enter_right_to_left);
                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fragmentTransaction.commit();
                        } else {
                            // The screen is put in place only in the network callback, with a
                            // transaction of its own, as another tab may have committed the one
                            // begun at the tap. If the body or its response is null, the old
                            // screen stays.
                            apiEndpointInterface = RetrofitClientInstance.getRetrofitInstance().create(ApiEndpointInterface.class);
                            apiEndpointInterface.getCategories().enqueue(new CallbackResponse<>(new CallbackResponseInterface<MediaMenuResponse>() {
                                @Override
                                public void onSuccess(Response<MediaMenuResponse> response) {
                                    if (response.body() != null && response.body().getResponse() != null) {
                                        // Stored in the static cache, so the next tap on this tab
                                        // takes the branch that needs no request.
                                        MainActivity.shoppingCategories = response.body().getResponse().getCategories();
                                        bundle.putParcelableArrayList("categories", shoppingCategories);
                                        bundle.putInt("bottom_navigation_item", R.id.bottom_navigation_categories);
                                        fragment = new FirstLayerCategoriesFragment();
                                        fragment.setArguments(bundle);
                                        fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(0,0,0, R.anim.enter_right_to_left);
                                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        fragmentTransaction.commit();
                                    }
                                }

                                @Override
                                public void onFailure(Response<MediaMenuResponse> response) {
                                    try {
                                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                                        Toast.makeText(MainActivity.this, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));
                        }
                        break;

                    case R.id.bottom_navigation_cart:
                        // The cart tab shows the checkout web page, tagged with the cart tab id.
                        bundle.putString("url", "https://app.shop.example/basket/checkout");
                        bundle.putInt("bottom_navigation_item", R.id.bottom_navigation_cart);
                        fragment = new BaseWebFragment();
                        fragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(0,0,0, R.anim.enter_right_to_left);
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentTransaction.commit();
                        break;

                    default:
                        // The home tab loads the site root under the tag homePage, the tag
                        // openMainPage also uses, and it slides in from the left instead of the
                        // right.
                        bundle.putString("url", "https://app.shop.example/");
                        bundle.putInt("bottom_navigation_item", R.id.bottom_navigation_home);
                        fragment = new BaseWebFragment();
                        fragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.anim.enter_left_to_right, R.anim.exit_left_to_right, R.anim.exit_right_to_left, R.anim.enter_right_to_left);
                        fragmentTransaction.replace(R.id.fragment_container, fragment, "homePage");
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentTransaction.commit();
                        break;
                }
                // Mark the selected item as chosen
                return true;
            };

    /**
     * Lets a screen choose which bottom item looks selected. A non-zero menu item id makes the
     * default group checkable again and checks that item. Zero unchecks the current item and makes
     * the group uncheckable, so no item shows as selected. Setting the check state directly does
     * not call navListener, so the container is left as it is.
     */
    public void handleCheckedItem(int selectedItem) {
        if (selectedItem != 0) {
            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
            bottomNavigationView.getMenu().findItem(selectedItem).setChecked(true);
        } else {
            bottomNavigationView.getMenu().findItem(bottomNavigationView.getSelectedItemId()).setChecked(false);
            bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
        }
    }
}
