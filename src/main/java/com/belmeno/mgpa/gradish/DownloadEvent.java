/*
 * An immutable pair of an event type and its text, posted through EventDispatcher.
 */
package com.belmeno.mgpa.gradish;

public class DownloadEvent {

    public final DownloadEventType type;
    public final String info;

    public DownloadEvent(DownloadEventType type, String info) {
        this.type = type;
        this.info = info;
    }
}
