/*
 * Identifies each bridge kind by a lowercase name, which the shown bridges put into their log line
 * when game info is not sent.
 */
package com.belmeno.mgpa.vendor;

public enum VendorBridgeType {
    NONE("none"),
    HUAWEI("huawei"),
    KOGHUAWEI("koghuawei"),
    OPPO("oppo"),
    OPPO_COSA("oppo_cosa"),
    SAMSUNG_COMMON("samsung_common"),
    SAMSUNG_INTERNATIONAL("samsung_international"),
    XIAOMI("xiaomi"),
    VIVO_BINDER("vivo_binder"),
    VIVO_SOCKET("vivo_socket");

    /**
     * getName gives this lowercase text, while the enum's own name() still gives the constant's
     * name, such as "SAMSUNG_COMMON".
     */
    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
