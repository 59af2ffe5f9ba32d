/*
 * Drives the preferences form from the map screen. It applies decimal degrees, metric and an alarm
 * of 150, and checks that the data screen's latitude and trip fields change format. It then
 * reopens the form with nautical chosen, sees the alarm shown as 137 and cancels, leaving the
 * earlier choices in place. Applying an empty alarm gives zero and nautical trip values. Last, it
 * saves, clears the instance and rebuilds AppPreferences to confirm that format and unit are
 * reloaded.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.telnovik.midlet.locator.units.Unit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Preferences, applied or cancelled, kept, and followed by the data screen. */
public class PreferencesTest
{
    /**
     * Set at the start of the test and used by open to send keys and read the current screen.
     */
    Locator locator;
    MapScreen map;

    /**
     * GAME_A, two DOWNs and FIRE reach the preferences form. Both choice groups are then set by
     * label, and the alarm is typed only when non-null, so null leaves the field as shown. The
     * form is returned without being committed, so the caller decides between apply and cancel.
     */
    PreferencesForm open(String format, String unit, String alarm) throws Exception
    {
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        PreferencesForm form = (PreferencesForm) Handset.current(locator);
        choose((ChoiceGroup) Handset.get(form, "coordChoice"), format);
        choose((ChoiceGroup) Handset.get(form, "unitChoice"), unit);
        if (alarm != null)
            ((TextField) Handset.get(form, "alarmField")).setString(alarm);
        return form;
    }

    /**
     * Selects each entry whose label equals name; a name not in the group leaves the selection
     * unchanged.
     */
    static void choose(ChoiceGroup group, String name)
    {
        for (int i = 0; i < group.size(); i++)
            if (group.getString(i).equals(name))
                group.setSelectedIndex(i, true);
    }

    @Test
    public void preferencesApplyCancelPersistAndChangeTheDataScreen() throws Exception
    {
        locator = Handset.onMap();
        map = (MapScreen) Handset.get(locator, "mainScreen");
        // Before any change, latitude shows in degrees and minutes and the trip distance in miles.
        assertTrue(DisplayField.northSouth.getValue().startsWith("51\u00b0 30'"));
        assertTrue(DisplayField.trip.getValue().endsWith("mi"));

        locator.commandAction(PreferencesForm.applyCommand, open("Decimal degrees", "Metric", "150"));
        assertSame(map, Handset.current(locator));
        AppPreferences prefs = AppPreferences.getInstance();
        assertSame(CoordinateFormat.DECIMAL, prefs.getCoordFormat());
        assertSame(Unit.METRIC, prefs.getDistanceUnit());
        // Typed in the unit that the prompt showed: yards.
        assertEquals(150, FixedMath.roundToInt(Unit.STATUTE.toMinor(prefs.getAlarmDistance())));
        // Decimal latitude has five decimal places, and either 51.4 or 51.5 is accepted as its
        // start.
        assertTrue(DisplayField.northSouth.getValue(), DisplayField.northSouth.getValue().matches("51\\.[45][0-9]{4}"));
        assertTrue(DisplayField.trip.getValue().endsWith("km"));

        PreferencesForm shown = open("Deg, Min, Sec", "Nautical", null);
        // 150 yards is 137.16 metres, so the field shows the stored alarm in the metric unit still
        // applied, not in the nautical choice made before Apply.
        assertEquals("137", ((TextField) Handset.get(shown, "alarmField")).getString());
        // Cancel must leave both preferences as they were last applied.
        locator.commandAction(PreferencesForm.cancelCommand, shown);
        assertSame(Unit.METRIC, prefs.getDistanceUnit());
        assertSame(CoordinateFormat.DECIMAL, prefs.getCoordFormat());

        locator.commandAction(PreferencesForm.applyCommand, open("Decimal degrees", "Nautical", ""));
        // An empty alarm field is applied as zero.
        assertEquals(0, prefs.getAlarmDistance());
        assertTrue(DisplayField.trip.getValue().endsWith("nm"));

        // Saving and then clearing the instance forces getInstance to read the stored values back.
        prefs.save();
        Handset.set(prefs, "instance", null);
        AppPreferences next = AppPreferences.getInstance();
        assertSame(CoordinateFormat.DECIMAL, next.getCoordFormat());
        assertSame(Unit.NAUTICAL, next.getDistanceUnit());
    }
}
