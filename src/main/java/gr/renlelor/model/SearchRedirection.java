package gr.renlelor.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the search redirect: the url of the page the query leads to, or "" for none.
 */
public class SearchRedirection {

    @SerializedName("redirectUrl")
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
