/*
 * Default IVendorBridge that ignores every game-data update and reports itself unavailable, while
 * supplying the successor walk and the payload builders. Bridges are linked with setSuccessor.
 * checkVendorServer calls checkSuccessor, which stops as soon as VendorBridgeManager reports an
 * available adapter, otherwise calls the next bridge's checkVendorServer, and calls
 * onConnectFinished on the listener when it stops or the chain runs out. The static helpers turn
 * integer game keys and their values into JSON text whose field names and value quoting depend on
 * the VendorBridgeType.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不涉及厂商策略的默认执行类
 * 如：连接检查，上报游戏数据
 */
@SuppressWarnings("unused")
public class VendorBridgeBase implements IVendorBridge {

    /**
     * Next bridge in the check chain; null marks the end of the chain.
     */
    public IVendorBridge sSuccessor;
    /**
     * Must be set before checkSuccessor runs, since two of its branches call it without a null
     * check.
     */
    public PhoneInfoListener listener = null;

    @Override
    public void checkVendorServer() {
        LogUtil.debug("The base vendor bridge ignore, start to check!.");
        checkSuccessor();
    }

    @Override
    public void updateGameInfo(String gameInfoJson) {
        //ignore
    }

    @Override
    public void updateGameInfo(int gameKey, String gameValue) {
        //ignore
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> map) {
        //ignore
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {
        //ignore
    }

    @Override
    public void updateGameInfoToSSP(int gameKey, String gameValue) {
        //ignore
    }

    @Override
    public String getSystemData(VendorKey vendorKey, String defaultValue) {
        // The base returns null and ignores defaultValue.
        return null;
    }

    @Override
    public String getSSPHardwareData() {
        // Fixed marker string returned because the base has no hardware data.
        return "ERROR";
    }

    @Override
    public boolean isSSPAvailable() {
        // True only when the runtime object is an SspVendorBridge, so the answer follows from the
        // subclass type rather than from any check.
        return this instanceof SspVendorBridge;
    }

    /**
     * 判断当前机型是否有适配厂商接口
     *
     * @return 是否有适配厂商接口
     */
    @Override
    public VendorErrCode isAvailable() {
        return VendorErrCode.FAILED;
    }

    /**
     * 获取后缀接口
     *
     * @return 后缀接口
     */
    @Override
    public final IVendorBridge getSuccessor() {
        return sSuccessor;
    }

    /**
     * 设置后缀接口
     *
     * @param successor 后缀接口
     */
    @Override
    public final void setSuccessor(IVendorBridge successor) {
        this.sSuccessor = successor;
    }

    @Override
    public final void checkSuccessor() {
        // An adapter is already available: the listener is told the connection finished, and a
        // check message goes through this object's updateGameInfo, which does nothing in the base
        // class.
        if (null != VendorBridgeManager.getAvailableVendorBridgeAdapter()) {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());
            listener.onConnectFinished();
            String gameInfo;
            // 华为系使用 MessageType 格式的检查消息
            if (getBridgeType() == VendorBridgeType.HUAWEI || getBridgeType() == VendorBridgeType.KOGHUAWEI) {
                // Produces {"MessageType":10001} for the two bridge types named in the condition.
                gameInfo = String.format(Locale.ENGLISH, "{\"%s\":%d}", "MessageType", 10001);
            } else {
                // The STRATEGY_CHECK key with the quoted string "0" as its value, in the form
                // {"<key>":"0"}.
                gameInfo = String.format(Locale.ENGLISH, "{\"%d\":\"0\"}", GameKey.STRATEGY_CHECK.getKey());
            }
            updateGameInfo(gameInfo);

        } else if (null != getSuccessor()) {
            LogUtil.debug("start to check next successor, vendor bridge type: %s", getSuccessor().getBridgeType().getName());
            // The base checkVendorServer calls checkSuccessor again on the next bridge, so each
            // step of the walk moves one link down the chain.
            getSuccessor().checkVendorServer();

        } else {
            LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
            // Nothing in the chain is available; onConnectFinished is still called, so the
            // listener is notified in this case as well.
            listener.onConnectFinished();
        }
    }

