package com.cyvelor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.joycity.bonbon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodWebsite";
  public static final String FLAVOR_channel = "website";
  public static final String FLAVOR_env = "prod";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.6.0";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = Boolean.parseBoolean("true");
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = Boolean.parseBoolean("false");
  public static final String APP_DOMAIN = "https://www.service.example";
  public static final String API_DOMAIN = "https://api.service.example";
  public static final String ENV = "prod";
  public static final String CHANNEL = "website";
  public static final String ONE_SIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
  public static final String OPENINSTALL_APP_KEY = "YOUR_OPENINSTALL_APP_KEY";
  public static final String NATIVE_ALBUM_ANDROID = "custom";
  public static final boolean IS_HERMES_ENABLED = Boolean.parseBoolean("true");
}
