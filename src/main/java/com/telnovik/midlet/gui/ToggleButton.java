/*
 * keeps two separate states: keyboard focus in selected, drawn as a 2-pixel ring outside its
 * bounds, and the pressed look set through setSelected, which swaps background and border style.
 * pointer and FIRE key handling both go through setSelected and call the listener when a press
 * ends in activation; advance, hasFocus and clearFocus let a parent panel or menu move focus onto
 * and off the button
 */
package com.telnovik.midlet.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * label that acts as a push button: pressing sinks the border and brightens the background, and
 * releasing inside it fires onAction(this, ACTION_ACTIVATE)
 */
public class ToggleButton extends Label implements InputHandler {

	private ActionHandler listener;
	/**
	 * background colours for the pressed and unpressed look; -1 until the first paint takes them
	 * from the current background
	 */
	private int selectedColor;
	private int unselectedColor;
	/**
	 * true while the button has keyboard focus, not while it is pressed
	 */
	private boolean selected;
	
	public ToggleButton(String text) {
		super(text);
		init();
	}

	public ToggleButton(Image image) {
		super(image);
		init();
	}

	public ToggleButton(Image enabledImage, Image disabledImage) {
		super(enabledImage, disabledImage);
		init();
	}

	/**
	 * Label's init is private, so this is not an override: the Label constructor runs Label's init
	 * and this one runs after it
	 */
	protected void init() {
        // the outline style is the unpressed look
        setBorder(2, Border.OUTLINE);
        listener = null;
        selectedColor = -1;
        selected = false;
	}
	
	public void setListener(ActionHandler newListener) {
        listener = newListener;
	}
	
	public void paint(Graphics g) {
        if (selectedColor < 0) {
            selectedColor = Colors.brighten(background);
            unselectedColor = background;
        }
        
        super.paint(g);

        if (selected) {
			// the clip is widened by 2 pixels on each side so the ring, drawn 1 and 2 pixels
			// outside the bounds, is not cut off
			g.setClip(-2, -2, width + 4, height + 4);
			g.setColor(FOCUS_COLOR);
			for (int i = 1; i < 3; i++) {
			    g.drawRect(-i, -i, width - 1 + 2 * i, height - 1 + 2 * i);
			}
        }
	}

    public boolean accepts(int x, int y, int action) {
        return getRect().contains(x, y) && selectable;
    }

    public boolean onPointer(int x, int y, int action) {
        boolean repaint = false;
        boolean inButton = getRect().contains(x, y);
        if (action == EVENT_PRESS) {
            repaint = setSelected(true);
        } else if (action == EVENT_DRAG) {
            // while dragging, the pressed look follows the pointer in and out of the button
            repaint = setSelected(inButton);
        } else if (action == EVENT_RELEASE) {
            repaint = setSelected(false);
            // only a release inside the button activates it
            if (inButton && listener != null && selectable) {
                listener.onAction(this, ActionHandler.ACTION_ACTIVATE);
            }
        }
        return repaint;
    }

    public boolean acceptsKey(int keyCode, int action) {
        // only FIRE press and release are taken, and only while focused and selectable; other keys
        // fall through to focus moves
        return selected && selectable && keyCode == Canvas.FIRE && 
                 (action == KEY_PRESS || action == KEY_RELEASE);
    }
    
    public boolean onKey(int keyCode, int action) {
        boolean repaint = false;
        if (keyCode == Canvas.FIRE) {
            if (action == KEY_PRESS) {
                repaint = setSelected(true);
            } else if (action == KEY_RELEASE) {
                repaint = setSelected(false);
                // the key path has no inside check, so with a listener set a FIRE release always
                // activates a selectable button
                if (listener != null && selectable) {
                    listener.onAction(this, ActionHandler.ACTION_ACTIVATE);
                }
            }
        }
        return repaint;
    }
    
    public boolean advance(int increment) {
        // each call flips focus, returning true when focus arrives and false when it leaves, which
        // parents read as a signal to move on to the next item
        selected = !selected;
        return selected;
    }
    
    public boolean hasFocus() {
        return selected;
    }
    
    public void clearFocus() {
        selected = false;
    }
	
	private boolean setSelected(boolean s) {
	    int newColor = s ? selectedColor : unselectedColor;
        int newBorderStyle = s ? Border.SUNKEN : Border.OUTLINE;
	    // the result tells whether the look changed, judged by border style, and serves as the
	    // repaint flag
	    boolean changed = newBorderStyle != border.getStyle();
	    setBackground(newColor);
	    setBorder(border.getThickness(), newBorderStyle);
	    return changed;
	}

}
