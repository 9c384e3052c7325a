/*
 * Enum passed to IPxViewDrawListener.CheckSupportCapability, one constant per feature.
 */
package com.pelronix.embedded.SubView;

/**
 * Optional drawing features native asks about; the software canvas supports none of them.
 */
public enum EPxDrawCapabilitySupportType {
    EPxDrawCapabilitySupportSlot,
    EPxDrawCapabilitySupportCanvas,
}
