package com.fendatro.wanzih5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.wzsc.h5.ynyh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "w_491_ynyh_snzm_jrtt";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0.1";
}
