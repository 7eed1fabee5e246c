package com.tp52.superseries;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.arl.VETP52";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "development";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.16.0";
}
