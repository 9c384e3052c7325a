/*
 * There is a single value, and PxEmbedMgr.SystemFontAbility ignores the load type it is given.
 */
package com.pelronix.embedded;

/**
 * Which system fonts PxEmbedMgr.SystemFontAbility registers up front: Empty registers none and
 * leaves every font to be looked up when a page asks for it.
 */
public enum EPxSystemFontLoadType {
	EPxSystemFontLoadEmpty,
}
