/*
 * Builds a single shared form with three numeric text fields for accuracy, age and timeout, plus
 * Apply and Cancel commands. setValues fills the fields and puts GeoPosition.positionFlags in the
 * title; the getters parse the field text back into ints.
 */
package com.telnovik.midlet.locator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * An extension of Form that allows users to input
 * GPS parameters.
 */
public class GpsParametersForm extends Form {
	// Commands
	static public final Command applyCommand = new Command("Apply", Command.SCREEN, 1);
	static public final Command cancelCommand = new Command("Cancel", Command.SCREEN, 2);
	/**
	 * Maximum number of characters each of the three text fields accepts.
	 */
	static private final int maxFieldLength = 256;

	// Fields
	protected TextField accuracyField;
	protected TextField ageField;
	protected TextField timeoutField;

	// Singleton
	static private GpsParametersForm instance = null;
	
	/** Constructor. */
	private GpsParametersForm() {
		super("GPS Parameters");
		try {
			// If build throws, the error is shown and the form is still created, possibly with
			// some fields null.
			build();
		} catch (Exception e) {
			Locator.showException(e);
		}
	}

	private void build() throws Exception {
		accuracyField = new TextField("  Accuracy (m)", null, maxFieldLength, TextField.NUMERIC);
		this.append(accuracyField);
		ageField = new TextField("  Age (msec)", null, maxFieldLength, TextField.NUMERIC);
		this.append(ageField);
		timeoutField = new TextField("  Time Out (msec)", null, maxFieldLength, TextField.NUMERIC);
		this.append(timeoutField);
		this.addCommand(applyCommand);
		this.addCommand(cancelCommand);
	}

	static public GpsParametersForm getInstance() {
		if (instance == null) {
			instance = new GpsParametersForm();
		}
		return instance;
	}
	
	public void setValues(int accuracy, int age, int timeout) {
		// Writes through the shared instance rather than this; the two are the same object once
		// getInstance has run.
		instance.accuracyField.setString(Integer.toString(accuracy));
		instance.ageField.setString(Integer.toString(age));
		instance.timeoutField.setString(Integer.toString(timeout));
		setTitle("Flags: " + GeoPosition.positionFlags);
	}

	public int getAccuracy() {
		// Integer.parseInt throws NumberFormatException if the field is empty.
		return Integer.parseInt(accuracyField.getString());
	}
	
	public int getAge() {
		return Integer.parseInt(ageField.getString());
	}
	
	public int getTimeout() {
		return Integer.parseInt(timeoutField.getString());
	}
	
}
