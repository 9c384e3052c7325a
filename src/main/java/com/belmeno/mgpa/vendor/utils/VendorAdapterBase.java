/*
 * Abstract contract for an adapter that exposes a name, a settable description, a VendorCallback
 * registration and a token-to-name lookup; it holds no state of its own.
 */
package com.belmeno.mgpa.vendor.utils;

abstract public class VendorAdapterBase {
    
    public abstract String getName();

    public abstract String getDescription();
    
    public abstract void setDescription(String description);

    public abstract void setCallback(VendorCallback callback);
    
    public abstract String lookupName(String token);
}
