package com.pelronix.entrylite;

/**
 * EntryLite events for the game: the answer of the SDK VM to an OpenUrl request.
 */
public interface IPxEntryLiteListener {
    /**
     * @param requestId the id that OpenUrl returned for the request
     * @param data the response's args as a JSON string, without requestId
     */
    void OnResult(int requestId, String data);
}
