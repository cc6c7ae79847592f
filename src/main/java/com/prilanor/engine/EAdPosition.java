/*
 * Six screen anchors for an ad, three along the top edge and three along the bottom.
 */
package com.prilanor.engine;

/**
 * Possible ad positions.
 */
public enum EAdPosition {
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT;
}
