/*
 * Packs and unpacks 0xRRGGBB integers and derives shades using FixedMath long values. darken
 * scales each channel by 0.7, and brighten divides each channel by 0.7, capped at 255. rgbToHsv
 * and hsvToRgb convert between packed colors and hue, saturation and value fractions in 0..1. The
 * masks ignore the top byte, so any alpha bits are dropped.
 */
package com.telnovik.midlet.gui;

import com.telnovik.midlet.FixedMath;

public class Colors {
	
	private static final long FIXED_ONE = FixedMath.fromInt(1);
	private static final long FIXED_255 = FixedMath.fromInt(255);
	/**
	 * darken multiplies each channel by this value and brighten divides by it.
	 */
	private static final long FACTOR = FixedMath.parse("0.7");
	
	private static final int RED_MASK = 0x00ff0000;
	private static final int GREEN_MASK = 0x0000ff00;
	private static final int BLUE_MASK = 0x000000ff;
	
	public static final int BLACK = Colors.pack(0, 0, 0);
	public static final int WHITE = Colors.pack(255, 255, 255);
	public static final int RED = Colors.pack(255, 0, 0);
	public static final int GREEN = Colors.pack(0, 255, 0);
	public static final int BLUE = Colors.pack(0, 0, 255);
	public static final int LIGHT_BLUE = Colors.pack(0x80, 0xa5, 0xff);
	/** Background of the data panel, and outline of text drawn over the map. */
	public static final int BACKGROUND = WHITE;
	/** Text drawn over the data panel and the map. */
	public static final int FOREGROUND = BLACK;
		
	/**
	 * Returns {h, s, v} as fixed-point fractions. Pure green: max 255, min 0, v 1, s 1, hr 1, hg
	 * 0, hb 1, so h = (2 + 1 - 1) / 6 = 1/3.
	 */
	public static long[] rgbToHsv(int rgb) {
		long[] hsv = new long[3];
		int r = (rgb & Colors.RED_MASK) >> 16;
		int g = (rgb & Colors.GREEN_MASK) >> 8;
		int b = rgb & Colors.BLUE_MASK;
		int max = r > g ? r : g;
		if (b > max)
			max = b;
		int min = r < g ? r : g;
		if (b < min)
			min = b;
		long vMax = FixedMath.fromInt(max);
		long vMin = FixedMath.fromInt(min);
		// v is a fraction between 0 and 1
		long v = FixedMath.divide(vMax, FixedMath.fromInt(255));
		// s is a fraction between 0 and 1
		long s;
		// For black max is 0; setting s to 0 avoids dividing by zero.
		if (max != 0)
			s = FixedMath.divide(vMax - vMin, vMax);
		else 
			s = 0;
		// h is a value between 0 and 1
		long h;
		// Greys have s 0 and vMax equal to vMin, so hue is reported as 0 rather than dividing by
		// zero.
		if (s == 0)
			h = 0; // undefined
		else {
			long hr = FixedMath.divide(vMax - FixedMath.fromInt(r), vMax - vMin);
			long hg = FixedMath.divide(vMax - FixedMath.fromInt(g), vMax - vMin);
			long hb = FixedMath.divide(vMax - FixedMath.fromInt(b), vMax - vMin);
			if (r == max)
				h = hb - hg;
			else if (g == max)
				h = FixedMath.fromInt(2) + hr - hb;
			else
				h = FixedMath.fromInt(4) + hg - hr;
			h = FixedMath.divide(h, FixedMath.fromInt(6));
			// Magenta (255, 0, 255) gives (0 - 1) / 6 = -1/6, which is wrapped to 5/6.
			if (h < 0)
				h += FIXED_ONE;
		}
		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;
		return hsv;
	}
	
