/*
 * Static facade in which each method hands its path arguments straight to a static method of the
 * imported a_2 class and returns that result unchanged, so every return value, code meaning and
 * failure comes from a_2.
 */
package com.tencent.gcloud.dolphin;

import c.a.a.a.a.a_2;

public final class ApkChannelUtilNew {

  /**
   * This is the only wrapper here that declares throws Exception, so a checked failure from a_2.g
   * reaches the caller; the others declare none.
   */
  public static void updateChannel(String path, String channelValue) throws Exception {

    a_2.g(path, channelValue);

  }

  public static String readChannel(String APKPath) {
    return a_2.e(APKPath);
  }

  public static int isSignatureV2Apk(String APKPath) {
      return a_2.b(APKPath);
  }

  public static int isSignatureV2PlusApk(String APKPath) {
      return a_2.c(APKPath);
  }

  public static int isSignatureV3Apk(String APKPath) {
      return a_2.d(APKPath);
  }

  public static void writeOldCommentToNewFileWithWhiteList(String oldAPKPath, String newAPKPath) {
      a_2.i(oldAPKPath, newAPKPath);
  }

  public static int writeOldCommentToNewFileWithWhiteListRetunReWriteRes(String oldAPKPath, String newAPKPath) {
      return a_2.j(oldAPKPath, newAPKPath);
  }

  public static int GetSignatureSize(String apkPath) {
      return a_2.a(apkPath);
  }
}
