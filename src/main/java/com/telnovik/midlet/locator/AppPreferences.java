/*
 * Keeps three user settings (coordinate format, distance unit and alarm distance) in one lazily
 * created instance that reads them from a record store when it is first built. load gathers every
 * key/value record into a table and fills each field from its key, or falls back to a default when
 * the key is absent. The setters change memory only; nothing is written until save stores the
 * three pairs again.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.telnovik.midlet.locator.units.Unit;

import java.util.Hashtable;

/**
 * Stores user settings in a RecordStore to preserve between runs.
 */
public class AppPreferences {
	/**
	 * Record store name; the key constants below are written as the first string of each record
	 * and looked up by load.
	 */
	private static final String storeName = "Preferences";
	private static final String coordDisplayKey = "CoordDisplay";
	private static final String distanceUnitKey = "DistanceUnit";
	private static final String alarmDistanceKey = "AlarmDistance";
	private static final String destinationKey = "Destination";
	
	private CoordinateFormat coordFormat;
	private Unit distanceUnit;
	/**
	 * Fixed-point value, stored as text through FixedMath.format and read back through
	 * FixedMath.parse.
	 */
	private long alarmDistance;
	
	/** Singleton */
	private AppPreferences() {
		// A failing load is reported but still leaves an instance; fields load had not reached
		// stay null or 0.
		try {
			load();
		} catch (Exception e) {
			Locator.showException(e);
		}
	}
	
	private static AppPreferences instance = null;
	public static AppPreferences getInstance() {
		// The first call builds the instance and so triggers load; later calls return the same
		// object.
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}
	
	/** Load preferences from RecordStore */
	private void load() throws Exception {
		Hashtable settings = new Hashtable();
		// The store is closed in the finally block even if reading a record throws.
		RecordDatabase db = new RecordDatabase(storeName, RecordDatabase.MODE_READ);
		try {
			while (db.hasMoreRecords()) {
				String[] record = db.readRecord();
				// If a key appears in more than one record, the later record overwrites the
				// earlier one.
				settings.put(record[0], record[1]);
			}
		} finally {
			db.close();
		}
		// extract values
		String formatName = null;
		if (settings.containsKey(coordDisplayKey)) {
			formatName = (String)settings.get(coordDisplayKey);
		} else {
			// With no stored format, the first name in the format list is used.
			formatName = CoordinateFormat.getNames()[0];
		}
		coordFormat = CoordinateFormat.forName(formatName);
		
		String unitName;
		if (settings.containsKey(distanceUnitKey)) {
			unitName = (String)settings.get(distanceUnitKey);
		} else {
			unitName = Unit.getNames()[0];
		}
		distanceUnit = Unit.forName(unitName);
		
		if (settings.containsKey(alarmDistanceKey)) {
			this.alarmDistance = FixedMath.parse((String)settings.get(alarmDistanceKey));
		} else {
			// With no stored alarm distance, it defaults to 0.
			this.alarmDistance = 0;
		}
	}

	/** Save preferences to RecordStore */
	public void save() {
		try {
			// Writes one record per setting, in the same key/value shape that load reads.
			RecordDatabase db = new RecordDatabase(storeName, RecordDatabase.MODE_WRITE);
			try {
				String[] record = new String[2];
				record[0] = coordDisplayKey;
				record[1] = coordFormat.getName();
				db.writeRecord(record);
				record[0] = distanceUnitKey;
				record[1] = distanceUnit.getName();
				db.writeRecord(record);
				record[0] = alarmDistanceKey;
				record[1] = FixedMath.format(alarmDistance);
				db.writeRecord(record);
			} finally {
				db.close();
			}
		} catch (Exception e) {
			System.out.println("Unable to save preferences");
			Locator.showException(e);
		}
	}
	
	public CoordinateFormat getCoordFormat() {
		return coordFormat;
	}

	public void setCoordFormat(CoordinateFormat coordFormat) {
		this.coordFormat = coordFormat;
	}

	public Unit getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(Unit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public long getAlarmDistance() {
		return alarmDistance;
	}

	public void setAlarmDistance(long alarmDistance) {
		this.alarmDistance = alarmDistance;
	}

}
