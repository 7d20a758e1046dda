package com.rallevo.callyzerpro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rallevo.callyzerpro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "2.0.44";
  public static final String BASE_URL = "https://sync.appvendor.example/api/pro-app-service/";
  public static final String GOOGLE_BANNER_ADS_ID = "ca-app-pub-3940256099942544/6300978111";
  public static final String GOOGLE_NATIVE_ADS_ID = "ca-app-pub-3940256099942544/2247696110";
  public static final String GOOGLE_INTERSTITIAL_ADS_ID = "ca-app-pub-3940256099942544/1033173712";
  public static final String GOOGLE_INTERSTITIAL_VIDEO_ADS_ID = "ca-app-pub-3940256099942544/8691691433";
  public static final String FB_BANNER_ADS_ID = "YOUR_FB_BANNER_ADS_ID";
  public static final String FB_NATIVE_ADS_ID = "YOUR_FB_NATIVE_ADS_ID";
  public static final String FB_INTERSTITIAL_ADS_ID = "YOUR_FB_INTERSTITIAL_ADS_ID";
  public static final String TOPIC_CALLYZER_USERS = "callyzer_users";
  public static final String TOPIC_ALL_USERS = "all_users";
  public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
  public static final String AD_POSITION_INDEX_1 = "2";
  public static final String AD_POSITION_INDEX_2 = "5";
  public static final String TO_EMAIL_ID = "hello@appvendor.example";
  public static final String PREMIUM_OFFER_COUNT = "10";
  public static final String SMTP_USER_NAME = "no-reply@mailrelay.example";
  public static final String SMTP_PASSWORD = "YOUR_SMTP_PASSWORD";
  public static final String SUPPORT_TO_MAIL = "support@appvendor.example";
  public static final String TO_NUMBER = "+15550100000";
  public static final String SENDER_EMAIL = "no-reply@appvendor.example";
  public static final String FETCH_ADS_URL = "https://cim.appvendor.example/api/advertise/getdata";
  public static final String NEW_ADS_FETCH_URL = "https://cim.appvendor.example/api/advertise/getdatav2";
  public static final String CLEAR_ADS_CACHE_INTERVAL = "10080";
  public static final String APP_VERSION_TAP_COUNT = "5";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final String FAQ_URL = "https://help.appvendor.example/collection/app-free-version/";
}
