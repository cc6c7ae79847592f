/*
 * Enumerates the four blend modes a CAnimObject can record.
 */
package com.prilanor.engine;

public enum BlendState {
	Additive, AlphaBlend, NonPremultiplied, Opaque
}
