/*
 * Holds app-wide constants and two lookup tables filled in static initializers. iconMap maps a
 * menu title to a drawable resource, and urlMap maps a page URL to a bottom-navigation item id.
 * getIcon and getBottomID read those tables, so both tables are ready before either method first
 * runs.
 */
package gr.renlelor.extras;

import gr.renlelor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that holds Statics fields
 */

public class Statics {


    /**
     * Group 1 captures the cookie value up to the next semicolon; for example "JSESSIONID=abc123;
     * Path=/" yields "abc123".
     */
    public final static String jSessionIDRegex = "JSESSIONID=([^;]+)";
    public static final String internet_connection_issue = "Please check your internet connection";
    //SharedPreferences
    public final static String sharedPrefs = "Media Markt Prefs";
    //More info menu
    public final static String jsonOfflineMenu = "more_info_menu-normal.json";
    public final static String jsonOnlineMenu = "more_info_menu-login.json";
    /**
     * Keys must equal the menu titles exactly, including case and accents. Several titles share
     * the same drawable, such as ic_home or ic_list.
     */
    public static final Map<String, Integer> iconMap = new HashMap<>();
    public final static String share_text = "Νομίζω θα σε ενδιέφερε το παρακάτω προϊόν:\n";
    public final static String shoppingCartURL = "https://app.shop.example/basket/checkout";
    public static final String RESPONSYS_MESSAGE_ID = "ei";
    public static final Map<String, Integer> urlMap;

    static {
        iconMap.put("Αρχική", R.drawable.ic_home);
        iconMap.put("Καταστήματα", R.drawable.ic_stores);
        iconMap.put("Ειδοποιήσεις", R.drawable.ic_notifications);
        iconMap.put("Μπες στο Club", R.drawable.ic_home);
        iconMap.put("Σύνδεση", R.drawable.ic_login);
        iconMap.put("Εγγραφή", R.drawable.ic_register);
        iconMap.put("Wishlist", R.drawable.ic_wishlist);
        iconMap.put("Φόρμα Επικοινωνίας", R.drawable.icon_form);
        iconMap.put("\u03a4\u03bf chat μας", R.drawable.ic_chat);
        iconMap.put("info@renlelor.gr", R.drawable.ic_email);
        iconMap.put("Συχνές Ερωτήσεις", R.drawable.ic_list);
        iconMap.put("Όροι Χρήσης", R.drawable.ic_list);
        iconMap.put("Όροι Αγορών", R.drawable.ic_list);
        iconMap.put("Προστασία Δεδομένων", R.drawable.ic_list);
        iconMap.put("Ρυθμίσεις", R.drawable.ic_settings);
        iconMap.put("Cookies", R.drawable.ic_cookies);
        iconMap.put("Το Club μου", R.drawable.ic_home);
        iconMap.put("Η κάρτα Club μου", R.drawable.ic_credit_card);
        iconMap.put("Αποσύνδεση", R.drawable.ic_logout);
        iconMap.put("Προφίλ", R.drawable.ic_profile);
    }

    static {
        urlMap = new HashMap<>();
        urlMap.put("https://app.shop.example/", R.id.bottom_navigation_home);
        // The cart entry reuses shoppingCartURL as its key, so a change to that constant carries
        // over to this lookup.
        urlMap.put(shoppingCartURL, R.id.bottom_navigation_cart);
    }

    public static int getIcon(String menuItemTitle) {
        // The title must be a key of iconMap. For any other title, get returns null and unboxing
        // it to int throws NullPointerException.
        return iconMap.get(menuItemTitle);
    }

    public static int getBottomID(String menuItemTitle) {
        return urlMap.get(menuItemTitle);
    }


}
