package gr.renlelor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "gr.com.media.markt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 140011;
  public static final String VERSION_NAME = "3.52.9";
  /**
   * The shop server's REST root. The JVM system property api.base.url points it elsewhere, as at
   * a shop server on this machine.
   */
  public static final String API_BASE_URL = System.getProperty("api.base.url", "https://app.shop.example/");
  public static final String WEB_URL = "https://app.shop.example/";
}
