package com.telnovik.midlet.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Toggle encapsulates a panel that can be toggled between different states.
 */
public class Toggle extends Label implements InputHandler {
	
	private ActionHandler listener;
	private Vector children; //Panel
	private int pressedForeground;
	private int pressedBackground;
	private int normalForeground;
	private int normalBackground;
	/** Whether the panel is being pressed. */
	protected boolean pressed;
	
	public Toggle(String text) {
		super(text);
		init();
	}
	
	private void init() {
		setFontStyle(Font.STYLE_BOLD);
		setPadding(6, 4);
		setBorder(0, Border.NONE);
		setHorizontalAlign(SIZE_AUTO);
		listener = null;
		pressedBackground = -1;
		children = new Vector();
		pressed = false;
	}
	
	/**
	 * Adds the child to this Toggle.
	 * @param child
	 */
	public void addChild(Panel child) {
		children.addElement(child);
	}
	
	/**
	 * Returns whether this Toggle contains a child by the same reference.
	 * @param child
	 * @return
	 */
	public boolean containsChild(Panel child) {
		return children.contains(child);
	}
	
	/**
	 * Sets the object that will listen for Toggle events.
	 * @param listener
	 */
	public void setListener(ActionHandler listener) {
		this.listener = listener;
	}
				
	public void paint(Graphics g) {
		// The pressed and normal colors are captured on the first paint. Any background or
		// foreground set after that is overwritten on every paint.
		if (pressedBackground < 0) {
			pressedBackground = Colors.pack(0x31, 0x65, 0xce);
			pressedForeground = Colors.WHITE;
			normalBackground = background;
			normalForeground = foreground;
		}
		if (pressed) {
			setForeground(pressedForeground);
			setBackground(pressedBackground);
		} else {
			setForeground(normalForeground);
			setBackground(normalBackground);
		}
		super.paint(g);
	}

	public boolean accepts(int x, int y, int eventType) {
		// events will be accepted if pressed = true,
		// in order to receive release notification
		// in case cursor leaves the rect bounds
		return getRect().contains(x, y) || pressed || eventType == EVENT_DRAG;
	}
	
	/**
	 * Press and drag track whether the pointer is inside, and return true only when that state
	 * changes. Release always clears pressed and fires the action, wherever the pointer is.
	 */
	public boolean onPointer(int x, int y, int eventType) {
		boolean handled = false;
		switch (eventType) {
		case EVENT_PRESS:
		case EVENT_DRAG:
			boolean newPressed = getRect().contains(x, y); 
			if (newPressed != pressed) {
				handled = true;
				pressed = newPressed;
			}
			break;
		case EVENT_RELEASE:
			handled = true;
			pressed = false;
			if (listener != null)
				listener.onAction(this, ActionHandler.ACTION_ACTIVATE);
			break;
		}
		return handled;
	}
	
	/**
	 * Keys are accepted only while highlighted by advance, and only FIRE as an action key.
	 */
	public boolean acceptsKey(int code, int type) {
		return code == Canvas.FIRE && type == InputHandler.KEY_PRESS && selectable && pressed;
	}
	
	public boolean onKey(int code, int type) {
		boolean handled = false;
		if (code == Canvas.FIRE && type == KEY_PRESS && listener != null && selectable) {
			handled = true;
			pressed = false;
			listener.onAction(this, ActionHandler.ACTION_ACTIVATE);
		}
		return handled;
	}
	
	/**
	 * Flips the highlight whatever the direction and returns the new state.
	 */
	public boolean advance(int direction) { // always next, no prev
		pressed = ! pressed;
		return pressed;
	}
	
	public void clearFocus() {
		pressed = false;
	}
		
	public boolean hasFocus() {
		return pressed;
	}
			
}
