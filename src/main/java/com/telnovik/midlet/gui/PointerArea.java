package com.telnovik.midlet.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A transparent touch area that can react to user clicks.
 */
public class PointerArea extends Widget
    implements InputHandler
{
    public PointerArea(int w, int h)
    {
        width = w; height = h;
    }

    public void setListener(ActionHandler l)
    {
        this.listener = l;
    }
    
    public void paint(Graphics g)
    {
        /* never paints */
    }

    public boolean accepts(int x, int y, int type)
    {
        // Needs all three: the point inside the bounds, selectable set, and FIRE held in the
        // inherited key states. The same checks gate onPointer.
        return getRect().contains(x, y) && selectable && (keyStates & GameCanvas.FIRE_PRESSED) != 0;
    }
    
    /**
     * Only a release inside the area fires ACTION_ACTIVATE. The result is always false, so the
     * event is never reported as consumed.
     */
    public boolean onPointer(int x, int y, int type)
    {
        if (type == EVENT_RELEASE && (keyStates & GameCanvas.FIRE_PRESSED) != 0
            && getRect().contains(x, y) && listener != null && selectable)
        {
            listener.onAction(this, ActionHandler.ACTION_ACTIVATE);
        }
        return false;
    }

    public boolean acceptsKey(int kCode, int type)
    { return false; }

    public boolean onKey(int kCode, int type)
    { return false; }
    
    public boolean advance(int dir)
    { return false; }

    public boolean hasFocus()
    { return false; }

    public void clearFocus()
    {}
    
    private ActionHandler listener = null;
}
