/*
 * Draws an arrow that points toward the trip destination relative to the current direction of
 * travel, on a transparent widget. onPosition copies the trip bearing and the travel direction
 * into fields and sets hasHeading. paint draws nothing until that flag is set, then paints the
 * widget through the superclass and calls drawArrow. drawArrow uses fixed-point trigonometry to
 * place four vertices around the centre of the bounds, then draws them as gradient lines or as
 * thick lines with a white border, depending on the constructor flag.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.geom.IntRect;
import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.Widget;
import javax.microedition.lcdui.Graphics;

public class DestinationArrow extends Widget
{
	private static final long HALF;
    private static final long ONE;

	private static final int ARROW_SIZE;
	private static final int BASE_WIDTH;
	private static final int HEAD_SIZE;
	private static final int TAIL_SIZE;
	/**
	 * Degrees set together in onPosition; drawArrow uses only their difference.
	 */
	private int bearing, travelDirection;
	/**
	 * hasHeading becomes true on the first usable position, and nothing in this class sets it back
	 * to false.
	 */
	private boolean hasHeading, fullArrow;
	
	static
	{
		HALF = FixedMath.parse("0.5");
		ONE = FixedMath.fromInt(1);

		ARROW_SIZE = 40;
		BASE_WIDTH = 30;
		HEAD_SIZE = 30;
		TAIL_SIZE = 30;
	}
	
	public DestinationArrow(boolean fullArrow)
	{
		setTransparent(true);
		setSize(HEAD_SIZE, TAIL_SIZE);
		
		setForeground(Colors.pack(192,64,64));
		hasHeading = false;
		
		this.fullArrow = fullArrow;
	}

	public void paint(Graphics g)
	{
		if (hasHeading)
		{
			super.paint(g);
			drawArrow(g);
		}
	}

	public void onPosition(GpsTripData trip)
	{
		// Positions without a destination or travel direction leave the fields unchanged, so the
		// arrow keeps its last heading.
		if (trip.hasDestination())
		{
			GeoPosition currentPosition = trip.getCurrentPosition();

			if (currentPosition.hasTravelDirection())
			{
				travelDirection = currentPosition.getTravelDirection();
				bearing = trip.getBearing();
				hasHeading = true;
			}
		}
	}

	/**
	 * Draws the heading arrow, either outlined with gradient lines or filled.
	 * @param g graphics context
	 */
	public void drawArrow(Graphics g)
	{
		int [] x = new int [4];
		int [] y = new int [4];
		int[] rgb = Colors.splitChannels(foreground);

		IntRect bounds = getBounds();
		
		//Fixed point precision
		long arrowSize = FixedMath.multiply(FixedMath.fromInt(ARROW_SIZE),FixedMath.radiansPerDegree);
		// ARROW_SIZE is an angle: 40 degrees in radians, half of it (20 degrees) being each barb's
		// spread from the arrow axis.
		long halfArrowSize = FixedMath.multiply(arrowSize,HALF);
		// The smaller bounds side sets the scale; half of it is the distance from centre to tip.
		long rawArrowSize = FixedMath.fromInt(Math.min(bounds.width(), bounds.height()));
		long halfRawArrowSize = FixedMath.multiply(rawArrowSize,HALF);
		long baseWidth = FixedMath.multiply(FixedMath.fromInt(BASE_WIDTH),FixedMath.radiansPerDegree);
		// edgeLength is r + r·cos(20°), about 1.94·r; a 30-pixel box gives r = 15 and an edge of
		// about 29 pixels.
		long edgeLength = halfRawArrowSize + FixedMath.multiply(halfRawArrowSize,FixedMath.cos(halfArrowSize));
		// Triangle tip–barb–notch has angles 20° at the tip and 30° at the barb, leaving 130° at
		// the notch.
		long tipToBaseAngle = (FixedMath.pi - halfArrowSize - baseWidth);
		// Angle 0 puts the tip right of centre and 90 puts it above, because y subtracts the sine
		// (screen y grows downward).
		long rotationAngle = FixedMath.multiply(FixedMath.fromInt(GeoUtils.normalizeHeading(bearing - travelDirection)),FixedMath.radiansPerDegree);
		long backAngle = rotationAngle - halfArrowSize;
		long frontAngle = rotationAngle + halfArrowSize;
		int midX = bounds.centerX(), midY = bounds.centerY();
		
		x[0] = midX + (int) FixedMath.roundToInt(FixedMath.multiply(halfRawArrowSize, FixedMath
				.cos(rotationAngle)));
		y[0] = midY - (int) FixedMath.roundToInt(FixedMath.multiply(halfRawArrowSize, FixedMath
				.sin(rotationAngle)));
		// Barbs x[1]/x[3] step back from the tip along the axis angle minus and plus the half
		// spread.
		x[1] = x[0] - (int) FixedMath.roundToInt(FixedMath.multiply(edgeLength, FixedMath
				.cos(backAngle)));
		y[1] = y[0] + (int) FixedMath.roundToInt(FixedMath.multiply(edgeLength, FixedMath
				.sin(backAngle)));
		x[3] = x[0] - (int) FixedMath.roundToInt(FixedMath.multiply(edgeLength, FixedMath
				.cos(frontAngle)));
		y[3] = y[0] + (int) FixedMath.roundToInt(FixedMath.multiply(edgeLength, FixedMath
				.sin(frontAngle)));

		// Law of sines
		long radius = FixedMath.divide(FixedMath.multiply(edgeLength,FixedMath.sin(baseWidth)),FixedMath.sin(tipToBaseAngle));

		// The notch lies on the axis, radius back from the tip.
		x[2] = x[0] - (int) FixedMath.roundToInt(FixedMath.multiply(radius, FixedMath
				.cos(rotationAngle)));
		y[2] = y[0] + (int) FixedMath.roundToInt(FixedMath.multiply(radius, FixedMath
				.sin(rotationAngle)));
		
		if(fullArrow)
		{
			// Closes the outline 0-1-2-3-0, each edge graded toward the centre point.
			for(int i = 1; i < x.length; i++)
			{
				GeoUtils.drawGradientLine(g, rgb, x[i-1], y[i-1], x[i], y[i], midX, midY);
			}
			GeoUtils.drawGradientLine(g, rgb, x[x.length-1], y[y.length-1], x[0], y[0],  midX, midY);
		}
		else
		{
			// White copies shifted one pixel left, right, up and down go first, so the coloured
			// pair drawn last sits inside a white border.
			g.setColor(Colors.WHITE);
			GeoUtils.drawThickLine(g, x[0]-1, y[0], x[1]-1, y[1], x[2]-1, y[2]);
			GeoUtils.drawThickLine(g, x[0]-1, y[0], x[3]-1, y[3], x[2]-1, y[2]);
			GeoUtils.drawThickLine(g, x[0]+1, y[0], x[1]+1, y[1], x[2]+1, y[2]);
			GeoUtils.drawThickLine(g, x[0]+1, y[0], x[3]+1, y[3], x[2]+1, y[2]);
			
			GeoUtils.drawThickLine(g, x[0], y[0]-1, x[1], y[1]-1, x[2], y[2]-1);
			GeoUtils.drawThickLine(g, x[0], y[0]-1, x[3], y[3]-1, x[2], y[2]-1);
			GeoUtils.drawThickLine(g, x[0], y[0]+1, x[1], y[1]+1, x[2], y[2]+1);
			GeoUtils.drawThickLine(g, x[0], y[0]+1, x[3], y[3]+1, x[2], y[2]+1);
			
			g.setColor(rgb[0],rgb[1],rgb[2]);
			GeoUtils.drawThickLine(g, x[0], y[0], x[1], y[1], x[2], y[2]);
			GeoUtils.drawThickLine(g, x[0], y[0], x[3], y[3], x[2], y[2]);
		}
	}
}
