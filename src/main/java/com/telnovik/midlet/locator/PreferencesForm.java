/*
 * Form that shows the current AppPreferences in two exclusive choice lists and a numeric alarm
 * field, and whose apply method writes the edited values back through the setters. The listener
 * passed to the constructor receives the Apply and Cancel commands. apply changes only the
 * in-memory settings and does not call save.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.telnovik.midlet.locator.units.Unit;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Configures user settings.
 */
public class PreferencesForm extends Form {
	// commands
	static private final int maxAlarmDigits = 8;
	/** Apply preference changes */
	static public final Command applyCommand = new Command("Apply", Command.SCREEN, 1);
	/** Cancel changes */
    static public final Command cancelCommand = new Command("Cancel", Command.SCREEN, 2);
    // configuration
    private ChoiceGroup coordChoice;
    private ChoiceGroup unitChoice;
    private TextField alarmField;
    // preferences
    AppPreferences prefs = AppPreferences.getInstance();
    
    public PreferencesForm(CommandListener parent) {
        super("Preferences");
        populate(prefs);
        setCommandListener(parent);
    }

    private void populate(AppPreferences prefs) {
        // choice list
        final String[] coordChoices = CoordinateFormat.getNames();
        coordChoice = new ChoiceGroup("  Coordinate Display", Choice.EXCLUSIVE, coordChoices, null);
        append(coordChoice);
        // The position of the current format's name in the list is passed to
        // GeoUtils.moveChoiceToTop; the unit list below does the same.
        int index = GeoUtils.indexOfString(prefs.getCoordFormat().getName(), coordChoices);
        GeoUtils.moveChoiceToTop(coordChoice, index);
        // unit choice list
        final String[] unitChoices = Unit.getNames();
        unitChoice = new ChoiceGroup("  Distance Units", Choice.EXCLUSIVE, unitChoices, null);
        append(unitChoice);
        Unit unit = prefs.getDistanceUnit();
        int unitIndex = GeoUtils.indexOfString(unit.getName(), unitChoices);
        GeoUtils.moveChoiceToTop(unitChoice, unitIndex);
        // alarm field
        String unitSymbol = unit.getFineSymbol();
        String alarmPrompt = "  Alarm Distance (" + unitSymbol + ")";
        String alarmValue = Long.toString(FixedMath.roundToInt(unit.toMinor(prefs.getAlarmDistance())));
        alarmField = new TextField(alarmPrompt, alarmValue, maxAlarmDigits, TextField.NUMERIC);
        append(alarmField);
        addCommand(applyCommand);
        addCommand(cancelCommand);
    }
    
    public void apply() {
    	// alarm setting
    	String val = alarmField.getString();
    	// An empty field means 0; otherwise the integer becomes fixed-point and is converted with
    	// the unit stored before this apply, since the unit is only replaced below, which matches
    	// the unit named in the prompt.
    	long distance = (val == null || val.length() == 0)? 0 : FixedMath.fromInt(Integer.parseInt(val));
    	long alarmDistance = prefs.getDistanceUnit().fromMinor(distance);
    	prefs.setAlarmDistance(alarmDistance);
    	// coordinate display format
    	String selection = coordChoice.getString(coordChoice.getSelectedIndex());
    	prefs.setCoordFormat(CoordinateFormat.forName(selection));
    	// distance units
    	selection = unitChoice.getString(unitChoice.getSelectedIndex());
    	prefs.setDistanceUnit(Unit.forName(selection));
    }
}
