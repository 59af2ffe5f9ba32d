/*
 * Contract for widgets that receive pointer and key events. The accepts and acceptsKey methods let
 * a caller test a widget before it delivers onPointer or onKey, advance moves focus, and the
 * constants give shared event, direction and mode codes.
 */
package com.telnovik.midlet.gui;

public interface InputHandler {
	
	int EVENT_PRESS = 1;
	int EVENT_RELEASE = 2;
	int EVENT_DRAG = 3;
	int KEY_PRESS = 4;
	int KEY_RELEASE = 5;
	int KEY_REPEAT = 6;
	
	int NONE = 0;
	/**
	 * TabPanel.advance treats any value other than NEXT as backward.
	 */
	int NEXT = 1;
	int PREVIOUS = 2;

	int MODE_TOGGLE = 1;
	int INVALID = -1;
	int MODE_SINGLE = 2;
	int FOCUS_COLOR = Colors.RED;
	
	boolean accepts(int x, int y, int eventType);
	boolean onPointer(int x, int y, int event);
	boolean acceptsKey(int keyCode, int keyType);
	boolean onKey(int keyCode, int keyType);
	boolean advance(int direction);
	boolean hasFocus();
	void clearFocus();
	
}
