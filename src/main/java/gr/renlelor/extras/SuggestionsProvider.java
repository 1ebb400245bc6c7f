/*
 * Content provider for recent search suggestions, registered under AUTHORITY in
 * DATABASE_MODE_QUERIES, which stores only the query text.
 */
package gr.renlelor.extras;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "gr.renlelor.extras.SuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SuggestionsProvider() {

        setupSuggestions(AUTHORITY, MODE);
    }
}
