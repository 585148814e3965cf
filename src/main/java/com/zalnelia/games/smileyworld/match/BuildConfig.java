package com.zalnelia.games.smileyworld.match;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalnelia.games.smileyworld.match";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10210;
  public static final String VERSION_NAME = "1.2.10";
}
