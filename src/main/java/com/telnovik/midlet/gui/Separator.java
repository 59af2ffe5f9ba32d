/*
 * thin line widget, drawn either as a solid black line or as an etched pair of light and dark
 * bands in colours derived from the parent's background. layout stretches it across the parent's
 * width or height and sets its thickness
 */
package com.telnovik.midlet.gui;

import javax.microedition.lcdui.Graphics;

public class Separator extends Widget {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    public static final int STYLE_ETCHED = 0;
    public static final int STYLE_SOLID = 1;

    private int orientation;
    private int style;
    private int lightColor;
    private int darkColor;
    private int solidColor;

    public Separator(int orientation, int style) {
        setTransparent(true);
        this.orientation = orientation;
        solidColor = Colors.BLACK;
        this.style = style;
        // -1 marks the etched colours as not yet worked out; the first etched paint fills them in
        // from the parent's background
        lightColor = -1;
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (style == STYLE_ETCHED) {
            if (lightColor < 0) {
                int bkg = getParentBackground();
                lightColor = Colors.brighten(bkg);
                darkColor = Colors.darken(bkg);
            }
            if (orientation == ORIENTATION_HORIZONTAL) {
                // each band is at most 1 pixel; at the etched height of 2 that is a light row over
                // a dark row
                int halfHeight = Math.min(height / 2, 1);
                g.setColor(lightColor);
                g.fillRect(0, 0, width, halfHeight);
                g.setColor(darkColor);
                g.fillRect(0, halfHeight, width, halfHeight);
            } else {
                int halfWidth = Math.min(width / 2, 1);
                g.setColor(lightColor);
                g.fillRect(0, 0, halfWidth, height);
                g.setColor(darkColor);
                g.fillRect(halfWidth, 0, halfWidth, height);
            }
        } else {
            g.setColor(solidColor);
            g.fillRect(0, 0, width, height);
        }
    }

    public void layout() {
        // etched lines take 2 pixels, solid ones 1
        int size = (style == STYLE_ETCHED ? 2 : 1);
        if (orientation == ORIENTATION_HORIZONTAL) {
            // a horizontal line spans the parent's width from x 0; with no parent it has zero
            // length
            width = parent == null ? 0 : parent.getWidth();
            height = size;
            x = 0;
        } else {
            width = size;
            height = parent == null ? 0 : parent.getHeight();
            y = 0;
        }
    }

}
