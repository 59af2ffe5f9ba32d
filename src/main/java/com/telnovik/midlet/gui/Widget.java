package com.telnovik.midlet.gui;

import javax.microedition.lcdui.Graphics;

import com.telnovik.midlet.geom.IntRect;

/**
 * Base for painted elements. Position is in the parent's coordinates. Size is UNSET until set or
 * laid out.
 */
public class Widget implements Bounded {

	/** The x coordinate of the panel. */
	protected int x;
	/** The y coordinate of the panel. */
	protected int y;
	/** The width of the panel. */
	protected int width;
	/** The height of the panel. */
	protected int height;
	/** The foreground color of the panel. */
	protected int foreground;
	/** The background color of the panel. */
	protected int background;
	protected int borderColor;
	/** The border of the panel. CAN BE NULL. */
	protected Border border;
	/** The parent bounded that contains this panel. */
	protected Bounded parent;
	/** Determines whether this panel is selectable. */
	protected boolean selectable;
	/** Determines whether this panel is to be painted transparentely. */
	protected boolean transparent;
	/** Determines whether this panel should be painted. */
	protected boolean visible;
	/** Determines whether this panel's layout members are up-to-date. */
	protected boolean laidOut;
	
	public static int keyStates = 0;

	/** An invalid value for x, y or position. */
	public static final int UNSET = -999;
	/** The default padding between components. */
	protected static final int DEFAULT_PADDING = 2;

	/**
	 * Class constructor. Initializes everything to UNSET.
	 */
	public Widget() {
		// UNSET marks a coordinate or size that is not assigned yet; isPositioned tests it for x
		// and y.
		this.x = UNSET;
		this.y = UNSET;
		this.width = UNSET;
		this.height = UNSET;
		init();
	}
	
	/**
	 * Class constructor initializing all values.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public Widget(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		init();
	}
		
	private void init() {
		parent = null;
		border = null;
		foreground = Colors.BLACK;
		background = Colors.LIGHT_BLUE;
		borderColor = Colors.WHITE;
		selectable = true;
		transparent = false;
		laidOut = false;
		visible = true;
	}
	
	/**
	 * Sets the parent container of this panel.
	 * @param parent
	 */
	public void setParent(Bounded parent) {
		this.parent = parent;
	}
	
	/**
	 * Sets the x coordinate of this panel.
	 * @param x
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * Sets the y coordinate of this panel.
	 * @param y
	 */
	public void setY(int y) {
		this.y = y;
	}
	
	/**
	 * Sets the width of this panel.
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	
	/**
	 * Sets the height of this panel.
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Sets the x and y coordinates for this panel.
	 * @param x
	 * @param y
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the width and height of this panel.
	 * @param width
	 * @param height
	 */
	public void setSize (int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns the x coordinate of this panel.
	 * @return
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Returns the y coordinate of this panel.
	 * @return
	 */
	public int getY() {
		return y;
	}

	/**
	 * Returns the width of this panel.
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the height of this panel.
	 * @return
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Sets whether this panel is to be painted.  
	 * @param visible
	 */
	public void setVisible (boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Returns whether this panel is visible.
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns the inner bounds of this panel, excluding the border.
	 * @return
	 */
	public IntRect getBounds() {
		// Max corners are inclusive and in the widget's own coordinates. For example, width 50
		// with border 2 gives minX 2 and maxX 47.
		int spread = border == null ? 0 : border.getThickness();
		int minX = spread;
		int minY = spread;
		int maxX = width - 1 - spread;
		int maxY = height - 1 - spread;
		return new IntRect(minX, minY, maxX, maxY);
	}
	
	public int getBackgroundColor() {
		return background;
	}
	
	public void setBackground(int color) {
		this.background = color;
	}
	
	public int getForeground() {
		return foreground;
	}
	
	public void setForeground(int color) {
		this.foreground = color;
	}
	
	/**
	 * Replaces any existing border, and the new one takes the current borderColor.
	 */
	public void setBorder(int thickness, int style) {
		border = new Border(this, thickness, style);
		border.setColor(borderColor);
	}
	
	public Border getBorder() {
		return border;
	}
	
	public void setBorderColor(int color) {
		this.borderColor = color;
		if (border != null) 
			border.setColor(color);
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public boolean isSelectable() {
		return selectable;
	}
	
	public boolean isTransparent() {
		return transparent;
	}
	
	/**
	 * Without a parent, black is used. Border derives its shading from this value.
	 */
	protected int getParentBackground() {
		return parent == null 
			? Colors.BLACK
			: parent.getBackgroundColor();
	}
	
	protected int getParentWidth() {
		return parent == null 
			? 0 
			: parent.getWidth();
	}
	
	protected int getParentHeight() {
		return parent == null 
			? 0 
			: parent.getHeight();
	}
	
	public void paintBackground(Graphics g) {
		g.setColor(background);
		g.fillRect(0, 0, width, height);
	}
	
	/**
	 * Lays out lazily after invalidate. Paints at the origin, so the caller translates first.
	 * Subclasses painting after super.paint are clipped to the inside of the border.
	 */
	public void paint(Graphics g) {
		if (! laidOut)
			layout();
		if (visible) {
			g.setClip(0, 0, width, height);
			if (!transparent)
				paintBackground(g);
			if (border != null && border.getStyle() != Border.NONE && border.getThickness() > 0) {
				border.paint(g);
				int thickness = border.getThickness();
				// For example, 50x20 with border 2 gives the clip (2, 2, 46, 16).
				g.setClip(thickness, thickness, width - thickness * 2, height - thickness * 2);
			}
		}
	}
	
	public void layout() {
		laidOut = true;
	}

	public void invalidate() {
		laidOut = false;
	}

	/**
	 * Can be used to check whether a widget's position is UNSET
	 * @return
	 */
	public boolean isPositioned() {
		return x != UNSET && y != UNSET;
	}
	
	/**
	 * Returns a new IntRect that represents the dimensions of this panel.
	 * @return
	 */
	public IntRect getRect() {
		// Unlike getBounds, this rect is in parent coordinates and its max corner is exclusive.
		return new IntRect(x, y, x + width, y + height);
	}
		
}
