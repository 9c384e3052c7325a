/*
 * Collects tool functions, most of them native, plus Java wrappers around them.
 * requestRecoverGuest builds a "tools" message with no arguments, nests its JSON as a string
 * inside a JSMessageModel addressed to "game", and sends the result through
 * MSDKScriptVMManager.sendAsyncMessage. The typed getConfig overloads all call the native string
 * getConfig, passing the default as a string and converting the answer back.
 */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.message.JSMessageModel;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

public class MSDKTools {
  public static void requestRecoverGuest() {
    final String methodName = "requestRecoverGuest";
    final MSDKArgumentType type = MSDKArgumentType.MSDKArgumentType_VOID;

    MSDKMessageModel mdl = new MSDKMessageModel("tools", methodName, "", type);
    MSDKScriptVMManager.sendAsyncMessage(new JSMessageModel("", "game", mdl.toJsonString()).toJsonString());
  }

  public static native String getConfig(String key, String defaultValue);
 
  public static native void setToolsObserver(MSDKToolsObserver observerCallback);
  
  /**
   * 获取渠道号
   *
   * @return 渠道号
   */
  public static native String getConfigChannelID();

  public static native String getGuestId();

  public static native void setGuestId(String paramString);

  /**
   * Booleans travel as "1" and "0". A default of true is passed as "1", and any returned value
   * other than exactly "1", such as "true", yields false.
   */
  public static boolean getConfig(String paramString, boolean paramBoolean) {
    return "1".equals(getConfig(paramString, (paramBoolean) ? "1" : "0"));
  }

  /**
   * The default is passed as its decimal string. If the stored value is "abc", the parse fails,
   * the error is logged and the default is returned. A null result also makes parseInt throw
   * NumberFormatException, so it falls back to the default in the same way.
   */
  public static int getConfig(String paramString, int paramInt) {
    String str = String.valueOf(paramInt);
    try {
      return Integer.parseInt(getConfig(paramString, str));
    } catch (NumberFormatException numberFormatException) {
      MSDKLog.d("", "catch exception : " + numberFormatException.getMessage());
      return paramInt;
    }
  }

  /**
   * Overload choice follows the argument type: getConfig(key, 5) picks the int version, so a long
   * default needs the L suffix, as in 5L.
   */
  public static long getConfig(String paramString, long paramLong) {
    String str = String.valueOf(paramLong);
    try {
      return Long.parseLong(getConfig(paramString, str));
    } catch (NumberFormatException numberFormatException) {
      MSDKLog.d("", "catch exception : " + numberFormatException.getMessage());
      return paramLong;
    }
  }

  public static final String KEY_GUEST_ID = "guestId";

  public static final String KEY_AUTHORIZED_URI = "authorizedUri";

  /**
   * These two IDs follow the area numbering used by MSDKObserverID and MSDKMethodNameID, here the
   * 9xx range: the observer is at x01 and the method is in the x11-and-up range.
   */
  public static final int TOOLS_OBSERVER_ID = 901;

  public static final int TOOLS_GUEST_METHOID_ID = 914;

  public static final int GUEST_ID_LENGTH = 36;

  public static final String EXTERNAL_PROVIDER_PATH = "content://com.android.externalstorage.documents/document/primary:";

  public static native boolean isAppInstalled(String packName);

  public static native boolean reportPrajna(String jsonStr);

  public static native boolean convertShortUrl(String shortUrl, String reportData);

  public static native void openDeepLink(String deeplinkurl);

  public static native boolean openPrajnaWebView(String url);

  public static native String getLoginChannelOpenID(String channel);
}
