/*
 * Geometry and background color that a child widget reads from its container.
 */
package com.telnovik.midlet.gui;

import com.telnovik.midlet.geom.IntRect;

public interface Bounded {
	IntRect getBounds();
	int getBackgroundColor();
	int getWidth();
	int getHeight();
}
