package me.river.nightbell;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "me.river.nightbell.debug";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "3.0.5-debug";
}
