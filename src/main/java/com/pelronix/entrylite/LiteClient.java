/*
 * Tracks URL requests sent to the SDK side and routes their responses back. SendRequest assigns an
 * increasing id, records the request in gRequestMap until a response arrives, and queues it in
 * gSendQueue until it is sent. The queue is flushed at once when the SDK is available, or later
 * when S2E_SDK_INITIALIZED arrives. S2E_SEND_RESPONSE messages are matched by requestId and
 * forwarded to PxEntryLite.PushMessage, and ResendAllRequests re-queues every request still
 * pending.
 */
package com.pelronix.entrylite;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

class LiteClient {

    static class Request {
        private String url;
        private int reqId;

        public Request(String url, int reqId) {
            this.url = url;
            this.reqId = reqId;
        }

        public int GetRequestId() {
            return reqId;
        }

        public String GetUrl() {
            return url;
        }
    }

    private static LinkedList<Request> gSendQueue = new LinkedList<>();
    /**
     * Insertion order is kept, so ResendAllRequests re-sends pending requests in their original
     * order.
     */
    private static LinkedHashMap<Integer, Request> gRequestMap = new LinkedHashMap<>();
    private static int gReqId = 0;
    private static String CLIENT_VERSION = "1.0.1";

    private static int GenerateRequestId() {
        // Pre-increment makes the first id 1.
        return ++gReqId;
    }

    public static String GetClientVersion() {
        return CLIENT_VERSION;
    }

    public static void Initialize() {
        CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED, new ICmdHandler() {
            @Override
            public void Process(String msg) {
                if (!gSendQueue.isEmpty()) {
                    PushAllRequestsToServer();
                }
            }
        });
        CmdDispatcher.AddCmdHandler(ECommand.S2E_SEND_RESPONSE, new ICmdHandler() {
            @Override
            public void Process(String msg) {
                OnResponseMsgReceived(msg);
            }
        });
    }

    private static void OnResponseMsgReceived(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject args = jsonObject.getJSONObject("args");
            int reqId = args.getInt("requestId");
            // requestId is stripped so the forwarded payload holds only the response fields:
            // {"requestId":3,"data":1} becomes PushMessage(3, "{\"data\":1}").
            args.remove("requestId");
            if (gRequestMap.containsKey(reqId)) {
                gRequestMap.remove(reqId);
                PxEntryLite.PushMessage(reqId, args.toString());
            } else {
                Logger.Warn(String.format("LiteClient OnResponseMsgReceived reqId %d not exists", reqId));
            }
        } catch (JSONException e) {
            Logger.Error(String.format("LiteClient OnResponseMsgReceived error, %s", e.getMessage()));
        }
    }

    private static int PushAllRequestsToServer() {
        int success = 0;
        // Drains the whole queue, sending each request as E2S_EXEC_URL. If building a message
        // fails, the request leaves the queue but stays in gRequestMap, so ResendAllRequests can
        // send it again.
        while (!gSendQueue.isEmpty()) {
            Request request = gSendQueue.poll();
            if (request != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", ECommand.E2S_EXEC_URL.getValue());
                    JSONObject args = new JSONObject();
                    args.put("requestId", request.GetRequestId());
                    args.put("url", request.GetUrl());
                    jsonObject.put("args", args);
                    OpenPlatformMgr.SendMessage(jsonObject.toString());
                } catch (JSONException e) {
                    Logger.Error(String.format("LiteClient PushAllRequestsToSdk error, %s", e.getMessage()));
                }
            }
            // Counts every polled entry, including those whose message failed to build.
            success++;
        }
        return success;
    }

    public static void ResendAllRequests() {
        // Clearing first keeps each pending request in the queue only once after the rebuild.
        gSendQueue.clear();
        for (Request request : gRequestMap.values()) {
            gSendQueue.add(request);
        }
        if (OpenPlatformMgr.IsSdkAvailable()) {
            PushAllRequestsToServer();
        }
    }

    public static int SendRequest(String url) {
        Request request = new Request(url, GenerateRequestId());
        gRequestMap.put(request.GetRequestId(), request);
        gSendQueue.add(request);
        // When the SDK is not available, the request waits in the queue for the
        // S2E_SDK_INITIALIZED handler.
        if (OpenPlatformMgr.IsSdkAvailable()) {
            PushAllRequestsToServer();
        }
        // The returned id is the one later passed to PxEntryLite.PushMessage with the response.
        return request.GetRequestId();
    }
}
