/*
 * Routes JSON command messages to handlers registered per command code. AddCmdHandler and
 * RemoveCmdHandler edit a static map from ECommand to an insertion-ordered handler set; Dispatch
 * reads the integer "cmd" field, maps it through ECommand.fromValue and hands the raw string to
 * each handler. OnMessageToEntry posts Dispatch to the main thread through Utils. The static map
 * has no locking.
 */
package com.pelronix.entrylite;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class CmdDispatcher {

    /**
     * TreeMap orders keys by enum declaration order; the LinkedHashSet values ignore a second
     * registration of the same handler object and keep registration order.
     */
    private static final TreeMap<ECommand, Set<ICmdHandler>> gCmdHandlerMap = new TreeMap<>();

    public static void AddCmdHandler(ECommand cmd, ICmdHandler cmdHandler) {
        Set<ICmdHandler> cmdHandlerSet = gCmdHandlerMap.get(cmd);
        if (cmdHandlerSet == null) {
            cmdHandlerSet = new LinkedHashSet<>();
            gCmdHandlerMap.put(cmd, cmdHandlerSet);
        }
        cmdHandlerSet.add(cmdHandler);
    }

    public static void Dispatch(String msg) {
        // Malformed JSON, a missing "cmd" or an unknown code leaves INVALID, and the message is
        // dropped without logging.
        ECommand cmd = ECommand.INVALID;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            cmd = ECommand.fromValue(jsonObject.getInt("cmd"));
        } catch (JSONException e) {
        }
        try {
            if (cmd != ECommand.INVALID) {
                Set<ICmdHandler> cmdHandleSet = gCmdHandlerMap.get(cmd);
                if (cmdHandleSet != null) {
                    // Iterate a copy so handlers may add or remove themselves while processing
                    Set<ICmdHandler> cmdHandleSetCopy = new LinkedHashSet<>(cmdHandleSet);
                    for (ICmdHandler cmdHandler : cmdHandleSetCopy) {
                        cmdHandler.Process(msg);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from one handler stops the remaining handlers for that message.
            e.printStackTrace();
        }
    }

    private static int OnMessageToEntry(final String msg) {
        Logger.Debug("OnMessageToEntry: " + msg);
        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                Dispatch(msg);
            }
        });
        // Returns 0 as soon as Dispatch is scheduled, before any handler runs.
        return 0;
    }

    private static int OnMessageToGame(String msg) {
        Logger.Debug("OnMessageToGame: " + msg);
        return 0;
    }

    public static void RemoveCmdHandler(ECommand cmd, ICmdHandler cmdHandler) {
        Set<ICmdHandler> cmdHandlerSet = gCmdHandlerMap.get(cmd);
        if (cmdHandlerSet != null) {
            cmdHandlerSet.remove(cmdHandler);
        }
    }
}
