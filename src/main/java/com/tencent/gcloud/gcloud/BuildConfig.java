package com.tencent.gcloud.gcloud;

final public class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.gcloud.gcloud";
  public static final String BUILD_TYPE = "release";
  public static final String GCLOUD_VERSION_DETAIL = "2.18.20.gcloud-dev-v2.18.2.88c6195d";
}
