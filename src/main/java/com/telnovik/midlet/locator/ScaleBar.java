package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.Widget;
import com.telnovik.midlet.locator.units.Unit;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a nice map-like scale bar to convey approximation of geographic distances.
 */
public class ScaleBar extends Widget {
	private static final int tickHeight = 7;
    private static final long oneUnit = FixedMath.fromInt(1); 
	private static final long stepFactor = FixedMath.fromInt(10);
	// configuration
	private String label;
	private int barWidth;
	private Font font;
	private boolean exact;	// true if the bar shows a single fine unit
	
	public ScaleBar(int x, int y, int width, int height, long scale) {
		super(x, y, width, height);
		setTransparent(true);
		fitToScale(scale);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	
	/**
	 * Chooses a bar length rounded to one significant digit that fits the widget. Major units are
	 * used when the full width is at least one major unit, fine units otherwise. For example, 2.34
	 * major units gives a bar labeled 2. The scale returned changes only in the one-fine-unit
	 * fallback.
	 */
	public long fitToScale(long scale) {
		final Unit unit = AppPreferences.getInstance().getDistanceUnit(); 
		// width of full scale, in fixed point
		long fullWidth = FixedMath.multiply(scale, FixedMath.fromInt(width));
		// same in major units
		long majorWidth = unit.toMajor(fullWidth);
		// use fine units for display if major units would not be accurate
		long step, stepWidth;
		String suffix;
		int exp = exponentOf(majorWidth);
		if (exp < 0) {
			long totalMinor = unit.toMinor(fullWidth);
			int fineExp = exponentOf(totalMinor);
			if (fineExp < 0) {
				// fine unit won't fit - use one fine unit as fallback
				step = oneUnit;
				stepWidth = unit.fromMinor(step);
				// returned scale always has width = 1 unit
				scale = FixedMath.divide(stepWidth, FixedMath.fromInt(width));
			} else {
				step = niceStep(totalMinor, fineExp); 
				stepWidth = unit.fromMinor(step);
			}
			// True when the step is at most one fine unit. The caller then disables zooming in.
			exact = FixedMath.roundToInt(step) <= 1;
			suffix = unit.getFineSymbol();
		} else {
			// ok, fits in major unit
			step = niceStep(majorWidth, exp);
			stepWidth = unit.fromMajor(step);
			suffix = unit.getSymbol();
			exact = false;
		}
		barWidth = (int)FixedMath.roundToInt(FixedMath.divide(stepWidth, scale));
		label = "" + FixedMath.roundToInt(step) + suffix;
		return scale;
	}
	
	/**
	 * Returns the power of ten of the leading digit: 2340 gives 3, 0.034 gives -2, and exactly 1
	 * gives 0.
	 */
	private static int exponentOf(long n) {
		int exp = 0;
		long fn = FixedMath.abs(n);
		if (fn > oneUnit) {
			long value = FixedMath.roundToInt(fn);
			while (value >= 10) {
				value /= 10;
				exp++;
			}
		} else {
			while (fn < oneUnit) {
				fn = FixedMath.multiply(fn, stepFactor);
				exp--;
			}
		}
		// return largest exp such that 10^exp <= n
		return exp;
	}
	
	/**
	 * Rounds width to one significant digit at the given exponent; 2340 at exponent 3 becomes 2
	 * times 1000, or 2000.
	 */
	private static long niceStep(long width, int exp) {
		long scaleWidth = FixedMath.pow(stepFactor, FixedMath.fromInt(exp));
		long roundedWidth = FixedMath.roundHalfDown(FixedMath.divide(width, scaleWidth));
		return FixedMath.multiply(roundedWidth, scaleWidth);
	}
	
	/**
	 * The four one-pixel offset copies in white form an outline, so the black bar stays readable
	 * over the track.
	 */
	public void paint(Graphics g) {
		// draw in white as outline around black bar
		g.setColor(Colors.WHITE);
		drawBar(g, 1, 0);
		drawBar(g, -1, 0);
		drawBar(g, 0, 1);
		drawBar(g, 0, -1);
		// draw bar in black
		g.setColor(Colors.BLACK);
		drawBar(g, 0, 0);
	}
	
	private void drawBar(Graphics g, int dx, int dy) {
		// left/right ticks
		g.drawLine(1+dx, height-tickHeight-1+dy, 1+dx, height-2+dy);
		g.drawLine(barWidth-1+dx, height-tickHeight-1+dy, barWidth-1+dx, height-2+dy);
		// line
		int lineY = height-3-2+dy;
		g.drawLine(1+dx, lineY, barWidth-1+dx, lineY);
		// center label
		g.setFont(font);
		// The label is centered over the bar itself, not the whole widget.
		int labelCenterX = (barWidth-font.stringWidth(label))/2+dx;
		g.drawString(label, labelCenterX, lineY-1, Graphics.BOTTOM|Graphics.LEFT);
	}

	public boolean isExact() {
		return exact;
	}

}
