/*
 * Switches between a data panel and a track map panel, driven by GPS fixes and user actions.
 * newPosition handles each fix. The first one with coordinates brings this screen to the display,
 * starts a timer that redraws every half second, and records the trip start. Every such fix then
 * feeds the map, the trip data, the display fields, the compass and the destination arrow.
 * onAction handles zoom, panel switching, trip reset and dialogs itself, and passes waypoints,
 * preferences, GPS parameters and a confirmed exit to the listener given to setListener.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.gui.ActionHandler;
import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.Dialog;
import com.telnovik.midlet.gui.Menu;
import com.telnovik.midlet.gui.MainCanvas;
import com.telnovik.midlet.gui.Panel;
import com.telnovik.midlet.gui.PointerArea;
import com.telnovik.midlet.gui.Separator;
import com.telnovik.midlet.gui.TabPanel;
import com.telnovik.midlet.gui.Toggle;
import com.telnovik.midlet.gui.ToggleButton;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.motorola.location.AggregatePosition;
import com.motorola.location.PositionListener;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;

/**
 * Gps main map and menu screen.
 */
public class MapScreen extends MainCanvas implements ActionHandler, PositionListener {
	
	/** Listener action when user exits app. */
	public static final int  ACTION_EXIT	    = 1;
	
	/** Listener action when user shows waypoint list. */
	public static final int  ACTION_WAYPOINTS   = 2;
	
	/** Listener action when user shows preferences. */
	public static final int  ACTION_PREFERENCES = 3;
	
	/** Listener action when user presses the bottom left button of the map view. */
	public static final int  ACTION_GPS_PARAMETERS = 4;
	
	/**
	 * Used both as the first delay and as the repeat period of the Refresher task.
	 */
	private static final int REFRESH_INTERVAL_MS = 500;
	private static final String ZOOM_IN_ICON           = "zoomin.png";
	private static final String ZOOM_OUT_ICON          = "zoomout.png";
	private static final String ZOOM_IN_DISABLED_ICON  = "disabled_zoomin.png";
	private static final String ZOOM_OUT_DISABLED_ICON = "disabled_zoomout.png";
	private static final int MARGIN = 3;
	private static final int ROW_HEIGHT = 18;
	private static final int BOTTOM_BAR_HEIGHT = 24;
	private static final int PADDING = 8;
	private static final int TEXT_MARGIN = 20;
	/**
	 * The two roots that setRoot switches between. Both are built once in buildMenus and added to
	 * every menu that shows them.
	 */
	private Panel dataPanel;
	private Panel mapPanel;
	private TrackCanvas mapView;
	private ToggleButton zoomInButton;
	private ToggleButton zoomOutButton;
	private PointerArea gpsParametersButton;
	/**
	 * Holds whichever OK dialog is up, either the approach alert or the poor coverage alert. While
	 * it is non-null no new one is made, and onAction clears it when the dialog reports back.
	 */
	private Dialog arrivalAlert;
	private Dialog exitConfirmation;
	
	// Main menus, tabs and menu items.
	private Toggle waypointsMenuItem  = new Toggle("Waypoints");
	private Toggle preferencesMenuItem = new Toggle("Preferences");
	private Toggle resetTripMenuItem  = new Toggle("Reset Trip");
	private Toggle exitMenuItem       = new Toggle("Exit");
	private Toggle trackMenuItem      = new Toggle("Track");
	private Toggle dataMenuItem       = new Toggle("Data");
	
	/**
	 * Receives the ACTION_ constants. While it is null, those actions are dropped.
	 */
	private ActionHandler listener = null;
	private HeadingArrow compass;
	private DestinationArrow destinationArrow;
	private ValueRow northSouthField;
	private ValueRow eastWestField;
	/**
	 * Null until the first fix with coordinates. Once it is set, the one-time setup in newPosition
	 * does not run again.
	 */
	private Timer refreshTimer = null;
	private GeoPosition lastPosition;
	private GpsTripData trip;
	/**
	 * Set again whenever the trip reports being out of range, so the approach alert shows once
	 * each time the destination range is entered.
	 */
	private boolean approachAlertArmed = true;
	
	/** Creates main map screen. */
	public MapScreen() {
		super();
		// The trip object from GpsTripData.getInstance is what newPosition, onAction and the
		// refresher all read and update.
		trip = GpsTripData.getInstance();
		// buildMenus creates dataPanel, so it must run before setRoot, or setRoot would receive
		// null.
		buildMenus();
		setRoot(dataPanel);
		redraw();
	}
	
