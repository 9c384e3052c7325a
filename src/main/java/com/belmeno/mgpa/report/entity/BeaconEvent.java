/*
 * Names the events that the SDK reports to its analytics, one constant for each event.
 */
package com.belmeno.mgpa.report.entity;

/**
 * Events reported to Beacon analytics.
 */
public enum BeaconEvent {
    VMP_IN_GAME_PRE_DOWNLOAD
}
