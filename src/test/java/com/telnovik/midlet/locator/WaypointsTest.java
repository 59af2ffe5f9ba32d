/*
 * Starts on the map and opens the waypoint list by keys. Waypoints are added through
 * Handset.newWaypoint, marked at the current position, edited, deleted, renamed over another name
 * and set as destination. A form whose coordinate doesn't parse comes back marked, keeping the
 * chosen icon. Last, it saves the list, clears its instance, and checks that the rebuilt list
 * reads back the same names.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The waypoint list and its form. */
public class WaypointsTest
{
    /**
     * Selects each entry whose label equals name; if none match, the selection is left as it was.
     */
    static void select(Choice list, String name)
    {
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(name))
                list.setSelectedIndex(i, true);
    }

    /**
     * Joins the list's labels with spaces and trims the end, so the order shown is the order in
     * the list.
     */
    static String names(WaypointList list)
    {
        String names = "";
        for (int i = 0; i < list.size(); i++)
            names += list.getString(i) + " ";
        return names.trim();
    }

    @Test
    public void waypointsAreAddedMarkedEditedDeletedAndGoneTo() throws Exception
    {
        Locator locator = Handset.onMap();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.DOWN, Canvas.FIRE);
        WaypointList list = WaypointList.getInstance();
        assertSame(list, Handset.current(locator));

        Handset.newWaypoint(locator, "Pub", "W 0 07 30", "N 51 31 00");
        Handset.newWaypoint(locator, "Cafe", "W 0 06 00", "N 51 29 00");
        // Cafe, added after Pub, comes first, so the list is kept sorted by name.
        assertEquals("Cafe Pub", names(list));

        // A longitude with both hemispheres doesn't parse: the form comes back marked.
        Handset.newWaypoint(locator, "Bar", "W 0 07 00 E", "N 51 30 00");
        // After the rejected apply, the current screen is the form again, with the error image on
        // longitude and the ok image on latitude.
        WaypointForm marked = (WaypointForm) Handset.current(locator);
        assertEquals(Handset.get(marked, "errorImage"), ((ImageItem) Handset.get(marked, "longitudeIcon")).getImage());
        assertEquals(Handset.get(marked, "okImage"), ((ImageItem) Handset.get(marked, "latitudeIcon")).getImage());
        marked.longitudeField.setString("W 0 07 00");
        // Form commands are sent to the list's commandAction, which applies or rejects the form.
        list.commandAction(WaypointForm.applyCommand, marked);
        assertEquals("Bar Cafe Pub", names(list));

        // MARK opens a form for the current position; named Here, its latitude must be within
        // 0.0001 of 51.5.
        locator.commandAction(WaypointList.MARK_COMMAND, list);
        WaypointForm here = (WaypointForm) Handset.current(locator);
        here.nameField.setString("Here");
        list.commandAction(WaypointForm.applyCommand, here);
        Waypoint mark = (Waypoint) list.getWaypoints().get("Here");
        assertTrue(Math.abs(mark.getEncodedLatitude() - FixedMath.parse("51.5")) < FixedMath.parse("0.0001"));

        select(list, "Cafe");
        locator.commandAction(WaypointList.EDIT_COMMAND, list);
        WaypointForm edit = (WaypointForm) Handset.current(locator);
        assertEquals("Cafe", edit.nameField.getString());
        edit.latitudeField.setString("N 51 28 00");
        list.commandAction(WaypointForm.applyCommand, edit);
        // 28 minutes is 0.4666…°, compared within 100 in encoded units.
        assertEquals(FixedMath.parse("51.46666666"), ((Waypoint) list.getWaypoints().get("Cafe")).getEncodedLatitude(), 100);

        // An Edit with a coordinate that doesn't parse comes back with the waypoint's own icon.
        locator.commandAction(WaypointList.EDIT_COMMAND, list);
        edit = (WaypointForm) Handset.current(locator);
        // The first edit only sets the icon to Beer, so the failing edit that follows has a
        // non-default icon to keep.
        select(edit.iconChoice, "Beer");
        list.commandAction(WaypointForm.applyCommand, edit);
        locator.commandAction(WaypointList.EDIT_COMMAND, list);
        edit = (WaypointForm) Handset.current(locator);
        edit.latitudeField.setString("N 51 28 00 S");
        list.commandAction(WaypointForm.applyCommand, edit);
        marked = (WaypointForm) Handset.current(locator);
        // The form that comes back after the bad latitude still shows Beer selected.
        assertEquals("Beer", marked.iconChoice.getString(marked.iconChoice.getSelectedIndex()));
        marked.latitudeField.setString("N 51 28 00");
        list.commandAction(WaypointForm.applyCommand, marked);
        assertEquals("Beer", ((Waypoint) list.getWaypoints().get("Cafe")).getIconName());

        select(list, "Bar");
        locator.commandAction(WaypointList.DELETE_COMMAND, list);
        // Only Bar is removed; the other three stay in sorted order.
        assertEquals("Cafe Here Pub", names(list));

        // Renamed to another's name, a waypoint replaces that one, as a new one of that name does.
        select(list, "Here");
        locator.commandAction(WaypointList.EDIT_COMMAND, list);
        edit = (WaypointForm) Handset.current(locator);
        edit.nameField.setString("Pub");
        list.commandAction(WaypointForm.applyCommand, edit);
        assertEquals("Cafe Pub", names(list));
        // Here renamed to Pub replaces the old Pub, leaving two waypoints.
        assertEquals(2, list.getWaypoints().size());

        select(list, "Pub");
        // GOTO returns to the map and makes the selection the trip's destination and the data
        // field's label.
        locator.commandAction(WaypointList.GOTO_COMMAND, list);
        assertSame(map, Handset.current(locator));
        assertEquals("Pub", GpsTripData.getInstance().getDestinationName());
        assertEquals("Pub", DisplayField.destination.getLabel());

        // Saved to the store, and read back sorted at the next start.
        list.saveWaypoints();
        // Clearing the instance makes getInstance build a new list from the store.
        Handset.set(list, "instance", null);
        WaypointList reloaded = WaypointList.getInstance();
        assertNotSame(list, reloaded);
        assertEquals("Cafe Pub", names(reloaded));
    }
}
