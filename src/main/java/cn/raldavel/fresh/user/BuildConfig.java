package cn.raldavel.fresh.user;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.raldavel.fresh.user";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myapp";
  public static final int VERSION_CODE = 2102;
  public static final String VERSION_NAME = "";
  // Fields from build type: release
}
