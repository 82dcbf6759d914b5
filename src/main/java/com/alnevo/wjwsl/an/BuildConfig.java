package com.alnevo.wjwsl.an;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alnevo.wjwsl.an";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000200;
  public static final String VERSION_NAME = "1.0.2.0";
}
