/*
 * Maps the integer "cmd" codes carried in JSON messages to enum constants, grouped into blocks by
 * leading digit. fromValue scans every constant and falls back to INVALID for any unknown code.
 */
package com.pelronix.entrylite;

enum ECommand {
    G_SEND_MESSAGE_TO_APP(10001),

    W2S_SEND_MSG_TO_GAME(20001),
    W2S_SEND_MSG_TO_WINDOW(20002),
    W2S_RPC_CALL(20003),
    W2S_INFORM_CLOSE(20004),
    W2S_OPEN_NEW(20005),

    S2W_SEND_MESSAGE_TO_WINDOW(30001),
    S2W_RPC_CALL(30002),
    S2W_RPC_CALL_RET(30003),
    S2W_REQUEST_CLOSE(30004),
    S2W_RPC_REMOVE_CACHED_FUNC(30005),

    S2E_SDK_INITIALIZED(40001),
    S2E_ON_CGI_PROCESS_COMPLETE(40002),
    S2E_START_PUERTS_VM(40003),
    S2E_PREPARE_GCRP_RES(40004),
    S2E_PERFORM_ENTRY_ACTION(40005),
    S2E_SEND_RESPONSE(40006),

    P2S_RPC_CALL(50001),

    S2P_RPC_CALL(60001),
    S2P_RPC_CALL_RET(60002),
    S2P_RPC_REMOVE_CACHED_FUNC(60003),
    S2P_MOUNT_AND_EXEC_APP(60004),

    E2S_EXEC_URL(70001),
    E2S_ENTRY_ACTION_CALLBACK(70002),

    W2E_RESET_RENDER_SCALE(80001),
    W2E_ENABLE_ABS_MOUSE_POS_UPDATE(80002),

    E2W_UPDATE_VIEW_RECT_INFO(90001),
    E2W_UPDATE_MONITOR_INFO(90002),
    E2W_UPDATE_ABS_MOUSE_POSITION(90003),
    E2W_UPDATE_GAME_RESOLUTION(90004),

    /**
     * Sentinel returned by fromValue for unknown codes; Dispatch ignores it, and fromValue(-1)
     * also yields it.
     */
    INVALID(-1);

    private final int value;

    ECommand(int value) {
        this.value = value;
    }

    /**
     * Linear scan over values(), which allocates a new array per call.
     */
    public static ECommand fromValue(int value) {
        for (ECommand type : values()) {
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
