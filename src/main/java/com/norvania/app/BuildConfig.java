package com.norvania.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvania.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.2";
  public static final String WEB_HOST_LINK = "https://web-host.example/";
}