    /**
     * Builds a one-field JSON object. For OPPO_COSA the key and the raw value go into a
     * JSONObject; every other type joins keyStr and valStr by string concatenation. For example,
     * GameKey.FPS with value 60 for a type in getKeyName's first group gives {"fps":60}.
     */
    public static String buildPayload(int key, String value, VendorBridgeType type) {
        String keyStr = getKeyName(key, type);
        String valStr = formatValue(key, value, type);
        if (type == VendorBridgeType.OPPO_COSA) {
            JSONObject jsonObject = new JSONObject();
            try {
                // put stores the value as a String, so the output always quotes it, whatever
                // formatValue would have produced.
                jsonObject.put(keyStr, value);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            return jsonObject.toString();
        } else {
            return "{\"" + keyStr + "\":" + valStr + "}";
        }
    }

    /**
     * Entries follow HashMap iteration order, which is unspecified. Each entry ends with a comma,
     * and the final comma is then replaced by the closing brace; an empty map gives "{}".
     */
    public static String buildGameInfoJson(HashMap<Integer, String> gameData, VendorBridgeType type) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");
        // For example, FPS 60 and SCENE 3 for a type in the first group give
        // {"fps":60,"sceneId":3}, with the two fields in either order.
        for (Map.Entry<Integer, String> entry : gameData.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();
            String keyStr = getKeyName(key, type);
            String valStr = formatValue(key, value, type);
            jsonBuilder.append("\"").append(keyStr).append("\"")
                    .append(":").append(valStr).append(",");
        }
        int length = jsonBuilder.length();
        if (gameData.isEmpty()) {
            jsonBuilder.append("}");
        } else {
            jsonBuilder.replace(length - 1, length, "}");
        }
        LogUtil.debug("updateGameInfo jsonBuilder: %s", jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    /**
     * Picks the name table by bridge type: PayloadKeyMapping for the first group, then
     * VivoKeyMapping and HuaweiKeyMapping for their groups. The first entry whose non-null gameKey
     * matches wins. A key with no entry, and a key under any other type, falls back to its decimal
     * text, so 999 gives "999".
     */
    public static String getKeyName(int key, VendorBridgeType type) {
        String keyStr;
        switch (type) {
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                keyStr = String.valueOf(key);
                for (PayloadKeyMapping payloadKeyMapping : PayloadKeyMapping.values()) {
                    if (payloadKeyMapping.gameKey != null && payloadKeyMapping.gameKey.getKey() == key) {
                        keyStr = payloadKeyMapping.keyName;
                        break;
                    }
                }
                break;
            case VIVO_BINDER:
            case VIVO_SOCKET:
                keyStr = String.valueOf(key);
                for (VivoKeyMapping vivoKeyMapping : VivoKeyMapping.values()) {
                    if (vivoKeyMapping.gameKey != null && vivoKeyMapping.gameKey.getKey() == key) {
                        keyStr = vivoKeyMapping.keyName;
                        break;
                    }
                }
                break;
            case HUAWEI:
                keyStr = String.valueOf(key);
                for (HuaweiKeyMapping huaweiKeyMapping : HuaweiKeyMapping.values()) {
                    if (huaweiKeyMapping.gameKey != null && huaweiKeyMapping.gameKey.getKey() == key) {
                        keyStr = huaweiKeyMapping.keyName;
                        break;
                    }
                }
                break;
            default:
                keyStr = String.valueOf(key);
                break;
        }
        return keyStr;
    }

    /**
     * Only the first group of types leaves FPS, SCENE and THREAD_TID values unquoted, so callers
     * must pass valid number text for those keys. Every other key and type gets the value wrapped
     * in double quotes, so 60 becomes "60".
     */
    public static String formatValue(int key, String value, VendorBridgeType type) {
        String valStr;
        switch (type) {
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                // OPPO/三星/小米，FPS、SceneID、ThreadTid上报为number类型，其他的为string类型
                if (key == GameKey.FPS.getKey() ||
                        key == GameKey.SCENE.getKey() ||
                        key == GameKey.THREAD_TID.getKey()) {
                    valStr = value;
                } else {
                    valStr = "\"" + value + "\"";
                }
                break;
            default:
                valStr = "\"" + value + "\"";
                break;
        }
        return valStr;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }
}
