/*
 * Move is native's 0 and Resize its 1, so the order must stay as it is.
 */
package com.pelronix.embedded;

/**
 * Window transform reported by a page through IPxViewListener.OnEventTransform, indexed by
 * native's number.
 */
public enum EPxTransformType {
	EPxTransformTypeMove,
	EPxTransformTypeResize,
}
