package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * List of waypoints, or points of interest, stored in a record database.
 */
public class WaypointList extends List
	implements CommandListener {

	private static final String TITLE           = "Waypoints";
	private static final String ICON_EXTENSION  = ".png";
	/**
	 * ICON_NAMES and ICON_FILES are parallel arrays. Name i uses file i plus ".png", so both must
	 * keep the same length and order.
	 */
	private static final String[] ICON_NAMES    = {"House", "Car", "Beer", "Boy", "Girl", "Heart", "Factory", "Office", "Red", "Blue", "Green"};
	private static final String[] ICON_FILES    = {"wp_house", "wp_car", "wp_beer", "wp_boy", "wp_girl", "wp_heart", "wp_factory", "wp_office", "wp_red", "wp_blue", "wp_green"};

	/** Command to return to main screen. */
	public static final Command DONE_COMMAND   = new Command("Done", Command.SCREEN, 1);
	
	/** Command to travel to selected point. */
	public static final Command GOTO_COMMAND   = new Command("Goto", Command.SCREEN, 2);

	/** Command to save current position. */
	public static final Command MARK_COMMAND   = new Command("Mark", Command.SCREEN, 3);
	
	/** Command to add new point name and details. */
	public static final Command NEW_COMMAND    = new Command("New", Command.ITEM, 3);
	
	/** Command to edit selected point details. */
	public static final Command EDIT_COMMAND   = new Command("Edit", Command.ITEM, 4);
	
	/** Command to delete selected point. */
	public static final Command DELETE_COMMAND = new Command("Delete", Command.ITEM, 5);

	/** All waypoints by name. */
	protected Hashtable waypoints;
	
	private Image[] icons;
	private Hashtable iconMap;
	/**
	 * Index in the list of the waypoint being edited, or -1 when the open form creates a new
	 * waypoint.
	 */
	private int editIndex;
	private static WaypointList instance = null;
	
	/** Creates, loads and initialises points of interest. */
	private WaypointList() {
		// EXCLUSIVE mode allows at most one selected line.
		super(TITLE, List.EXCLUSIVE);
		try {
			load();
		} catch(Exception ex) {
			System.out.println("Unable to initialise waypoints");
			Locator.showException(ex);
		}
	}
	
	/**
	 * Loads waypoints collection from record database.
	 * 
	 * @throws Exception if database load fails.
	 */
	private void load() throws Exception {
		waypoints = new Hashtable();
		loadIcons();
		RecordDatabase database = new RecordDatabase(TITLE, RecordDatabase.MODE_READ);
		try {
			while (database.hasMoreRecords()) {
				// Each record holds the name, longitude, latitude and icon name, in the order
				// saveWaypoints writes them.
				String[] fields = database.readRecord();
				long encodedLongitude = FixedMath.parse(fields[1]);
				long encodedLatitude = FixedMath.parse(fields[2]);
				// addWaypoint keeps the list sorted, and a record repeating an earlier name replaces
				// that entry.
				addWaypoint(new Waypoint(fields[0], encodedLongitude, encodedLatitude, fields[3]));
			}
		} finally {
			database.close();
		}
		addCommand(NEW_COMMAND);
		addCommand(MARK_COMMAND);
		addCommand(DONE_COMMAND);
		updateCommands();
		if (size() > 0) {
			setSelectedIndex(0, true);
		}
	}

	/** Loads icon images from application JAR file. */
	private void loadIcons() {
		iconMap = new Hashtable();
		icons = new Image[ICON_FILES.length];
		// The loop length comes from ICON_FILES, so ICON_NAMES must be at least as long.
		for (int i=0; i<ICON_FILES.length; i++) {
			Image icon = GeoUtils.loadImage(this, ICON_FILES[i] + ICON_EXTENSION);
			icons[i] = icon;
			iconMap.put(ICON_NAMES[i], icon);
		}
	}

	/**
	 * Returns single application instance.
	 * 
	 * @return single waypoints list instance.
	 */
	public static WaypointList getInstance() {
		if (instance == null) {
			instance = new WaypointList();
		}
		return instance;
	}
	
	/** Shows or hides the commands that require a selected line. */
	public void updateCommands() {
		// getSelectedIndex returns -1 when nothing is selected; Goto, Edit and Delete are offered
		// only when a line is selected.
		boolean selected = getSelectedIndex() >= 0;
		if (!selected) {
			removeCommand(DELETE_COMMAND);
			removeCommand(EDIT_COMMAND);
			removeCommand(GOTO_COMMAND);
		} else {
			addCommand(DELETE_COMMAND);
			addCommand(EDIT_COMMAND);
			addCommand(GOTO_COMMAND);
		}
	}
	
	/** Brings up waypoint entry form for creating a new item. */
	public void showNewWaypoint() {
		WaypointForm waypointForm = new WaypointForm();
		waypointForm.setCommandListener(this);
		editIndex = -1;
		Locator.getDisplay().setCurrent(waypointForm);
	}
	
	/**
	 * Shows new waypoint form at the specified location.
	 * 
	 * @param position geographic coordinates for new waypoint.
	 */
	public void showMarkAt(GeoPosition position) {
		WaypointForm markForm = new WaypointForm(position);
		markForm.setCommandListener(this);
		editIndex = -1;
		Locator.getDisplay().setCurrent(markForm);
	}
	
	/**
	 * Gets selected item from point of interest list.
	 * 
	 * @return selected waypoint.
	 */
	public Waypoint getSelectedWaypoint() {
		Waypoint position = null;
		int selectedIndex = getSelectedIndex();
		if (selectedIndex >= 0) {
			// The list text is the hashtable key, so names are unique and the list and table must
			// hold the same names.
			String key = getString(selectedIndex);
			position = (Waypoint) waypoints.get(key);
		}
		return position;
	}
	
	/** Opens a waypoint entry form with the currently selected waypoint as fields. */
	public void editSelected() {
		int index = getSelectedIndex();
		if (index >= 0) {
			String waypointName = getString(index);
			Waypoint waypoint = (Waypoint) waypoints.get(waypointName);
			WaypointForm waypointForm = new WaypointForm(waypoint);
			waypointForm.setCommandListener(this);
			editIndex = index;
			Locator.getDisplay().setCurrent(waypointForm);
		}
	}
	
	/**
	 * Replaces selected waypoint with the one provided.
	 * 
	 * @param index position of the point being replaced.
	 * @param newPosition new waypoint data.
	 */
	private void replaceWaypoint(int index, Waypoint newPosition) {
		// The table size equals the list size as long as both are kept in step.
		if (index >= 0 && index < waypoints.size()) {
			String oldKey = getString(index);
			// Removing the old key first lets a waypoint be saved again under its own unchanged
			// name.
			waypoints.remove(oldKey);
			String newKey = newPosition.getName();
			if (waypoints.containsKey(newKey)) {
				// The new name is another waypoint's: this line goes, and that waypoint is replaced
				// as addWaypoint replaces one, so the list keeps one line for each name.
				delete(index);
				addWaypoint(newPosition);
			} else {
				waypoints.put(newKey, newPosition);
				set(index, newKey, null);
			}
		}
	}

	/**
	 * Adds new point of interest in alphabetical order, or replaces an existing one with the same name.
	 * 
	 * @param newPosition new point of interest.
	 */
	private void addWaypoint(Waypoint newPosition) {
		String newKey = newPosition.getName();
		if (waypoints.containsKey(newKey)) {
			int index = 0;
			// Ends at the matching line, because every table key also appears in the list.
			while (!getString(index).equals(newKey)) {
				index++;
			}
			replaceWaypoint(index, newPosition);
		} else {
			int index = 0;
			// Inserts before the first greater name, so the list stays in String.compareTo order.
			// For example, "Car" goes between "Beer" and "House", at index 1.
			while (index < size()) {
				if (getString(index).compareTo(newKey) > 0) 
					break;
				index++;
			}
			insert(index, newKey, null);
			waypoints.put(newKey, newPosition);
		}
	}

	/** Deletes the selected point of interest. */
	public void deleteSelected() {
		int position = getSelectedIndex();
		if (position >= 0 && position < waypoints.size()) {
			String key = getString(position);
			waypoints.remove(key);
			delete(position);
			updateCommands();
		}
	}

	/** Saves changes to the record database. */
	public void saveWaypoints() {
		try {
			RecordDatabase database = new RecordDatabase(TITLE, RecordDatabase.MODE_WRITE);
			try {
				String[] fields = new String[4];
				// Records are written in table order, not list order; load sorts them again through
				// addWaypoint.
				Enumeration positions = waypoints.elements();
				while (positions.hasMoreElements()) {
					Waypoint waypoint = (Waypoint) positions.nextElement();
					fields[0] = waypoint.getName();
					fields[1] = FixedMath.format(waypoint.getEncodedLongitude());
					fields[2] = FixedMath.format(waypoint.getEncodedLatitude());
					fields[3] = waypoint.getIconName();
					database.writeRecord(fields);
				}
			} finally {
				database.close();
			}
		} catch (Exception ex) {
			System.out.println("Unable to save waypoint database");
			Locator.showException(ex);
		}
	}
		
	/**
	 * Handles waypoint entry form commands Apply and Cancel.
	 * 
	 * @param command command being handled.
	 * @param displayable current waypoint entry form.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == WaypointForm.applyCommand) {
			WaypointForm waypointForm = (WaypointForm)displayable;
			Waypoint newWaypoint = waypointForm.createWaypoint();
			if (newWaypoint != null) {
				if (editIndex >= 0) {
					replaceWaypoint(editIndex, newWaypoint);
				} else {
					addWaypoint(newWaypoint);
					updateCommands();
				}
				Locator.getDisplay().setCurrent(this);
			} else {
				// Invalid input reopens a copy of the form showing the errors. editIndex is
				// unchanged, so a later Apply still edits the same line.
				WaypointForm errorForm = waypointForm.copy();
				errorForm.setErrors(waypointForm.getErrors());
				errorForm.setCommandListener(this);
				Locator.getDisplay().setCurrent(errorForm);
			}
		} else if (command == WaypointForm.cancelCommand) {
			Locator.getDisplay().setCurrent(this);
		}
	}

	/**
	 * Returns all stored waypoints.
	 * 
	 * @return waypoints data table.
	 */
	public Hashtable getWaypoints() {
		return waypoints;
	}

	/**
	 * Returns image for specified icon.
	 * 
	 * @param iconName icon's name.
	 * @return icon image.
	 */
	public Image getIcon(String iconName) {
		Image image = null;
		if (iconMap != null) {
			image = (Image) iconMap.get(iconName);
		}
		return image;
	}
	
	/** @return waypoint icon names. */
	public String[] getIconNames() {
		return ICON_NAMES;
	}

	/** @return waypoint icon images. */
	public Image[] getIcons() {
		return icons;
	}
}
