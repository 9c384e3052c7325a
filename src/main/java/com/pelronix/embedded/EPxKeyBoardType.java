/*
 * Each constant's ordinal is native's number (0 default, 1 number, 2 password), so their order
 * must not change.
 */
package com.pelronix.embedded;

/**
 * Keyboard asked for by a native text field, indexed by native's number (see
 * PxInputSystem.EPxInputKeyBoard_*).
 */
public enum EPxKeyBoardType {
	EPxKeyBoardTypeDefault,
	EPxKeyBoardTypeNumber,
	EPxKeyBoardTypePassword,
}
