/*
 * full-screen canvas that stacks up to three layers: an optional scene (a TabPanel) across the
 * top, the root panel filling the rest, and an optional dialog centred over both. pointer and key
 * events go to the topmost layer that takes them, and while a dialog is open it alone gets input;
 * a pointer press fixes the target that the following drags and release go to. each handler that
 * reports a change triggers redraw, which paints all layers onto the off-screen buffer and flushes
 * it. while a dialog that reports itself shown is open, a timer plays a tone at a fixed period
 */
package com.telnovik.midlet.gui;

import com.telnovik.midlet.geom.IntRect;
import com.telnovik.midlet.locator.Locator;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;

public class MainCanvas extends GameCanvas implements Bounded {

    /**
     * note, duration in milliseconds and volume as Manager.playTone takes them
     */
    private static final int PING_TONE = 69;
    private static final int PING_DURATION = 500;
    private static final int PING_VOLUME = 100;
    /**
     * minimum gap in milliseconds between handled key repeats
     */
    private static final long KEY_REPEAT_DELAY = 100L;
    /**
     * interval in milliseconds between tones while a dialog is shown
     */
    private static final long PING_PERIOD = 1200L;

    private TabPanel scene;
	/**
	 * layer that took the last pointer press; drags and the release go to it even outside its area
	 */
	private InputHandler pointerTarget;
    private Panel rootPanel;
    private Dialog dialog;
    /**
     * time of the last handled press or repeat, used to throttle repeats
     */
    private long lastKeyTime;
    private Timer pingTimer;
	
	/**
	 * the scene keeps its own height but is widened by its border on both sides and shifted left
	 * by it, so its side borders fall off screen; e.g. border 2 on a 240-wide canvas gives x = -2
	 * and width 244. the root is then moved below the scene and shrunk to the height left. the
	 * scene must have a border
	 */
	public void setScene(TabPanel m) {
        scene = m;
        scene.setParent(this);
        int borderThickness = m.getBorder().getThickness();
        int height = scene.getHeight();
        scene.setPosition(-borderThickness, 0);
        scene.setSize(getWidth() + 2 * borderThickness, height);
        rootPanel.setPosition(0, height);
        rootPanel.setSize(getWidth(), getHeight() - height);
	}
	
    public void setDialog(Dialog dialog) {
        // a dialog is only taken when none is open, so a second one is ignored; passing null
        // closes the current one and stops the tone
        if (this.dialog == null && dialog != null) {
            this.dialog = dialog;
            this.dialog.setParent(this);
            // laid out first so its size is known for centring; e.g. a 200x100 dialog on a 240x320
            // canvas lands at (20, 110)
            this.dialog.layout();
            int dialogX = (getWidth() - this.dialog.getWidth()) / 2;
            int dialogY = (getHeight() - this.dialog.getHeight()) / 2;
            this.dialog.setPosition(dialogX, dialogY);
            if (this.dialog.isShown()) {
                pingTimer = new Timer();
                pingTimer.schedule(new Pinger(), 0, PING_PERIOD);
            }
        } else if (dialog == null) {
            if (pingTimer != null) {
                pingTimer.cancel();
            }
            this.dialog = null;
        }
    }

    public Panel getRoot() {
        return rootPanel;
    }
    
	public void setRoot(Panel newRoot) {
	    // the root fills the space under the scene, or the whole canvas when there is no scene;
	    // the scene then shows the tabs for the new root
	    int sceneHeight = scene == null ? 0 : scene.getHeight();
	    rootPanel = newRoot;
	    rootPanel.setPosition(0, sceneHeight);
        rootPanel.setSize(getWidth(), getHeight() - sceneHeight); 
        rootPanel.setParent(this);
        if (scene != null) {
            scene.showTabsFor(newRoot);
        }
    }

    public MainCanvas() {
        // false keeps key events flowing to keyPressed, keyRepeated and keyReleased instead of
        // suppressing them for game keys
        super(false);
        super.setFullScreenMode(true);
        initRoot();
    }
    
    private void initRoot() {
        rootPanel = new Panel(0, 0, getWidth(), getHeight());
        rootPanel.setParent(this);
        dialog = null;
        scene = null;
    }
    
	public int getBackgroundColor() {
		return Colors.LIGHT_BLUE;
	}
	
    public IntRect getBounds() {
        return new IntRect(0, 0, getWidth(), getHeight());
    }
	
	public final void pointerPressed(int x, int y) {
        boolean repaint = false;
	    // with a dialog open, a press outside it reaches no other layer
	    if (dialog != null) {
	        if (dialog.accepts(x, y, InputHandler.EVENT_PRESS)) {
                pointerTarget = dialog;
                repaint = dialog.onPointer(x, y, InputHandler.EVENT_PRESS);
            }
        } else if (scene != null && scene.accepts(x, y, InputHandler.EVENT_PRESS)) {
            pointerTarget = scene;
            repaint = scene.onPointer(x, y, InputHandler.EVENT_PRESS);
        } else {
            pointerTarget = rootPanel;
            repaint = rootPanel.onPointer(x, y, InputHandler.EVENT_PRESS);
        }
	    if (repaint) {
            redraw();
        }
	}
	
