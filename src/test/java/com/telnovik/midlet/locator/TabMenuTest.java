/*
 * Starts on the map screen and works the tab menus in two ways: by tapping a tab label's centre
 * and then an item's centre within that tab's menu page, and by GAME_A, arrows and FIRE. Choosing
 * the track map must make it the root and hide the Data tab, and the keys must bring the data
 * panel and that tab back. The Waypoints item must open the waypoint list, DONE must return to the
 * map, and the key path must then reach preferences.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.geom.IntRect;
import com.telnovik.midlet.gui.Label;
import com.telnovik.midlet.gui.Menu;
import com.telnovik.midlet.gui.TabPanel;
import com.telnovik.midlet.gui.Toggle;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tab menus, by pointer and by GAME_A, arrows and FIRE. */
public class TabMenuTest
{
    /**
     * Set at the start of the test and read by tab and choose.
     */
    Locator locator;
    MapScreen map;

    /**
     * Finds the scene's tab label by its text; a title that is not there fails the test, naming
     * that title.
     */
    Label tab(String title) throws Exception
    {
        Vector tabs = (Vector) Handset.get(Handset.get(map, "scene"), "tabs");
        for (int i = 0; i < tabs.size(); i++)
            if (((Label) tabs.elementAt(i)).getText().equals(title))
                return (Label) tabs.elementAt(i);
        throw new AssertionError(title);
    }

    /**
     * Taps the tab's centre, then the item's centre. The toggle's rectangle is taken relative to
     * its menu page, so the page's x and y are added to get screen coordinates.
     */
    void choose(String title, String item) throws Exception
    {
        IntRect rect = tab(title).getRect();
        Handset.tap(locator, rect.centerX(), rect.centerY());
        TabPanel scene = (TabPanel) Handset.get(map, "scene");
        Menu page = (Menu) ((Hashtable) Handset.get(scene, "pagesByKey")).get(title);
        Toggle toggle = (Toggle) Handset.get(map, item);
        rect = toggle.getRect();
        Handset.tap(locator, page.getX() + rect.centerX(), page.getY() + rect.centerY());
    }

    @Test
    public void menusWorkByPointerAndByKeys() throws Exception
    {
        locator = Handset.onMap();
        map = (MapScreen) Handset.get(locator, "mainScreen");
        Object mapPanel = Handset.get(map, "mapPanel");
        Object dataPanel = Handset.get(map, "dataPanel");
        assertTrue(tab("Data").isVisible());

        choose("Screen", "trackMenuItem");
        assertSame(mapPanel, map.getRoot());
        assertFalse("Reset Trip is on the data screen alone", tab("Data").isVisible());
        // The same key sequence is used twice: here it brings back the data panel, and after the
        // waypoint list it opens preferences.
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertSame(dataPanel, map.getRoot());
        assertTrue(tab("Data").isVisible());

        choose("Locator", "waypointsMenuItem");
        assertSame(WaypointList.getInstance(), Handset.current(locator));
        // DONE is sent to the locator with the list as source, the way the device would deliver
        // it.
        locator.commandAction(WaypointList.DONE_COMMAND, WaypointList.getInstance());
        assertSame(map, Handset.current(locator));
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertTrue(Handset.current(locator) instanceof PreferencesForm);
    }
}
