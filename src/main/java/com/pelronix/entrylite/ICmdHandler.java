/*
 * Package-private callback; Process takes the message text and returns nothing.
 */
package com.pelronix.entrylite;

/**
 * Handles one platform message that CmdDispatcher routed to it by its "cmd" field.
 */
interface ICmdHandler {
    void Process(String msg);
}