	/**
	 * Updates screen with new GPS coordinates.
	 * 
	 * @param position new GPS fix.
	 */
	public void newPosition(AggregatePosition position) {
		// A fix without latitude and longitude takes the else branch. It only raises a coverage
		// dialog and records nothing.
		if (position.hasLatLon()) {
			// The cast expects the location API to deliver GeoPosition objects; any other
			// AggregatePosition type throws ClassCastException here.
			lastPosition = (GeoPosition) position;
			// One-time setup on the first usable fix: show this screen, start the periodic
			// refresh, and set the trip start unless one already exists.
			if (refreshTimer == null) {
				if (Locator.getDisplay().getCurrent() != this) {
					Locator.getDisplay().setCurrent(this);
				}
				refreshTimer = new Timer();
				refreshTimer.schedule(new Refresher(), REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
				if (!trip.hasStartPosition()) {
					trip.setStartPosition(lastPosition);
				}
			}
			// The trip is updated before the range check below, so isWithinRange reflects this
			// fix.
			mapView.addPosition(lastPosition);
			trip.updatePosition(lastPosition);
			// For example, an out-of-range fix arms the alert. The next in-range fix with no
			// dialog up shows it and disarms. Further in-range fixes do nothing until one leaves
			// range again. If a dialog is already up on entering range, the flag stays armed and
			// the alert appears on a later in-range fix after that dialog closes.
			if (!trip.isWithinRange()) {
				approachAlertArmed = true;
			} else if (approachAlertArmed && arrivalAlert == null) {
				arrivalAlert = new Dialog("Approaching Destination", Dialog.TYPE_OK);
				arrivalAlert.setListener(this);
				// The approach dialog is marked shown before being set, while the coverage dialog
				// below is only set.
				arrivalAlert.setShown(true);
				setDialog(arrivalAlert);
				approachAlertArmed = false;
			}
			// Runs after trip.updatePosition so the fields, compass and destination arrow all read
			// the values from this fix.
			DisplayField.updateFromTrip(trip);
			compass.updateFromFix(trip);
			destinationArrow.onPosition(trip);
		} else {
			// The coverage dialog shares the arrivalAlert field, so it and the approach dialog are
			// never both pending.
			if (arrivalAlert == null) {
				arrivalAlert = new Dialog("Poor GPS Coverage", Dialog.TYPE_OK);
				arrivalAlert.setListener(this);
				setDialog(arrivalAlert);
			}
		}
	}
	
	/** Builds the menus, the menu items and their actions. */
	private void buildMenus() {
		String message = "";
		try {
			// Three tab pages are made: Locator holds waypoints, preferences and exit; Screen
			// holds track and data; Data holds reset trip.
			TabPanel mapTabPane = new TabPanel();
			Menu locatorMenu = new Menu("Locator");
			mapTabPane.addPage(locatorMenu);
			Menu screenMenu = new Menu("Screen");
			mapTabPane.addPage(screenMenu);
			Menu dataMenu = new Menu("Data");
			mapTabPane.addPage(dataMenu);
			mapTabPane.layout();
			setScene(mapTabPane);
			// buildInfoPanel must run before buildMapPanel. buildMapPanel calls refreshLabels,
			// which lays out northSouthField and eastWestField, and those rows are created here.
			dataPanel = buildInfoPanel();
			mapPanel = buildMapPanel();
			locatorMenu.addPanel(mapPanel);
			locatorMenu.addPanel(dataPanel);
			// Each menu item except Reset Trip gets both panels as children, while Reset Trip gets
			// only the data panel. Every item reports to onAction.
			waypointsMenuItem.addChild(mapPanel);
			waypointsMenuItem.addChild(dataPanel);
			waypointsMenuItem.setListener(this);
			locatorMenu.addItem(waypointsMenuItem);
			preferencesMenuItem.addChild(mapPanel);
			preferencesMenuItem.addChild(dataPanel);
			preferencesMenuItem.setListener(this);
			locatorMenu.addItem(preferencesMenuItem);
			exitMenuItem.addChild(mapPanel);
			exitMenuItem.addChild(dataPanel);
			exitMenuItem.setListener(this);
			locatorMenu.addItem(exitMenuItem);
			screenMenu.addPanel(mapPanel);
			screenMenu.addPanel(dataPanel);
			trackMenuItem.addChild(mapPanel);
			trackMenuItem.addChild(dataPanel);
			trackMenuItem.setListener(this);
			screenMenu.addItem(trackMenuItem);
			dataMenuItem.addChild(mapPanel);
			dataMenuItem.addChild(dataPanel);
			dataMenuItem.setListener(this);
			screenMenu.addItem(dataMenuItem);
			dataMenu.addPanel(dataPanel);
			resetTripMenuItem.addChild(dataPanel);
			resetTripMenuItem.setListener(this);
			dataMenu.addItem(resetTripMenuItem);
		} catch (Exception ex) {
			// An exception part way through leaves the later fields null, and it is reported
			// through Locator.showError.
			Locator.showError(message, ex);
		}
	}
	
	/**
	 * Creates the map view panel and wraps map view with buttons.
	 * 
	 * @return map view and buttons panel.
	 */
	private Panel buildMapPanel() {
		Panel panel = new Panel();
		// The size comes from the current root, because the constructor calls this before setRoot.
		int canvasWidth = getRoot().getWidth();
		int canvasHeight = getRoot().getHeight();
		// The map leaves BOTTOM_BAR_HEIGHT pixels free at the bottom for the zoom and GPS
		// parameters buttons.
		mapView = new TrackCanvas(0, 0, canvasWidth, canvasHeight - BOTTOM_BAR_HEIGHT);
		panel.addChild(mapView);
		zoomInButton = new ToggleButton(GeoUtils.loadImage(this, ZOOM_IN_ICON),
				GeoUtils.loadImage(this, ZOOM_IN_DISABLED_ICON));
		zoomInButton.setListener(this);
		// Zoom-in sits MARGIN pixels from the bottom-right corner, and zoom-out sits to its left
		// with a MARGIN gap. For example, with a width of 240 and buttons 30 wide, zoom-in x is
		// 207 and zoom-out x is 207 - 33 = 174.
		int zoomInX = canvasWidth - zoomInButton.getWidth() - MARGIN;
		zoomInButton.setPosition(zoomInX, canvasHeight - zoomInButton.getHeight() - MARGIN);
		zoomOutButton = new ToggleButton(GeoUtils.loadImage(this, ZOOM_OUT_ICON),
				GeoUtils.loadImage(this, ZOOM_OUT_DISABLED_ICON));
		zoomOutButton.setListener(this);
		zoomOutButton.setPosition(zoomInX - (zoomOutButton.getWidth() + MARGIN), canvasHeight - zoomOutButton.getHeight() - MARGIN);
		// The GPS parameters area is the same size as the zoom-in button and sits at the left
		// edge. Tapping it sends ACTION_GPS_PARAMETERS.
		gpsParametersButton = new PointerArea(zoomInButton.getWidth(), zoomInButton.getHeight());
		gpsParametersButton.setListener(this);
		gpsParametersButton.setPosition(MARGIN, canvasHeight - gpsParametersButton.getHeight() - MARGIN);
		panel.addChild(zoomOutButton);
		panel.addChild(zoomInButton);
		panel.addChild(gpsParametersButton);
		// refreshLabels reads mapView, zoomInButton and the coordinate rows, so it runs only after
		// the map and buttons above and the info panel exist.
		refreshLabels();
		return panel;
	}
	
	/**
	 * Builds the GPS position data panel.
	 * 
	 * @return data panel containing heading arrows and tabular data.
	 */
	private Panel buildInfoPanel() {
		Panel panel = new Panel();
		panel.setBackground(Colors.BACKGROUND);
		int panelWidth = getRoot().getWidth();
		// The compass is a third of the width less 16. For example, a width of 240 gives 64, and
		// the value rows then start at x = 8 + 64 + 16 = 88.
		int compassSize = (panelWidth / 3) - 16;
		int sidePadding = 8;
		int topY = PADDING;
		int rowY = topY;
		compass = new HeadingArrow(true);
		compass.setPosition(sidePadding, topY);
		compass.setSize(compassSize, compassSize);
		panel.addChild(compass);
		int rowX = sidePadding + (compassSize + 16);
		northSouthField = new ValueRow(DisplayField.northSouth);
		northSouthField.setPosition(rowX, rowY);
		panel.addChild(northSouthField);
		rowY += northSouthField.getHeight() + MARGIN;
		eastWestField = new ValueRow(DisplayField.eastWest);
		eastWestField.setPosition(rowX, rowY);
		panel.addChild(eastWestField);
		rowY += eastWestField.getHeight() + MARGIN;
		ValueRow accuracyField = new ValueRow(DisplayField.accuracy);
		accuracyField.setPosition(rowX, rowY);
		panel.addChild(accuracyField);
		rowY += accuracyField.getHeight() + MARGIN;
		ValueRow speedField = new ValueRow(DisplayField.speed);
		speedField.setPosition(rowX, rowY);
		panel.addChild(speedField);
		rowY += speedField.getHeight() + MARGIN;
		ValueRow headingField = new ValueRow(DisplayField.heading);
		headingField.setPosition(rowX, rowY);
		panel.addChild(headingField);
		rowY += headingField.getHeight();
		// The separator goes 8 pixels below whichever ends lower, the last value row or the
		// compass.
		int separatorY = Math.max(rowY, compass.getY() + compassSize) + 8;
		Separator separator = new Separator(Separator.ORIENTATION_HORIZONTAL, Separator.STYLE_SOLID);
		separator.layout();
		separator.setY(separatorY);
		panel.addChild(separator);
		int tripX = sidePadding;
		rowY = separatorY + separator.getHeight() + 8;
		ValueRow tripField = new ValueRow(DisplayField.trip);
		// Trip rows use a fixed width of 60 and the normal layout. The coordinate rows get their
		// width and reversed layout from refreshLabels.
		tripField.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		tripField.setPosition(tripX, rowY);
		panel.addChild(tripField);
		rowY += tripField.getHeight() + MARGIN;
		ValueRow directField = new ValueRow(DisplayField.direct);
		directField.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		directField.setPosition(tripX, rowY);
		panel.addChild(directField);
		rowY += directField.getHeight() + MARGIN;
		ValueRow averageField = new ValueRow(DisplayField.averageSpeed);
		averageField.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		averageField.setPosition(tripX, rowY);
		panel.addChild(averageField);
		rowY += averageField.getHeight() + MARGIN;
		ValueRow durationField = new ValueRow(DisplayField.duration);
		durationField.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		durationField.setPosition(tripX, rowY);
		panel.addChild(durationField);
		rowY += durationField.getHeight() + 8; 
		Separator separator2 = new Separator(Separator.ORIENTATION_HORIZONTAL, Separator.STYLE_SOLID);
		separator2.layout();
		separator2.setY(rowY);
		panel.addChild(separator2);
		// The destination arrow is right-aligned. For example, a width of 240 gives a size of
		// 240 / 2 - 16 = 104 and x = 240 - 104 - 8 = 128, and the destination rows fill the left side.
		int destinationArrowSize = panelWidth / 2 - 16;
		int arrowX = (panelWidth - destinationArrowSize) - sidePadding;
		rowY = rowY + separator2.getHeight() + 8;
		destinationArrow = new DestinationArrow(true);
		destinationArrow.setPosition(arrowX, rowY);
		destinationArrow.setSize(destinationArrowSize, destinationArrowSize);
		panel.addChild(destinationArrow);
		int leftX = sidePadding;
		ValueRow destinationField = new ValueRow(DisplayField.destination);
		destinationField.getNameLabel().setFontStyle(Font.STYLE_BOLD | Font.STYLE_ITALIC);
		destinationField.setPosition(leftX, rowY);
		panel.addChild(destinationField);
		rowY += destinationField.getHeight() + MARGIN;
		ValueRow destinationDistanceField = new ValueRow(DisplayField.distanceToDest);
		destinationDistanceField.setPosition(leftX, rowY);
		panel.addChild(destinationDistanceField);
		rowY += destinationDistanceField.getHeight() + MARGIN;
		ValueRow bearingField = new ValueRow(DisplayField.bearing);
		bearingField.setPosition(leftX, rowY);
		panel.addChild(bearingField);
		rowY += bearingField.getHeight() + MARGIN;
		ValueRow velocityField = new ValueRow(DisplayField.velocityMadeGood);
		velocityField.setPosition(leftX, rowY);
		panel.addChild(velocityField);
		rowY += velocityField.getHeight() + MARGIN;
		ValueRow enRouteTimeField = new ValueRow(DisplayField.enRouteTime);
		enRouteTimeField.setPosition(leftX, rowY);
		panel.addChild(enRouteTimeField);
		rowY += enRouteTimeField.getHeight() + MARGIN;
		ValueRow arrivalTimeField = new ValueRow(DisplayField.arrivalTime);
		arrivalTimeField.setPosition(leftX, rowY);
		panel.addChild(arrivalTimeField);
		rowY += arrivalTimeField.getHeight() + MARGIN;
		rowY = Math.max(rowY, destinationArrow.getY() + destinationArrowSize + 16);
		return panel;
	}
	
	/**
	 * Sets or resets action listener.
	 * 
	 * @param listener action listener.
	 */
	public void setListener(ActionHandler listener) {
		this.listener = listener;
	}
	
	/**
	 * Handles button, menu item and dialog actions.
	 * 
	 * @param source button, menu item or dialog.
	 * @param param dialog result, used by the exit confirmation.
	 */
	public void onAction(Object source, int param) {
		if (source == zoomInButton) {
			// The zoom result decides whether the pressed button stays selectable, and the
			// opposite button is re-enabled.
			boolean scaled = mapView.zoom(1L);
			zoomInButton.setSelectable(scaled);
			zoomOutButton.setSelectable(true);
		} else if (source == zoomOutButton) {
			boolean scaled = mapView.zoom(-1L);
			zoomOutButton.setSelectable(scaled);
			zoomInButton.setSelectable(true);
		} else if (source == trackMenuItem) {
			setRoot(mapPanel);
		} else if (source == dataMenuItem) {
			setRoot(dataPanel);
		} else if (source == resetTripMenuItem) {
			// Restarts the trip from the last fix. Before any fix with coordinates, lastPosition
			// is still null and is passed as is.
			trip.setStartPosition(lastPosition);
			DisplayField.updateFromTrip(trip);
		} else if (source == arrivalAlert) {
			// Clearing the field lets newPosition create the next alert.
			arrivalAlert = null;
		} else if (source == exitMenuItem) {
			exitConfirmation = new Dialog("Are you sure?", Dialog.TYPE_YES_NO);
			exitConfirmation.setListener(this);
			setDialog(exitConfirmation);
		}
		// Notify listener, if any.
		if (listener == null) 
			return;
		// This runs only after the listener check. With no listener, a dialog answer is ignored
		// and exitConfirmation stays set.
		if (source == exitConfirmation) {
			// Yes confirms exit. Any other answer drops the dialog, so the next Exit builds a new
			// one.
			if (param == Dialog.RESULT_YES) {
				listener.onAction(this, ACTION_EXIT);
			} else {
				exitConfirmation = null;
			}
		} else if (source == waypointsMenuItem) {
			listener.onAction(this, ACTION_WAYPOINTS);
		} else if (source == preferencesMenuItem) {
			listener.onAction(this, ACTION_PREFERENCES);
		} else if (source == gpsParametersButton) {
			listener.onAction(this, ACTION_GPS_PARAMETERS);
		}
	}
	
	/**
	 * Updates the screen when preferences like coordinate format change.
	 */
	public void refreshLabels() {
		// The scale check enables or disables zoom-in only. Zoom-out keeps its state.
		boolean canScale = mapView.refreshScale();
		zoomInButton.setSelectable(canScale);
		CoordinateFormat coordinateFormat = AppPreferences.getInstance().getCoordFormat();
		// Each coordinate row is as wide as the current coordinate format measures in the row's
		// value font, plus TEXT_MARGIN, so changing the format resizes both rows.
		int fieldWidth = coordinateFormat.measureWidth(northSouthField.getValueLabel().getFont()) + TEXT_MARGIN;
		northSouthField.layoutLabels(fieldWidth, ValueRow.LAYOUT_REVERSED);
		fieldWidth = coordinateFormat.measureWidth(eastWestField.getValueLabel().getFont()) + TEXT_MARGIN;
		eastWestField.layoutLabels(fieldWidth, ValueRow.LAYOUT_REVERSED);
		DisplayField.updateFromTrip(trip);
	}
	
	/** Stops screen refresh. */
	public void cancelRefresh() {
		// This stops later Refresher runs. refreshTimer stays non-null, so later fixes do not
		// start a new timer.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}
	
	/** Periodic screen refresher. */
	private class Refresher extends TimerTask {
		
		/** Refreshes screen's elapsed time and updates the map view. */
		public void run() {
			// Each tick toggles the user icon, so it blinks at the refresh period.
			mapView.toggleUserIcon();
			if (trip.hasStartPosition()) {
				// The duration field changes only once a trip start exists.
				DisplayField.formatDuration(trip.getElapsedHours(), DisplayField.duration);
			}
			// An exception escaping run would end the Timer thread and stop every later refresh.
			try {
				redraw();
			} catch (Exception ex) {
				// Ignored.
			}
		}
	}

}
