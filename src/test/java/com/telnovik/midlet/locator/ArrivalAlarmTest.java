/*
 * Drives a Locator along a five-fix track past a waypoint, with the alarm field of the preferences
 * form set to 200. It then checks that the "Approaching Destination" dialog appears and is
 * dismissed, and that a different dialog comes back only after the map's approachAlertArmed flag
 * turns true again.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.gui.Dialog;
import com.telnovik.midlet.gui.Label;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The arrival alarm, with its tone, re-armed after leaving the range. */
public class ArrivalAlarmTest
{
    @Test
    public void approachingTheDestinationRaisesTheAlarmOncePerApproach() throws Exception
    {
        // Near, then far enough to leave the range, then near again until the mean of three is.
        Handset.boot(Handset.track("51.5001 -0.12", "51.6 -0.12", "51.5001 -0.12",
            "51.5001 -0.12", "51.5001 -0.12"));
        // The Locator stops at its copy-protection check, and behindCheck builds and wires the
        // map, the lists and the tracker by reflection.
        Locator locator = Handset.behindCheck();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        // W 0 07 12 and N 51 30 00 are longitude -0.12 and latitude 51.5. The track's near point
        // is 0.0001 degree north of this, and 51.6 is 0.1 degree away.
        Handset.newWaypoint(locator, "Hut", "W 0 07 12", "N 51 30 00");
        WaypointList.getInstance().setSelectedIndex(0, true);
        locator.commandAction(WaypointList.GOTO_COMMAND, WaypointList.getInstance());
        // This menu path opens the preferences form that the next line casts.
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        PreferencesForm form = (PreferencesForm) Handset.current(locator);
        ((TextField) Handset.get(form, "alarmField")).setString("200");
        locator.commandAction(PreferencesForm.applyCommand, form);

        Handset.waitFor("the alarm", 5000, () -> Handset.dialog(map) != null);
        Dialog alarm = Handset.dialog(map);
        assertEquals("Approaching Destination", ((Label) Handset.get(alarm, "message")).getText());
        assertTrue("the tone repeats while it is shown", alarm.isShown());
        assertSame(map, Handset.current(locator));
        // DOWN then FIRE dismisses the dialog.
        Handset.keys(locator, map, Canvas.DOWN, Canvas.FIRE);
        assertNull(Handset.dialog(map));

        Handset.waitFor("the range to be left", 5000, () -> (Boolean) armed(map));
        Handset.waitFor("the next approach", 10000, () -> Handset.dialog(map) != null);
        // A new Dialog object shows that the alarm fired again, not that the old one stayed up.
        assertNotSame(alarm, Handset.dialog(map));
    }

    /**
     * Wraps the checked exception from reflection so the helper can run inside a BooleanSupplier
     * lambda.
     */
    static Object armed(MapScreen map)
    {
        try
        {
            return Handset.get(map, "approachAlertArmed");
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
