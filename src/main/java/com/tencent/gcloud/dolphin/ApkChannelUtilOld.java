/*
 * Static facade over a different a_2 class (package c.a.a.a.b, not the one the other facade
 * imports), so matching method letters in the two facades are unrelated. Every method passes its
 * arguments unchanged to one a_2 method and returns its result as is. Offsets and sizes come back
 * as long, the channel id as int, and update results as boolean or int. Some wrappers declare
 * IOException or Exception, which lets those checked failures from a_2 propagate. This class holds
 * no state, so calls can be made in any order.
 */
package com.tencent.gcloud.dolphin;

import c.a.a.a.b.a_2;

import java.io.IOException;

public class ApkChannelUtilOld {

  /**
   * Each getter from here down returns a_2's long result with no range check or conversion, so any
   * sentinel value a_2 uses for a failed lookup reaches the caller unchanged.
   */
  public static long getEOCDOffset(final String sourceApkFilePath) {
    return a_2.e(sourceApkFilePath);
  }

  public static long getEOCDSize(final String sourceApkFilePath) {
    return a_2.f(sourceApkFilePath);
  }

  public static long getCDFHOffset(final String sourceApkFilePath) {
    return a_2.c(sourceApkFilePath);
  }

  public static long getCDFHSize(final String sourceApkFilePath) {
    return a_2.d(sourceApkFilePath);
  }

  public static long getV2SignBlockOffset(final String sourceApkFilePath) {
    return a_2.m(sourceApkFilePath);
  }

  public static long getV2SignBlockSize(final String sourceApkFilePath) {
    return a_2.n(sourceApkFilePath);
  }

  public static long getV2ChannelOffset(final String sourceApkFilePath) {
    return a_2.j(sourceApkFilePath);
  }

  public static long getV2ChannelSize(final String sourceApkFilePath) {
    return a_2.k(sourceApkFilePath);
  }

  public static int getV2ChannelId(final String sourceApkFilePath) throws IOException {
    return a_2.i(sourceApkFilePath);
  }

  public static String getV2ChannelValue(final String sourceApkFilePath) throws IOException {
    return a_2.l(sourceApkFilePath);
  }

  /**
   * The channel id comes first and is passed on unchanged; the boolean result is a_2.u's own
   * success flag.
   */
  public static boolean updateV2ChannelInfo(final int channelId, final String sourceApkFilePath, final String newMessage) throws Exception {
    return a_2.u(channelId, sourceApkFilePath, newMessage);
  }

  public static String readChannel(String APKPath) throws IOException {
    return a_2.p(APKPath);
  }

  /**
   * Both clearChannel and updateChannel declare throws Exception, so any failure while a_2 changes
   * the file is thrown rather than returned.
   */
  public static void clearChannel(final String path) throws Exception {
    a_2.a(path);
  }

  public static void updateChannel(final String path, final String newMessage) throws Exception {
    a_2.r(path, newMessage);
  }

  /**
   * 从原始APK拷贝zip_extra和zip_comment数据的方法。
   *
   * @param oldAPKPath 原始APK文件路径
   * @param newAPKPath 新创建但无zip_extra和zip_comment的APK文件路径
   * @throws Exception
   */
  public static int writeOldCommentToNewFileWithWhiteListRetunReWriteRes(String oldAPKPath, String newAPKPath) throws Exception {
    // Unlike writeOldCommentToNewFileWithWhiteList below, this variant returns a_2.x's int result
    // to the caller.
    return a_2.x(oldAPKPath, newAPKPath);
  }

  /**
   * 从原始APK拷贝zip_extra的方法。
   *
   * @param oldAPKPath 原始APK文件路径
   * @param newAPKPath 新创建但无zip_extra和zip_comment的APK文件路径
   * @throws Exception
   */
  public static void writeOldCommentToNewFileWithWhiteList(String oldAPKPath, String newAPKPath) throws Exception {
    a_2.w(oldAPKPath, newAPKPath);
  }

  /**
   * 从原始APK拷贝zip_extra的方法
   *
   * @param oldAPKPath 原始APK文件路径
   * @param newAPKPath 新创建但无zip_extra和zip_comment的APK文件路径
   * @throws Exception
   */
  public static void writeOldCommentToNewFile(String oldAPKPath, String newAPKPath) throws Exception {
    a_2.v(oldAPKPath, newAPKPath);
  }

  /**
   * 判断APK是否符合v2签名方式的必要条件
   *
   * @param APKPath APK文件路径
   */
  public static int isSignatureV2Apk(String APKPath) {
    // Returns a_2.o's int unchanged rather than a boolean, so callers must use a_2's code values.
    return a_2.o(APKPath);
  }

}
