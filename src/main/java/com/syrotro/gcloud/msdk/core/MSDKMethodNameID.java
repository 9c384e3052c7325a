/*
 * Integer IDs for SDK methods, grouped by area through their leading digits: 1xx login, 2xx
 * friend, 3xx group, 4xx web view, 5xx push, 7xx game, 11xx extend, 12xx LBS, 13xx account and
 * 15xx PXVM. Within each area, numbering starts at suffix 11, apart from init at 101. Every value
 * here is unique. The observer IDs in MSDKObserverID use the same area prefixes with low suffixes,
 * and 101 appears in both tables, so an ID needs its table to be read correctly.
 */
package com.syrotro.gcloud.msdk.core;

public class MSDKMethodNameID {
  public static final int MSDK_METHOD_MSDK_INIT = 101;
  
  /**
   * Login methods start at 111, which leaves 101 to init as the only entry below suffix 11.
   */
  public static final int MSDK_METHOD_AUTOLOGIN = 111;
  
  public static final int MSDK_METHOD_LOGIN = 112;
  
  public static final int MSDK_METHOD_BIND = 113;
  
  public static final int MSDK_METHOD_GETLOGINRESULT = 114;
  
  public static final int MSDK_METHOD_SWITCHUSER = 115;
  
  public static final int MSDK_METHOD_QUERYUSERINFO = 116;
  
  public static final int MSDK_METHOD_LOGOUT = 117;
  
  public static final int MSDK_METHOD_LOGINWITHCONFIRMCODE = 118;
  
  public static final int MSDK_METHOD_WAKEUP = 119;
  
  public static final int MSDK_METHOD_SCHEME = 120;
  
  public static final int MSDK_METHOD_RESETGUEST = 121;
  
  /**
   * 122 is skipped, so the sequence runs from 121 straight to 123.
   */
  public static final int MSDK_METHOD_LOGIN_UI = 123;
  
  public static final int MSDK_METHOD_CONNECT = 124;
  
  public static final int MSDK_METHOD_UNCONNECT = 125;
  
  public static final int MSDK_METHOD_GETCONNECTRESULT = 126;
  
  public static final int MSDK_METHOD_BIND_UI = 127;
  
  public static final int MSDK_METHOD_CAN_BIND = 128;
  
  /**
   * The permission entries jump from 128 to 136, so 129 to 135 are unused in this table.
   */
  public static final int MSDK_METHOD_PERMISSION_AUTH = 136;
  
  public static final int MSDK_METHOD_CHANNEL_PERMISSION_AUTH = 137;
  
  /**
   * The friend area runs 211 to 215 with no gaps.
   */
  public static final int MSDK_FRIEND_SHARE = 211;
  
  public static final int MSDK_FRIEND_SEND_MESSAGE = 212;
  
  public static final int MSDK_FRIEND_QUERY_FRIEND = 213;
  
  public static final int MSDK_FRIEND_ADD_FRIEND = 214;
  
  public static final int MSDK_FRIEND_SEND_TO_GAME_CENTER = 215;
  
  /**
   * The group area runs 311 to 319 with no gaps.
   */
  public static final int MSDK_GROUP_CREATE = 311;
  
  public static final int MSDK_GROUP_BIND = 312;
  
  public static final int MSDK_GROUP_GET_GROUP_LIST = 313;
  
  public static final int MSDK_GROUP_GET_GROUP_STATE = 314;
  
  public static final int MSDK_GROUP_JOIN = 315;
  
  public static final int MSDK_GROUP_UNBIND = 316;
  
  public static final int MSDK_GROUP_REMIND_TO_BIND = 317;
  
  public static final int MSDK_GROUP_SEND_GROUP_MESSAGE = 318;
  
  public static final int MSDK_GROUP_GET_GROUP_RELATION = 319;
  
  public static final int MSDK_GAME_SETUP = 711;
  
  public static final int MSDK_GAME_SHOW_LEADER_BOARD = 712;
  
  public static final int MSDK_GAME_SET_SCORE = 713;
  
  public static final int MSDK_GAME_SHOW_ACHIEVEMENT = 714;
  
  public static final int MSDK_GAME_UNLOCK_ACHIEVE = 715;
  
  /**
   * Extend and LBS use four-digit area prefixes, 11 and 12, and keep the same suffix 11 for their
   * first method.
   */
  public static final int MSDK_EXTEND = 1111;
  
  public static final int MSDK_LBS_SET_LOCATION = 1211;
  
  /**
   * Web view IDs are declared after LBS but still fall in the 4xx area. Declaration order has no
   * effect on the values.
   */
  public static final int MSDK_WEBVIEW_CLOSE_URL = 411;
  
  public static final int MSDK_WEBVIEW_GET_ENCODE_URL = 412;
  
  public static final int MSDK_WEBVIEW_CALL_WEBVIEW_JS = 413;
  
  public static final int MSDK_WEBVIEW_SHAREWITH_WEBVIEW_JS = 414;
  
  public static final int MSDK_WEBVIEW_SENDWITH_WEBVIEW_JS = 415;
  
  public static final int MSDK_EMBEDDED_WEBVIEW_PROGRESS = 416;
  
  /**
   * The push area is the largest contiguous block, running 511 to 521.
   */
  public static final int MSDK_PUSH_REGISTER_PUSH = 511;
  
  public static final int MSDK_PUSH_UNREGISTER_PUSH = 512;
  
  public static final int MSDK_PUSH_SET_TAG = 513;
  
  public static final int MSDK_PUSH_DELETE_TAG = 514;
  
  public static final int MSDK_PUSH_ADD_LOCAL_NOTIFICATION = 515;
  
  public static final int MSDK_PUSH_CLEAR_LOCAL_NOTIFICATION = 516;
  
  public static final int MSDK_PUSH_TEXT_MESSAGE = 517;
  
  public static final int MSDK_PUSH_NOTIFICATION_SHOW = 518;
  
  public static final int MSDK_PUSH_NOTIFICATION_CLICK = 519;
  
  public static final int MSDK_PUSH_SET_ACCOUNT = 520;
  
  public static final int MSDK_PUSH_DELETE_ACCOUNT = 521;
  
  /**
   * The account area runs 1311 to 1317.
   */
  public static final int MSDK_ACCOUNT_VERIFY_CODE = 1311;
  
  public static final int MSDK_ACCOUNT_RESET_PASSWORD = 1312;
  
  public static final int MSDK_ACCOUNT_MODIFY = 1313;
  
  public static final int MSDK_ACCOUNT_LOGIN_WITH_CODE = 1314;
  
  public static final int MSDK_ACCOUNT_REGISTER_STATUS = 1315;
  
  public static final int MSDK_ACCOUNT_GET_VERIFY_CODE_STATUS = 1316;
  
  public static final int MSDK_ACCOUNT_GET_RECEIVE_EMAIL = 1317;
  
  /**
   * PXVM has a single entry in area 15.
   */
  public static final int MSDK_PXVM_OPENURL = 1511;
}
