/*
 * Holds the current user and access token in static fields shared across the process. isLoggedIn
 * needs a user to be set and that user's security status to be above 0, so a status of 0 reads as
 * logged out.
 */
package gr.renlelor.model;

public class AuthContainer {

    public static UserProfile user;
    public static String accessToken;

    public static boolean isLoggedIn() {
        return user != null && user.getSecurityStatus() > 0;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static UserProfile getUser() {
        return user;
    }

    public static void setUser(UserProfile user) {
        AuthContainer.user = user;
    }

    public static void setAccessToken(String accessToken) {
        AuthContainer.accessToken = accessToken;
    }
}
