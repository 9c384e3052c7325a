/*
 * Constants that Java and the scripts must agree on.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Ids shared with the scripts of the JS VM.
 */
public class JSMessageDefine {

    /** Lifecycle events as the "android-lifecycle" module knows them. */
    public enum LifeCycleMethod {
        /**
         * Each constant's number is its fixed id. Reordering the constants doesn't change the ids,
         * but changing a number breaks what the scripts expect.
         */
        onCreate(1),
        onNewIntent(2),
        onReceiveIntent(3),
        onActivityCreated(4),
        onActivityStarted(5),
        onActivityResumed(6),
        onActivityPaused(7),
        onActivityStopped(8),
        onActivitySaveInstanceState(9),
        onActivityDestroyed(10),
        onActivityResult(11),
        onRequestPermissionsResult(12);

        /**
         * Stored as long; getValue returns it for the message to the scripts.
         */
        private final long value;

        LifeCycleMethod(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }
}
