package com.garrorex.lafitnesslib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garrorex.esporta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "espProd";
  public static final int VERSION_CODE = 251;
  public static final String VERSION_NAME = "ESP_1.251";
  public static final int BRAND_ID = 4;
  public static final boolean PRODUCTION = true;
  public static final boolean TEST = false;
  public static final String BUILD_DATE = "05-08-2025 11:40";
}
