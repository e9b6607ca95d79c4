package dssl.client;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dssl.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 1159049;
  public static final String VERSION_NAME = "4.3.3.2";
  public static final String GsoRequestToken = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
  public static final boolean enableOnboarding = true;
  public static final boolean enableBilling = false;
  public static final boolean enableCrashlytics = true;
  public static final boolean googleServicesEnable = true;
  public static final boolean isProductionBuild = true;
}
