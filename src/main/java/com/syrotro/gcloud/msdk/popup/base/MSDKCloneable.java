/*
 * Typed clone contract; MSDKPopupConfig implements it by copying every field.
 */
package com.syrotro.gcloud.msdk.popup.base;

public interface MSDKCloneable<T> {
    T clone();
}
