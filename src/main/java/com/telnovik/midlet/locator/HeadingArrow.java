/*
 * Draws an arrow rotated to the travel direction of the latest fix, and draws nothing until a fix
 * with a direction has arrived. updateFromFix copies the direction in, and paint draws the widget
 * background and then the arrow. The dualTone flag chooses between four gradient edges forming a
 * diamond and two thick red and black halves.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.geom.IntRect;
import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.Widget;

import javax.microedition.lcdui.Graphics;

/**
 * A small arrow to show heading.
 */
public class HeadingArrow extends Widget {
	// constants
	private static final long arrowScale = FixedMath.parse("0.5"); // size relative to containing square
	private static final int arrowWidth = 30;
	private static final int arrowHeight = 30;
	/**
	 * RGB triples passed to GeoUtils.drawGradientLine for the front and back edges.
	 */
	private static final int[] activeColor = { 192, 64, 64 };
	private static final int[] inactiveColor = { 64, 64, 64 };
	// configuration
	private int travelDirection;
	private boolean hasDirection;
	private boolean dualTone;

	public HeadingArrow(boolean dualTone) {
		setSize(arrowWidth, arrowHeight);
		setTransparent(true);
		// Until a direction is known, paint skips both the background and the arrow.
		hasDirection = false;
		this.dualTone = dualTone;
	}
	
	public void paint(Graphics g) {
		if (hasDirection) {
			super.paint(g);
			drawArrow(g);
		}
	}

	public void updateFromFix(GpsTripData tripData) {
		if (tripData.hasCurrentPosition()) {
			GeoPosition geoPosition = tripData.getCurrentPosition();
			// A fix without a direction keeps the previous direction and leaves hasDirection
			// unchanged.
			if (geoPosition.hasTravelDirection()) {
				travelDirection = geoPosition.getTravelDirection();
				hasDirection = true;
			}
		}
	}
	
	public void drawArrow(Graphics g) {
        final IntRect rect = getBounds();
        // inner arrow
        int radius = Math.min(rect.width(), rect.height());
        int flangeLength = radius/3;
        long phi = FixedMath.multiply(FixedMath.fromInt(
        		GeoUtils.normalizeHeading(-travelDirection)), FixedMath.radiansPerDegree);
        int cx = rect.centerX();
        int cy = rect.centerY();
        long arrowLength = FixedMath.multiply(FixedMath.fromInt(radius), arrowScale);
        int x1 = (int)FixedMath.roundToInt(FixedMath.multiply(FixedMath.cos(phi), arrowLength));
        // Tip offset from the centre; y is later subtracted from cy because screen y grows
        // downward. When phi is 0, x1 is 15 and y1 is 0, so the tip sits 15 pixels right of the
        // centre.
        int y1 = (int)FixedMath.roundToInt(FixedMath.multiply(FixedMath.sin(phi), arrowLength));
        long flangeScaleLength = FixedMath.multiply(FixedMath.fromInt(flangeLength), arrowScale);
        // flange points
        int x2 = (int)FixedMath.roundToInt(FixedMath.multiply(-FixedMath.sin(phi), flangeScaleLength));
        int y2 = (int)FixedMath.roundToInt(FixedMath.multiply(FixedMath.cos(phi), flangeScaleLength));

        if (dualTone) {
        	// do it with a gradient
	        GeoUtils.drawGradientLine(g, activeColor, cx+x1, cy-y1, cx+x2, cy-y2, cx, cy);
	        GeoUtils.drawGradientLine(g, inactiveColor, cx+x2, cy-y2, cx-x1, cy+y1, cx, cy);
	        GeoUtils.drawGradientLine(g, inactiveColor, cx-x1, cy+y1, cx-x2, cy+y2, cx, cy);
	        GeoUtils.drawGradientLine(g, activeColor, cx-x2, cy+y2, cx+x1, cy-y1, cx, cy);
        } else {
	        // The red call starts at the tip and the black one at the tail; both pass the same two
	        // flange points.
	        g.setColor(Colors.RED);
	        GeoUtils.drawThickLine(g, cx+x1, cy-y1, cx+x2, cy-y2, cx-x2, cy+y2);
	        g.setColor(Colors.BLACK);
	        GeoUtils.drawThickLine(g, cx-x1, cy+y1, cx+x2, cy-y2, cx-x2, cy+y2);
        }
	}

}
