/*
 * Handles S2E_PERFORM_ENTRY_ACTION messages from the SDK side. Initialize registers a handler with
 * CmdDispatcher, so it must run before such messages arrive. OnEntryActionMsgReceived reads an
 * action id, a type code and a parameter object, then switches to a view or SDK operation. Views
 * are looked up by id through ViewWrapperMgr, and every branch except REOPEN_SDK answers through
 * SendEntryActionResult with the same action id.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxView;

import org.json.JSONException;
import org.json.JSONObject;

class EntryActionMgr {

    public static void Initialize() {
        // Each call registers a new anonymous handler object, and those objects are not equal to
        // one another, so calling Initialize twice makes every action run twice.
        CmdDispatcher.AddCmdHandler(ECommand.S2E_PERFORM_ENTRY_ACTION, new ICmdHandler() {
            @Override
            public void Process(String msg) {
                OnEntryActionMsgReceived(msg);
            }
        });
    }


    private static void CloseView(int actionId, int viewId) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            // The wrapper leaves the manager before its view is destroyed; success is reported
            // only when the id was found.
            ViewWrapperMgr.RemoveViewWrapper(viewWrapper);
            viewWrapper.DestroyPxView();
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    /**
     * Integer codes carried in the message's "type" field; fromValue maps unknown codes to
     * INVALID.
     */
    enum EActionType {
        SET_VIEW_SIZE(0),
        SET_VIEW_POSITION(1),
        SET_VIEW_VISIBILITY(2),
        CLOSE_VIEW(3),
        REOPEN_SDK(4),
        SET_CONFIG(5),
        SEND_MESSAGE(6),
        SET_DEFAULT_FONT_NAME(7),

        INVALID(-1);

        private final int value;

        EActionType(int value) {
            this.value = value;
        }

        public static EActionType fromValue(int value) {
            for (EActionType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return INVALID;
        }

        public int getValue() {
            return value;
        }
    }

    private static void OnEntryActionMsgReceived(String msg) {
        // -1 marks that no action id has been read yet, so the catch block knows whether a reply
        // can be addressed.
        int actionId = -1;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Two nested "args" levels:
            // {"cmd":40005,"args":{"actionId":7,"type":3,"args":{"viewId":2}}} reaches
            // CloseView(7, 2).
            JSONObject data = jsonObject.getJSONObject("args");
            actionId = data.getInt("actionId");
            EActionType actionType = EActionType.fromValue(data.getInt("type"));
            JSONObject requestParams = data.getJSONObject("args");
            switch (actionType) {
                case SET_VIEW_SIZE:
                    SetViewSize(actionId, requestParams.getInt("viewId"), requestParams.getInt("width"), requestParams.getInt("height"));
                    break;
                case SET_VIEW_POSITION:
                    SetViewPosition(actionId, requestParams.getInt("viewId"), requestParams.getInt("x"), requestParams.getInt("y"));
                    break;
                case SET_VIEW_VISIBILITY:
                    SetViewVisibility(actionId, requestParams.getInt("viewId"), requestParams.getBoolean("visible"));
                    break;
                case CLOSE_VIEW:
                    CloseView(actionId, requestParams.getInt("viewId"));
                    break;
                case REOPEN_SDK:
                    // Unlike the other branches, this one sends no result callback.
                    ReopenSdk();
                    break;
                case SET_CONFIG:
                    SetConfig(actionId, requestParams.getString("config"));
                    break;
                case SEND_MESSAGE:
                    SendMessageToView(actionId, requestParams.getInt("viewId"), requestParams.getString("msg"));
                    break;
                case SET_DEFAULT_FONT_NAME:
                    SetDefaultFontName(actionId, requestParams.getString("fontName"));
                    break;
                // Reached by INVALID, i.e. any type code not listed.
                default:
                    SendEntryActionResult(actionId, false, "invalid action type");
                    break;
            }
        } catch (JSONException e) {
            Logger.Error(String.format("EntryActionMgr OnEntryActionMsgReceived error, %s", e.getMessage()));
            // A parse failure after the id was read, such as a missing "viewId", is reported back
            // as a failure carrying the JSON error text.
            if (actionId >= 0) {
                SendEntryActionResult(actionId, false, e.getMessage());
            }
        }
    }

    private static void ReopenSdk() {
        // Shutdown, then startup, then resend, so requests still awaiting responses are re-sent to
        // the restarted VM.
        OpenPlatformMgr.ShutdownSdkVM();
        OpenPlatformMgr.StartUpSdkVM();
        LiteClient.ResendAllRequests();
    }

    /**
     * Sends {"cmd":70002,"args":{"actionId":..,"succeed":..,"errMsg":..}}; errMsg holds "success"
     * on success. A JSON error only logs, so the sender gets no reply.
     */
    private static void SendEntryActionResult(int actionId, boolean succeed, String errMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", ECommand.E2S_ENTRY_ACTION_CALLBACK.getValue());
            JSONObject args = new JSONObject();
            args.put("actionId", actionId);
            args.put("succeed", succeed);
            args.put("errMsg", errMsg);
            jsonObject.put("args", args);
            OpenPlatformMgr.SendMessage(jsonObject.toString());
        } catch (JSONException e) {
            Logger.Error(String.format("EntryActionMgr SendEntryActionResult error, %s", e.getMessage()));
        }
    }

    private static void SendMessageToView(int actionId, int viewId, String msg) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper == null) {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
            return;
        }
        PxView view = viewWrapper.GetPxView();
        if (view == null) {
            SendEntryActionResult(actionId, false, String.format("viewId %d view is null", viewId));
            return;
        }
        // The message is addressed with the view's own id from GetPxViewId.
        view.SendMessage(msg, view.GetPxViewId());
        SendEntryActionResult(actionId, true, "success");
    }

    private static void SetConfig(int actionId, String config) {
        int err_code = OpenPlatformMgr.SetConfig(config);
        // Code 0 counts as success; any other code is echoed in the error text, e.g. "set config
        // failed with code 3".
        SendEntryActionResult(actionId, err_code == 0, err_code == 0 ? "success" : String.format("set config failed with code %d", err_code));
    }

    private static void SetDefaultFontName(int actionId, String defaultFontName) {
        // The same family name is applied to both the native and system font defaults, and success
        // is reported unconditionally.
        PxEmbedMgr.SetNativeFontDefaultFontFamily(defaultFontName);
        PxEmbedMgr.SetSystemFontDefaultFontFamily(defaultFontName);
        SendEntryActionResult(actionId, true, "success");
    }

    private static void SetViewPosition(int actionId, int viewId, int x, int y) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            ViewInfo viewInfo = viewWrapper.GetViewInfo();
            // Builds a new ViewInfo that keeps the current width and height and replaces only x
            // and y.
            viewWrapper.SetViewInfo(new ViewInfo(x, y, viewInfo.width, viewInfo.height));
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewSize(int actionId, int viewId, int width, int height) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            ViewInfo viewInfo = viewWrapper.GetViewInfo();
            // Keeps the current x and y and replaces only the size.
            viewWrapper.SetViewInfo(new ViewInfo(viewInfo.x, viewInfo.y, width, height));
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewVisibility(int actionId, int viewId, boolean visible) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            viewWrapper.SetVisibility(visible);
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }
}
