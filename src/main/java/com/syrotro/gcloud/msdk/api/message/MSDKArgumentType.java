/*
 * Lists argument and return types, each with the numeric id used in JSON messages.
 */
package com.syrotro.gcloud.msdk.api.message;

/* 参数类型 */
public enum MSDKArgumentType {
    MSDKArgumentType_UNDEFINE(-3),
    MSDKArgumentType_NULL(-2),
    MSDKArgumentType_VOID(-1),
    MSDKArgumentType_STRING(0),
    MSDKArgumentType_NUMBER(1),
    MSDKArgumentType_BOOLEAN(2),
    MSDKArgumentType_OBJECT(3),
    MSDKArgumentType_CALLBACK(4);

    int id;

    MSDKArgumentType(int i) {
        this.id = i;
    }

    /**
     * Scans all constants for a matching id; an unknown id such as 7 yields
     * MSDKArgumentType_UNDEFINE instead of an exception.
     */
    static MSDKArgumentType valueOf(int i) {
        for (MSDKArgumentType type : MSDKArgumentType.values()) {
            if (type.id == i) {
                return type;
            }
        }

        return MSDKArgumentType.MSDKArgumentType_UNDEFINE;
    }

}
