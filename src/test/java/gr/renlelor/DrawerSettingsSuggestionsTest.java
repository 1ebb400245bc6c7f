/*
 * Checks the drawer when signed out and signed in, the settings rows, and the recent search
 * suggestions, on top of AppTestSupport's server and helpers. Sign-in is faked by putting a parsed
 * profile on AuthContainer instead of going through the shop. Tiles are found by title prefix and
 * tapped, and the test then compares the resulting fragment's class or its url argument.
 */
package gr.renlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.pushio.manager.PIOMCMessage;
import com.pushio.manager.PushIOManager;

import gr.renlelor.activities.MainActivity;
import gr.renlelor.fragments.BaseWebFragment;
import gr.renlelor.fragments.NotificationsFragment;
import gr.renlelor.fragments.SettingsFragment;
import gr.renlelor.model.AuthContainer;
import gr.renlelor.model.UserProfile;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 7, 12 and 13: the drawer menu, the settings screen and the recent search suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsSuggestionsTest extends AppTestSupport {

    /**
     * The profile is parsed from JSON with Gson, so the club flag and names land in the fields the
     * app reads. The names are what the drawer header must show.
     */
    private static void signIn(boolean clubMember) {
        AuthContainer.setUser(new Gson().fromJson("{\"firstName\":\"Μαρία\",\"lastName\":\"Παπαδάκη\",\"securityStatus\":4,\"club\":"
                + clubMember + "}", UserProfile.class));
    }

    /**
     * Returns the url the web fragment was created with, taken from its arguments, not what its
     * WebView loaded.
     */
    private static String tileUrl(MainActivity activity, String name) throws InterruptedException {
        tap(activity, drawerTile(activity, name));
        waitUntil(() -> currentFragment(activity) instanceof BaseWebFragment && currentFragment(activity).isResumed());
        return currentFragment(activity).requireArguments().getString("url");
    }

    @Test
    public void signedOutMenuComesFromItsAssetWithTheBadgeCount() throws Exception {
        MainActivity activity = startMain();
        // Two messages are added before the drawer is opened, so the notifications tile title must
        // carry a count of 2.
        PushIOManager.getInstance(activity).addMessage(new PIOMCMessage("m1", "Primary", "s", "m", null, null, new Date(), null), "");
        PushIOManager.getInstance(activity).addMessage(new PIOMCMessage("m2", "Primary", "s", "m", null, null, new Date(), null), "");

        assertEquals("Ειδοποιήσεις (2)", drawerTile(activity, "Ειδοποιήσεις").getTitle().toString());
        assertNotNull(drawerTile(activity, "Σύνδεση").getIcon());
        assertNull(drawerTile(activity, "Αποσύνδεση"));
        assertEquals(View.GONE, activity.findViewById(R.id.user_label_layout).getVisibility());

        assertEquals(SHOP + "login", tileUrl(activity, "Σύνδεση"));
        tap(activity, drawerTile(activity, "Ειδοποιήσεις"));
        waitUntil(() -> currentFragment(activity) instanceof NotificationsFragment);
        tap(activity, drawerTile(activity, "Ρυθμίσεις"));
        waitUntil(() -> currentFragment(activity) instanceof SettingsFragment);
        // After three tiles have each pushed a screen, the home tile must empty the back stack and
        // show the shop root.
        tap(activity, drawerTile(activity, "Αρχική"));
        waitUntil(() -> currentFragment(activity) instanceof BaseWebFragment
                && activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(SHOP, currentFragment(activity).requireArguments().getString("url"));
    }

    @Test
    public void signedInMenuShowsTheUserAndTheClubTilesByMembership() throws Exception {
        signIn(true);
        MainActivity activity = startMain();
        // For a club member the card tile leads to the club card page and the other club tile
        // leads to club settings.
        assertEquals(SHOP + "my-account/club-card", tileUrl(activity, "Η κάρτα Club μου"));
        assertEquals(SHOP + "my-account/club-settings", tileUrl(activity, "Το Club μου"));
        assertEquals("Μαρία Παπαδάκη", ((TextView) activity.findViewById(R.id.user_label)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_label_layout).getVisibility());
        assertNull(drawerTile(activity, "Σύνδεση"));
        // Writes the profile to a Parcel and reads it back, rewinding to position 0 between, to
        // check the club flag survives the round trip.
        Parcel parcel = Parcel.obtain();
        AuthContainer.getUser().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue("a parcelled profile keeps its club membership", UserProfile.CREATOR.createFromParcel(parcel).isClubMember());

        // The user changes without restarting the activity. The reopened drawer must hide the club
        // settings tile, and the card tile must switch to the non-member page.
        signIn(false);
        assertNull(drawerTile(activity, "Το Club μου"));
        assertEquals(SHOP + "my-account/account-mmclub", tileUrl(activity, "Η κάρτα Club μου"));
    }

    @Test
    public void settingsRowsOpenTheAppsSystemSettings() throws Exception {
        MainActivity activity = startMain();
        tap(activity, drawerTile(activity, "Ρυθμίσεις"));
        waitUntil(() -> currentFragment(activity) instanceof SettingsFragment && currentFragment(activity).isResumed());

        // Each row must start a system settings intent for this package. Robolectric records the
        // intent instead of launching it, so getNextStartedActivity returns it.
        activity.findViewById(R.id.location_holder).performClick();
        Intent location = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, location.getAction());
        assertEquals("package:gr.renlelor", location.getDataString());

        activity.findViewById(R.id.notification_holder).performClick();
        Intent notifications = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notifications.getAction());
        // The notification intent must carry the package under both extra names.
        assertEquals("gr.renlelor", notifications.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals("gr.renlelor", notifications.getStringExtra("app_package"));
    }

    @Test
    public void submittedQueriesComeBackAsSuggestions() throws Exception {
        MainActivity activity = startMain();
        ((SearchView) activity.findViewById(R.id.searchBar)).setQuery("soundbar 2.1", true);

        // Queries the suggestions provider at the standard suggestion path, with the typed prefix
        // as the only selection argument.
        Uri suggestions = Uri.parse("content://gr.renlelor.extras.SuggestionsProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // Polls because the submitted query may be saved after setQuery returns. It passes once
        // the first row's query column equals the submitted text.
        waitUntil(() -> {
            try (Cursor cursor = activity.getContentResolver().query(suggestions, null, null, new String[]{"sound"}, null)) {
                return cursor.moveToFirst() && "soundbar 2.1".equals(
                        cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        });
        // A prefix the saved query does not start with must give an empty cursor.
        try (Cursor cursor = activity.getContentResolver().query(suggestions, null, null, new String[]{"tv"}, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }
}
