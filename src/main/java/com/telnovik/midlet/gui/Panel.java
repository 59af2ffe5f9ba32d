/*
 * container that holds child widgets, paints them in insertion order over its background, and
 * routes input to the children that are InputHandlers. a pointer press goes to the last-added
 * focusable child that accepts it, which then holds the gesture until release; keys go to the
 * focused child, found by asking each child. advance walks focus through the focusable children in
 * order and reports false when it runs off either end
 */
package com.telnovik.midlet.gui;

import com.telnovik.midlet.geom.IntRect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Panel extends Widget implements InputHandler {

    protected Image backgroundImage;
	/**
	 * all children in paint order; later ones paint over earlier ones
	 */
	protected Vector children;
	protected Vector focusables;
	/**
	 * the child holding the current press; a panel inside a panel holds its own, so a press goes
	 * down through each of them to the innermost child
	 */
	protected InputHandler pressedTarget;

    public Panel() {
        initChildren();
    }
	
	public Panel(int x, int y, int width, int height) {
		super(x, y, width, height);
		initChildren();
	}

	private void initChildren() {
		setBorder(0, Border.NONE);
        pressedTarget = null;		
		children = new Vector();
		focusables = new Vector();
		backgroundImage = null;
	}
	
	public void addChild(Widget w) {
		// every child gets this panel as parent; InputHandler children are also tracked for input
		// and focus
		w.setParent(this);
        children.addElement(w);
        if (w instanceof InputHandler) {
            focusables.addElement(w);
        }
    }
	
	public void addChildren(Vector panelChildren) {
        for (int i = 0; i < panelChildren.size(); i++) {
            Object o = panelChildren.elementAt(i);
            if (o instanceof Widget) {
                addChild((Widget) o);
            }
        }
    }
	
	/**
	 * children lose their parent link before the lists are emptied
	 */
	public void removeAll() {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).setParent(null);
        }
        children.removeAllElements();
        focusables.removeAllElements();
    }
	
	public void paint(Graphics g) {
	    super.paint(g);
	    paintChildren(g);
    }
	
	/**
	 * a background image is drawn at its own size from the top-left corner; without one the whole
	 * area is filled with the background colour
	 */
	public void paintBackground(Graphics g) {
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(background);
	    	g.fillRect(0, 0, width, height);
		}
	}
	
	private void paintChildren(Graphics g) {
		for (int i = 0; i < children.size(); i++) {
			Widget w = (Widget) children.elementAt(i);
			int x = w.getX();
			int y = w.getY();
			g.translate(x, y);
			w.paint(g);
			g.translate(-x, -y);
		}
		IntRect clip = getBounds();
		// restores the clip after children may have changed it, as ToggleButton does for its focus
		// ring
		g.setClip(clip.getMinX(), clip.getMinY(), clip.width(), clip.height());
	}
	
	public void setBackgroundImage(Image image) {
		backgroundImage = image;
	}
	
	/**
	 * the selectable state is pushed to every child, so a whole panel is enabled or disabled at
	 * once
	 */
	public void setSelectable(boolean selectable) {
		super.setSelectable(selectable);
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.elementAt(i)).setSelectable(selectable);
		}
	}
	
    public boolean accepts(int x, int y, int action) { 
        boolean accept = getRect().contains(x, y);
        // while a selectable child holds a press, the panel keeps accepting even outside its area,
        // so drags and the release still reach that child
        if (pressedTarget != null && ((Widget)pressedTarget).isSelectable()) {
            accept |= focusables.contains(pressedTarget);
        }
        return accept;
    }

    public boolean onPointer(int x, int y, int action) {
        boolean repaint = false;
        int px = x - this.x;
        int py = y - this.y;
        if (pressedTarget != null) {
            InputHandler target = pressedTarget;
            // the release ends the gesture, so the target is dropped before the release is
            // forwarded to it
            if (action == EVENT_RELEASE) {
                pressedTarget = null;
            }
            repaint = target.onPointer(px, py, action);
        } else if (action == EVENT_PRESS) {
            // scanned from the last child so the one painted on top is asked first; the first to
            // accept takes the press and the rest are not asked
            for (int i = focusables.size() - 1; i >= 0; i--) {
                InputHandler child = (InputHandler) focusables.elementAt(i);
                if (child.accepts(px, py, action)) {
                    pressedTarget = child;
                    return pressedTarget.onPointer(px, py, action);
                }
            }
        }
        return repaint;
    }

    public boolean onKey(int keyCode, int action) {
        boolean repaint = false;
        InputHandler focused = getFocused();
        if (focused != null) {
            repaint = focused.onKey(keyCode, action);
        }
        return repaint;
    }
    
    public boolean acceptsKey(int keyCode, int action) {
        boolean accepted = false;
        InputHandler focused = getFocused();
        if (focused != null) {
            accepted = focused.acceptsKey(keyCode, action);
        }
        return accepted;
    }
    
    /**
     * starts at the focused child, or at the first or last child when none has focus, and asks
     * each in turn until one reports a change; e.g. with three toggle buttons and the second
     * focused, NEXT turns the second off (false) and the third on (true), while with the third
     * focused it turns that one off and returns false with nothing focused
     */
    public boolean advance(int increment) {
        boolean changed = false;
        if (focusables.size() > 0) {
            InputHandler focused = getFocused();
            int i = 0;
            if (focused != null) {
                i = focusables.indexOf(focused);
            } else {
                i = increment == NEXT ? 0 : focusables.size() - 1;
            }
            while (!changed && i >= 0 && i < focusables.size()) {
                InputHandler next = (InputHandler) focusables.elementAt(i);
                changed = next.advance(increment);
                i += increment == NEXT ? 1 : -1;
            }
        }
        return changed;
    }
    
    public boolean hasFocus() {
        return getFocused() != null;
    }
    
    public void clearFocus() {
        InputHandler focused = getFocused();
        if (focused != null) {
            focused.clearFocus();
        }
    }
    
    private InputHandler getFocused() {
        InputHandler focused = null;
        for (int i = focusables.size() - 1; i >= 0 && focused == null; i--) {
            InputHandler next = (InputHandler) focusables.elementAt(i);
            if (next.hasFocus()) {
                focused = next;
            }
        }
        return focused;
    }

}
