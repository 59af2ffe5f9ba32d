/*
 * Three independent widget checks: a tap sent to an outer panel reaches a toggle button inside a
 * nested panel and fires its listener once; GAME_A on a tab panel is consumed without the panel
 * taking focus; and one HSV-to-RGB conversion.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.InputHandler;
import com.telnovik.midlet.gui.Menu;
import com.telnovik.midlet.gui.Panel;
import com.telnovik.midlet.gui.TabPanel;
import com.telnovik.midlet.gui.ToggleButton;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The widgets the screens are made of: panels pass taps down, tabs open by GAME_A, colours. */
public class WidgetsTest
{
    @BeforeClass
    public static void boot()
    {
        // Runs once, before any test builds a widget.
        Handset.boot(null);
    }

    @Test
    public void aPanelInAPanelPassesATapOnToItsButton()
    {
        Panel screen = new Panel(0, 0, 240, 320);
        Panel inner = new Panel(20, 40, 200, 100);
        ToggleButton button = new ToggleButton("Go");
        button.layout();
        button.setPosition(10, 10);
        int[] fired = new int[1];
        button.setListener((source, action) -> fired[0]++);
        inner.addChild(button);
        screen.addChild(inner);
        // If positions are relative to each parent, (35,55) less the inner origin (20,40) is
        // (15,15), and less the button's (10,10) is (5,5), inside the button.
        screen.onPointer(35, 55, InputHandler.EVENT_PRESS);
        screen.onPointer(35, 55, InputHandler.EVENT_RELEASE);
        assertEquals(1, fired[0]);
    }

    @Test
    public void gameAWithEveryTabHiddenLeavesTheMenuClosed()
    {
        TabPanel tabs = new TabPanel();
        tabs.addPage(new Menu("Locator"));
        tabs.showTabsFor(new Panel());
        // The key must be reported as handled even though no menu opens.
        assertTrue(tabs.onKey(Canvas.GAME_A, InputHandler.KEY_PRESS));
        assertFalse(tabs.hasFocus());
    }

    @Test
    public void aHueInTheLastTwelfthIsRedWithSomeBlue()
    {
        long one = FixedMath.fromInt(1);
        // Hue 0.95 falls in sector 5 of six (0.95 × 6 = 5.7). With full saturation and value, blue
        // is 1 − 0.7 = 0.3, and 255 × 0.3 = 76.5.
        int rgb = Colors.hsvToRgb(FixedMath.parse("0.95"), one, one);
        assertEquals(255, rgb >> 16);
        assertEquals(0, (rgb >> 8) & 0xff);
        // The delta of 1 allows 76.5 to round either way in fixed-point.
        assertEquals(77, rgb & 0xff, 1);
    }
}
