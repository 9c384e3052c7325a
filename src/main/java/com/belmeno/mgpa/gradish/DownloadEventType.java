/*
 * VACANT_DOWNLOAD is the only event type.
 */
package com.belmeno.mgpa.gradish;

public enum DownloadEventType {
    VACANT_DOWNLOAD
}