	/**
	 * With s 0 every channel equals v times 255, giving grey. Otherwise the sector number i picks
	 * which of v, p, q and t goes to each channel.
	 */
	public static int hsvToRgb(long h, long s, long v) {
		long R = 0, G = 0, B = 0;
		int r, g, b;
		if (s == 0) {
			r = (int) FixedMath.roundToInt(FixedMath.multiply(v, FIXED_255));
			g = r;
			b = r;
		} else {
			long iH = h - FixedMath.roundHalfDown(h);
			long f = FixedMath.multiply(iH, FixedMath.fromInt(6));
			long iF = f - FixedMath.roundHalfDown(f);
			long p = FixedMath.multiply(v, (FIXED_ONE - s));
			long q = FixedMath.multiply(v, (FIXED_ONE - FixedMath.multiply(s, iF)));
			long t = FixedMath.multiply(v, (FIXED_ONE - FixedMath.multiply(s, FIXED_ONE - iF)));
			int i = (int) FixedMath.roundToInt(f - iF);
			// If i falls outside 0..5, R, G and B keep their initial 0 and the result is black.
			switch (i) {
			case 0: 
				R = v;
				G = t;
				B = p;
				break;
			case 1: 
				R = q;
				G = v;
				B = p;
				break;
			case 2: 
				R = p;
				G = v;
				B = t;
				break;
			case 3: 
				R = p;
				G = q;
				B = v;
				break;
			case 4: 
				R = t;
				G = p;
				B = v;
				break;
			case 5: 
				R = v;
				G = p;
				B = q;
				break;
			}
			r = (int) FixedMath.roundToInt(FixedMath.multiply(R, FIXED_255));
			g = (int) FixedMath.roundToInt(FixedMath.multiply(G, FIXED_255));
			b = (int) FixedMath.roundToInt(FixedMath.multiply(B, FIXED_255));
		}
		return Colors.pack(r, g, b);
	}

	/**
	 * Each channel is scaled by 0.7 and rounded; a channel of 200 becomes 140. Black stays black.
	 */
	public static int darken(int rgb) {
		int r = (int) FixedMath.roundToInt(FixedMath.multiply(FixedMath.fromInt((rgb & Colors.RED_MASK) >> 16), FACTOR));
		int g = (int) FixedMath.roundToInt(FixedMath.multiply(FixedMath.fromInt((rgb & Colors.GREEN_MASK) >> 8), FACTOR));
		int b = (int) FixedMath.roundToInt(FixedMath.multiply(FixedMath.fromInt(rgb & Colors.BLUE_MASK), FACTOR));
		return Colors.pack(r, g, b);
	}
	
	/**
	 * A channel of 100 becomes about 143, and 200 would be about 286 but is capped at 255. Black
	 * stays black, so a black base gives the same highlight and shadow.
	 */
	public static int brighten(int rgb) {
		int r = (int) FixedMath.roundToInt(FixedMath.min(FixedMath.divide(FixedMath.fromInt((rgb & Colors.RED_MASK) >> 16), FACTOR), FIXED_255));
		int g = (int) FixedMath.roundToInt(FixedMath.min(FixedMath.divide(FixedMath.fromInt((rgb & Colors.GREEN_MASK) >> 8), FACTOR), FIXED_255));
		int b = (int) FixedMath.roundToInt(FixedMath.min(FixedMath.divide(FixedMath.fromInt(rgb & Colors.BLUE_MASK), FACTOR), FIXED_255));
		return Colors.pack(r, g, b);		
	}

	/**
	 * Channels are not masked, so values must be 0..255 or they spill into the neighbouring
	 * channel: pack(0, 256, 0) equals pack(1, 0, 0).
	 */
	public static int pack(int r, int g, int b) {
		int rgb = r;
		rgb <<= 8;
		rgb |= g;
		rgb <<= 8;
		rgb |= b;
		return rgb;
	}
	
	public static int[] splitChannels(int color) {
		int[] rgb = new int[3];
		rgb[0] = (color & Colors.RED_MASK) >> 16;
		rgb[1] = (color & Colors.GREEN_MASK) >> 8;
		rgb[2] = color & Colors.BLUE_MASK;
		return rgb;
	}

	/**
	 * LIGHT_BLUE gives "r=128, g=165, b=255".
	 */
	public static String describe(int color) {
		int[] rgb = splitChannels(color);
		return "r=" + rgb[0] + ", g=" + rgb[1] + ", b=" + rgb[2];
	}
	
}
