/*
 * Draws a widget's border inside the owner's own width and height, with a line pattern chosen by
 * style. The bevel colors are derived once, on the first paint, from a base color: the owner's
 * background for FRAME, otherwise the parent's background. brighten gives the highlight, darken
 * the shadow, and a second darken the inner shadow. FRAME uses none of these; it repeats a
 * rectangle in the color from setColor, once per unit of thickness, while the other styles always
 * draw two pixels. NONE, or any unknown style, draws nothing.
 */
package com.telnovik.midlet.gui;

import javax.microedition.lcdui.Graphics;

public class Border {

	private Widget owner;
	private int color;
	private int thickness;
	private int style;
	private int highlight;
	private int shadow;
	private int innerShadow;
	
	public final static int NONE = 0;
	public final static int RAISED = 1;
	public final static int SUNKEN = 2;
	public final static int OUTLINE = 3;
	public final static int FRAME = 4;
	
	public Border(Widget owner, int thickness, int style) {
		this.owner = owner;
		this.thickness = thickness;
		this.style = style;
		this.color = Colors.WHITE;
		// A negative shadow means the colors are not derived yet. Packed colors are never
		// negative, so paint derives them only once and later background changes are not picked
		// up.
		shadow = -1;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public void paint(Graphics g) {
		// Coordinates start at 0, so the last pixel is the size minus one: a width of 20 gives
		// maxX 19.
		int maxX = owner.getWidth() - 1;
		int maxY = owner.getHeight() - 1;
		if (shadow < 0) {
			int rgb = style == Border.FRAME
				? owner.getBackgroundColor()
				: owner.getParentBackground();
			highlight = Colors.brighten(rgb);
			shadow = Colors.darken(rgb);
			innerShadow = Colors.darken(shadow);
		}
		switch (style) {
			case SUNKEN:
				drawSunken(g, 0, 0, maxX, maxY);
				break;
			case RAISED:
				drawRaised(g, 0, 0, maxX, maxY);
				break;
			case OUTLINE:
				drawOutline(g, 0, 0, maxX, maxY);
				break;
			case FRAME:
				drawFrame(g, 0, 0, maxX, maxY);
				break;
		}
	}
	
	/**
	 * Shadow and inner shadow go on the top and left, with white and the parent background on the
	 * bottom and right, so the area looks pressed in.
	 */
	private void drawSunken(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(shadow);
		g.drawLine(x1, y1, x2 - 1, y1);
		g.drawLine(x1, y1, x1, y2 - 1);
		g.setColor(innerShadow);
		g.drawLine(x1 + 1, y1 + 1, x2 - 2, y1 + 1);
		g.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 2);
		g.setColor(0xffffff);
		g.drawLine(x1, y2, x2, y2);
		g.drawLine(x2, y1, x2, y2);
		g.setColor(owner.getParentBackground());
		g.drawLine(x1 + 1, y2 - 1, x2 - 1, y2 - 1);
		g.drawLine(x2 - 1, y1 + 1, x2 - 1, y2 - 1);
	}
	
	/**
	 * The highlight goes on the top and left; innerShadow forms the outer bottom and right edge
	 * and shadow the line just inside it, so the area looks raised.
	 */
	private void drawRaised(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(highlight);
		g.drawLine(x1, y1, x2 - 1, y1);
		g.drawLine(x1, y1, x1, y2 - 1);
		g.setColor(innerShadow);
		g.drawLine(x1, y2, x2, y2);
		g.drawLine(x2, y1, x2, y2);
		g.setColor(shadow);
		g.drawLine(x1 + 1, y2 - 1, x2 - 1, y2 - 1);
		g.drawLine(x2 - 1, y1 + 1, x2 - 1, y2 - 1);
	}
	
	/**
	 * drawRect covers width plus one pixels, so the shadow rectangle spans x1..x2-1. The highlight
	 * lines sit inside it and along the far edges, giving an etched double line.
	 */
	private void drawOutline(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(shadow);
		g.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
		g.setColor(highlight);
		g.drawLine(x1 + 1, y1 + 1, x2 - 2, y1 + 1);
		g.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 2);
		g.drawLine(x1, y2, x2, y2);
		g.drawLine(x2, y1, x2, y2);
	}
	
	private void drawFrame(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(color);
		// Each pass moves in one pixel on every side. With maxX 19, pass 0 spans 0..19 and pass 1
		// spans 1..18 (17 + 1 pixels).
		for (int i = 0; i < thickness; i++) {
			g.drawRect(x1 + i, y1 + i, x2 - x1 - i * 2, y2 - y1 - i * 2);
		}		
	}
	
	public int getThickness() {
		return thickness;
	}
	
	public int getStyle() {
		return style;
	}
	
}
