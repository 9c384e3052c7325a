/*
 * Package-private; getValue is the int that OpenUrl returns, so callers test for a result below 0
 * to detect failure.
 */
package com.pelronix.entrylite;

/**
 * Failures of PxEntryLite.OpenUrl. The values are negative, because a successful OpenUrl returns
 * a request id, and those start at 1.
 */
enum EOpenUrlErrorCode {
    NOT_IN_MAIN_THREAD(-1),
    ACTIVITY_NOT_SET(-2),
    EMBED_STARTUP_FAILED(-3),
    GAMELET_STARTUP_FAILED(-4);

    private final int value;

    EOpenUrlErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
