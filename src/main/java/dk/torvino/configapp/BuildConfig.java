package dk.torvino.configapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "dk.torvino.configapp.fagerhult";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fagerhult";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.53";
}
