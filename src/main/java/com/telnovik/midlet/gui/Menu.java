/*
 * vertical menu of Toggle items inside a 2-pixel outline border. layout stacks the visible items,
 * widens each to the widest, and sizes the menu around them; paint draws them in order. focus
 * lives in the items themselves: the menu finds the focused one by asking each, passes keys to it,
 * and moves focus between items with wrap-around. updateItems shows only the items for which
 * containsChild returns true for a given panel
 */
package com.telnovik.midlet.gui;

import com.telnovik.midlet.geom.IntRect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu extends Widget implements InputHandler {
	
	private String title;
	/**
	 * panels registered with addPanel, read only by containsPanel
	 */
	private Vector panels;
	private Vector items;
	/**
	 * items that are also InputHandlers; only these get pointer, key and focus calls
	 */
	private Vector focusableItems;
	private Label header;

	public Menu(String title) {
	    setBorder(2, Border.OUTLINE);
		this.title = title;
		items = new Vector();
		focusableItems = new Vector();
		panels = new Vector();
	}
	
	public void addItem(Toggle item) {
	    item.setParent(this);
		items.addElement(item);
		if (item instanceof InputHandler) {
            focusableItems.addElement(item);
        }
	}

	public void addPanel(Panel panel) {
        panels.addElement(panel);
    }
	
    public boolean containsPanel(Panel p) {
        return panels.contains(p);
    }
    
    public void updateItems(Panel p) {
        for (int i = 0; i < focusableItems.size(); i++) {
            Toggle item = (Toggle) focusableItems.elementAt(i);
            // hidden items are skipped by layout stacking and pointer hits but are still sized and
            // passed to paint
            item.setVisible(item.containsChild(p));
        }
        invalidate();
    }
	
    public void paint(Graphics g) {
        super.paint(g);
        paintItems(g);
    }
    
    private void paintItems(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            Toggle w = (Toggle) items.elementAt(i);
            int x = w.getX();
            int y = w.getY();
            g.translate(x, y);
            w.paint(g);
            g.translate(-x, -y);
        }
        // restores the clip to the menu's bounds, since an item may change it while painting, as
        // ToggleButton does for its focus ring
        IntRect clip = getBounds();
        g.setClip(clip.getMinX(), clip.getMinY(), clip.width(), clip.height());
    }

    public void layout() {
        int borderThickness = getBorder().getThickness();
        // size is rebuilt from scratch each time; e.g. border 2 with visible items 60x20 and 80x20
        // places them at y = 2 and 22 and gives an 84x44 menu
        width = 0;
        height = 0;
        for (int i = 0; i < items.size(); i++) {
            Toggle item = (Toggle) items.elementAt(i);
            item.layout();
            if (item.isVisible()) {
                item.setPosition(borderThickness,
                                 borderThickness + height);
                width = Math.max(item.getWidth(), width);
                height += item.getHeight();
            }
        }
        // all items, hidden ones too, take the widest visible width so the rows line up
        for (int i = 0; i < items.size(); i++) {
            Toggle item = (Toggle) items.elementAt(i);
            item.setSize(width, item.getHeight());
        }
        width += borderThickness * 2;
        height += borderThickness * 2;
        super.layout();
    }
    
    public String getTitle() {
		return title;
	}
    
    public void setHeader(Label header) {
        this.header = header;
    }
    
    public Label getHeader() {
        return header;
    }
    
    public boolean accepts(int x, int y, int action) {
        // a menu holding focus keeps taking pointer events even outside its area
        return getRect().contains(x, y) || hasFocus();
    }
    
    public boolean onPointer(int x, int y, int action) {
        boolean repaint = false;
        // items are positioned relative to the menu, so the point is moved into the menu's
        // coordinates
        int wx = x - this.x;
        int wy = y - this.y;
        for (int i = focusableItems.size() - 1; i >= 0; i--) {
            Toggle child = (Toggle) focusableItems.elementAt(i);
            if (child.isVisible() && child.accepts(wx, wy, action)) {
                repaint = repaint || child.onPointer(wx, wy, action);
            }
        }
        return repaint;
    }
    
    public boolean acceptsKey(int keyCode, int action) {
        return hasFocus();
    }
    
    public boolean onKey(int keyCode, int action) {
        boolean repaint = false;
        InputHandler focused = getFocused();
        if (focused != null) {
            repaint = focused.onKey(keyCode, action);
        }
        return repaint;
    }

    public boolean advance(int increment) {
        boolean changed = false;
        InputHandler focused = getFocused();
        if (focused != null) {
            changed = focused.advance(increment);
            // false means the focused item gave up focus, so its neighbour in that direction takes
            // it, wrapping from last to first and back; e.g. with 3 items, NEXT from index 2 gives
            // 3, which wraps to 0
            if (!changed) {
                int index = focusableItems.indexOf(focused) + (increment == NEXT ? 1 : -1);
                if (index < 0) {
                    index = focusableItems.size() - 1;
                } else if (index == focusableItems.size()) {
                    index = 0;
                }
                InputHandler newHead = (InputHandler) focusableItems.elementAt(index);
                newHead.advance(increment);
                changed = true;
            }
        } else {
            // with nothing focused, focus enters at the first item going forward or the last going
            // back; at least one focusable item is needed here
            int index = increment == NEXT ? 0 : focusableItems.size() - 1;
            InputHandler newHead = (InputHandler) focusableItems.elementAt(index);
            newHead.advance(increment);
            changed = true;
        }
        return changed;
    }
    
    public void clearFocus() {
        InputHandler focused = getFocused();
        if (focused != null) {
            focused.clearFocus();
        }
    }
      
    public boolean hasFocus() {
        return getFocused() != null;
    }
    
    private InputHandler getFocused() {
        InputHandler focused = null;
        // the scan stops at the first hit from the end, so if several items report focus the last
        // one wins
        for (int i = focusableItems.size() - 1; i >= 0 && focused == null; i--) {
            InputHandler next = (InputHandler) focusableItems.elementAt(i);
            if (next.hasFocus()) {
                focused = next;
            }
        }
        return focused;
    }

}
