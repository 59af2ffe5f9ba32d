/*
 * Message box holding a Label and either an OK button or Yes and No buttons, arranged in the
 * centre of the dialog's own width. The dialog listens to its own buttons. When onAction receives
 * ACTION_ACTIVATE from one of them, it passes a RESULT code to the single registered listener.
 * layout expects a parent, because the message width is capped by the parent's width. The shown
 * flag is only stored for callers.
 */
package com.telnovik.midlet.gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Dialog extends Panel implements ActionHandler {
	
	public final static int TYPE_OK = 0;
	public final static int TYPE_YES_NO = 1;

	public final static int RESULT_OK = 0;
	public final static int RESULT_YES = 1;
	public final static int RESULT_NO = 2;
	
	/**
	 * Pixel margin around the message and buttons and between the two buttons.
	 */
	private final static int GAP = 16;
	
	private int type;
	private ToggleButton okButton;
	private ToggleButton yesButton;
	private ToggleButton noButton;
	private Label message;
	private ActionHandler listener = null; 
	private boolean shown = false;
	
	public Dialog (String message, int type) {
		this.type = type;
		// layout reads getBorder().getThickness(), so the border must exist before layout runs.
		setBorder(2, Border.OUTLINE);
		this.message = new Label(message);
		addChild(this.message);
		if (this.type == TYPE_YES_NO) {
			yesButton = new ToggleButton("Yes");
			yesButton.setFontStyle(Font.STYLE_BOLD);
			yesButton.setHorizontalAlign(Label.ALIGN_CENTER);
			yesButton.setListener(this);
			addChild(yesButton);
			noButton = new ToggleButton("No");
			noButton.setFontStyle(Font.STYLE_BOLD);
			noButton.setHorizontalAlign(Label.ALIGN_CENTER);
			noButton.setListener(this);
			addChild(noButton);
		} else {
			okButton = new ToggleButton("OK");
			okButton.setFontStyle(Font.STYLE_BOLD);
			okButton.setHorizontalAlign(Label.ALIGN_CENTER);
			okButton.setListener(this);
			addChild(okButton);
		}
	}
	
	public void setListener(ActionHandler l) {
		listener = l;
	}
	
	public void setShown(boolean shown) {
		this.shown = shown;
	}
	
	public boolean isShown() {
		return shown;
	}
	
	/**
	 * Example with parent width 240 and border 2: maxWidth is 204. Buttons of width 40 and 36
	 * become 40 each, so buttonsWidth is 96. A message of width 150 gives a dialog width of 150 +
	 * 4 + 32 = 186. The message goes at x 18, Yes at x (170 / 2) - 40 = 45 and No at x 202 / 2 =
	 * 101, which leaves a gap of 16 after Yes ends at 85.
	 */
	public void layout() {
		// The message is laid out first to learn its natural width, which is then narrowed to fit.
		message.layout();
		int border = getBorder().getThickness();
		int parentWidth = getParentWidth();
		int maxWidth = parentWidth - border * 2 - GAP * 2;
		message.setWidth(Math.min(message.getWidth(), maxWidth));

		int w;
		if (type == TYPE_YES_NO) {
			yesButton.layout();
			noButton.layout();
			w = Math.max(yesButton.getWidth(), noButton.getWidth());
			yesButton.setWidth(w);
			noButton.setWidth(w);
			int buttonsWidth = w * 2 + GAP;
			int h = Math.max(yesButton.getHeight(), noButton.getHeight());
			yesButton.setHeight(h);
			noButton.setHeight(h);
			yesButton.layout();
			noButton.layout();
			width = Math.max(message.getWidth(), buttonsWidth) + border * 2 + GAP * 2;
			// Height adds one border thickness, not two, to the three gaps.
			height =  message.getHeight() + h + GAP * 3 + border;
		} else {
			okButton.layout();
			w = okButton.getWidth();
			width = Math.max(message.getWidth(), w) + border * 2 + GAP * 2;
			height =  message.getHeight() + okButton.getHeight() + GAP * 3 + border;
		}
		int y = GAP;
		int x = (width - message.getWidth()) / 2;
		message.setPosition(x, y);
		y += message.getHeight() + GAP;
		if (type == TYPE_YES_NO) {
			x = (width - GAP) / 2 - w;
			yesButton.setPosition(x, y);
			x = (width + GAP) / 2;
			noButton.setPosition(x, y);
		} else {
			x = (width - w) / 2;
			okButton.setPosition(x, y);
		}
		// Called last, after the dialog's size and child positions are set.
		super.layout();
	}

	/**
	 * Result codes are matched by sender identity. Events that are not activations, senders that
	 * are not buttons, and a missing listener are all ignored.
	 */
	public void onAction(Object sender, int eventType) {
		if (eventType == ACTION_ACTIVATE) {
			if (listener != null) {
				if (sender == okButton) {
					listener.onAction(this, RESULT_OK);
				} else if (sender == yesButton) {
					listener.onAction(this, RESULT_YES);					
				} else if (sender == noButton) {
					listener.onAction(this, RESULT_NO);					
				}
			}
		}
	}
	
	public void paint(Graphics g) {
		super.paint(g);
	}

}