	public final void pointerDragged(int x, int y) {
        if (pointerTarget != null &&
            pointerTarget.onPointer(x, y, InputHandler.EVENT_DRAG)) {
            redraw();
        }
	}
	
	public final void pointerReleased(int x, int y) {
		if (pointerTarget != null) {
			InputHandler target = pointerTarget;
			// cleared before dispatch so the gesture ends whatever the handler does
			pointerTarget = null;
			if (target.onPointer(x, y, InputHandler.EVENT_RELEASE)) {
			    // a dialog that reports a change on release is taken as dismissed and closed
			    if (target == dialog) {
			        setDialog(null);
			    }
                redraw();
			}
		}
	}
	
	public final void keyPressed(int keyCode) {
		lastKeyTime = System.currentTimeMillis();
		handleKeyEvent(keyCode, InputHandler.KEY_PRESS);
	}
	
	public final void keyRepeated(int keyCode) {
		long now = System.currentTimeMillis();
		// repeats closer than KEY_REPEAT_DELAY to the last handled press or repeat are dropped;
		// e.g. repeats every 60 ms are handled at 120 ms, 240 ms and so on, about every second one
		if (now - lastKeyTime > KEY_REPEAT_DELAY) {
			handleKeyEvent(keyCode, InputHandler.KEY_REPEAT);
			lastKeyTime = now;
		}
	}
	
	public final void keyReleased(int keyCode) {
		handleKeyEvent(keyCode, InputHandler.KEY_RELEASE);
	}
	
	private void handleKeyEvent(int keyCode, int action) {
	    boolean repaintNeeded = false;
		// key states go into a static field so widgets can read which keys are held while handling
		// the event
		Widget.keyStates = getKeyStates();
		int gameAction = getGameAction(keyCode);
		if (dialog != null) {
	        if (dialog.acceptsKey(gameAction, action)) {
	            repaintNeeded = dialog.onKey(gameAction, action);
	            // a key release that changes the dialog closes it
	            if (repaintNeeded && action == InputHandler.KEY_RELEASE) {
	                setDialog(null);
	            }
	        } else if (action == InputHandler.KEY_PRESS) {
                // with no taker, UP/LEFT move focus back and DOWN/RIGHT forward; -1 means backward
                // since the panels treat any value but NEXT as backward
                if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
                    if (!dialog.advance(-1)) {
                        dialog.advance(-1);
                    }
                    repaintNeeded = true;
                } else if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
                    if (!dialog.advance(InputHandler.NEXT)) {
                        dialog.advance(InputHandler.NEXT);
                    }
                    repaintNeeded = true;
                }
				
			}
		} else if (scene != null && scene.acceptsKey(gameAction, action)) {
			repaintNeeded = scene.onKey(gameAction, action);
		} else if (rootPanel.acceptsKey(gameAction, action)) {
            repaintNeeded = rootPanel.onKey(gameAction, action);
        } else if (action == InputHandler.KEY_PRESS) {
			if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
				// a false result means focus ran past the end and nothing is focused; the second
				// call starts again from the other end, so focus wraps round
				if (!rootPanel.advance(-1)) {
					rootPanel.advance(-1);
				}
				repaintNeeded = true;
			} else if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
				if (!rootPanel.advance(InputHandler.NEXT)) {
					rootPanel.advance(InputHandler.NEXT);
				}
				repaintNeeded = true;
			}
		} 
		if (repaintNeeded) {
		    redraw();
		}
	}
	
	public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        // undoes any translation left from earlier painting and resets the clip to the whole
        // canvas, so each redraw starts at the screen origin
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, getWidth(), getHeight());
        return g;
    }
	
	/**
	 * painted back to front so the scene covers the root and the dialog covers both; painted under
	 * the lock so overlapping calls don't interleave on the off-screen buffer, and flushed outside
	 * it, since flushing waits for the event thread, which may be waiting for the lock to redraw
	 */
	public void redraw() {
        synchronized (this) {
            Graphics g = getGraphics();
            // each layer paints in its own coordinates, so the origin is moved to its corner and
            // moved back afterwards
            g.translate(rootPanel.getX(), rootPanel.getY());
            rootPanel.paint(g);
            g.translate(-rootPanel.getX(), -rootPanel.getY());
            if (scene != null) {
                g.translate(scene.getX(), scene.getY());
                scene.paint(g);
                g.translate(-scene.getX(), -scene.getY());
            }
            if (dialog != null) {
                g.translate(dialog.getX(), dialog.getY());
                dialog.paint(g);
                g.translate(-dialog.getX(), -dialog.getY());
            }
        }
        flushGraphics();
        serviceRepaints();
    }


    private class Pinger extends TimerTask {

        public void run() {
            // errors are reported rather than thrown, since an exception escaping a TimerTask ends
            // the Timer's thread and with it the tones
            try {
                Manager.playTone(PING_TONE, PING_DURATION, PING_VOLUME);
            } catch (Exception e) {
                Locator.showError("Pinger:", e);
            }
        }
        
    }
    
}
