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
import javax.microedition.lcdui.Image;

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
	public static final int  ACTION_DATA        = 4;
	
	/**
	 * Used as both the first delay and the repeat period of the Refresher, so the screen redraws
	 * at most twice a second however often fixes arrive.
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
	private Panel menuPanel;
	private Panel mapPanel;
	private TrackCanvas mapView;
	private ToggleButton zoomInButton;
	private ToggleButton zoomOutButton;
	private PointerArea recenterButton;
	private Dialog arrivalAlert;
	private Dialog exitConfirmation;
	
	// Main menus, tabs and menu items.
	private Toggle waypointsMenuItem  = new Toggle("Waypoints");
	private Toggle preferencesMenuItem = new Toggle("Preferences");
	private Toggle resetTripMenuItem  = new Toggle("Reset Trip");
	private Toggle exitMenuItem       = new Toggle("Exit");
	private Toggle trackMenuItem      = new Toggle("Track");
	private Toggle dataMenuItem       = new Toggle("Data");
	
	private ActionHandler listener = null;
	private HeadingArrow compass;
	private HeadingArrow2 speedGauge;
	private ValueRow distanceField;
	private ValueRow speedField;
	private Timer refreshTimer = null;
	private GeoPosition lastPosition;
	private GpsTripData trip;
	/**
	 * True means the next in-range fix raises the arrival dialog. It is cleared once the dialog is
	 * shown and set again only after the trip leaves range, so the alert fires once per approach.
	 */
	private boolean approachAlertArmed = true;
	
	/** Creates main map screen. */
	public MapScreen() {
		super();
		// Must be assigned before buildMenus, because refreshLabels, reached through
		// buildMapPanel, reads the trip.
		trip = GpsTripData.getInstance();
		buildMenus();
		setRoot(menuPanel);
		redraw();
	}
	
	/**
	 * Updates screen with new GPS coordinates.
	 * 
	 * @param position new GPS fix.
	 */
	public void newPosition(AggregatePosition position) {
		String message = "";
		// A fix without coordinates only raises the coverage dialog; lastPosition, the trip and
		// the map keep their previous state.
		if (position.hasLatLon()) {
			// The cast throws ClassCastException if the provider delivers anything other than a
			// GeoPosition.
			lastPosition = (GeoPosition) position;
			// Runs on the first fix with coordinates only: it brings this screen forward, starts
			// the refresh timer and fixes the trip start. Later fixes skip all of it.
			if (refreshTimer == null) {
				if (Locator.getDisplay().getCurrent() != this) {
					Locator.getDisplay().setCurrent(this);
				}
				refreshTimer = new Timer();
				refreshTimer.schedule(new Refresher(), REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
				// The trip is a shared instance, so a start already set by an earlier screen or by
				// Reset Trip is kept.
				if (!trip.hasStartPosition()) {
					trip.setStartPosition(lastPosition);
				}
			}
			mapView.addPosition(lastPosition);
			trip.updatePosition(lastPosition);
			if (!trip.isWithinRange()) {
				approachAlertArmed = true;
			} else if (approachAlertArmed && arrivalAlert == null) {
				arrivalAlert = new Dialog("Approaching Destination", Dialog.TYPE_OK);
				arrivalAlert.setListener(this);
				arrivalAlert.setShown(true);
				setDialog(arrivalAlert);
				approachAlertArmed = false;
			}
			// Runs after trip.updatePosition so the fields, compass and gauge all read the values
			// from this fix.
			DisplayField.updateFromTrip(trip);
			compass.updateFromFix(trip);
			speedGauge.onPosition(trip);
		} else {
			// The coverage dialog shares the arrivalAlert field, so only one of the two dialogs
			// exists at a time, and dismissing either one clears the field in onAction.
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
			TabPanel mapTabPane = new TabPanel();
			Menu menu1 = new Menu("Locator");
			mapTabPane.addPage(menu1);
			Menu menu2 = new Menu("Screen");
			mapTabPane.addPage(menu2);
			Menu menu3 = new Menu("Data");
			mapTabPane.addPage(menu3);
			mapTabPane.layout();
			setScene(mapTabPane);
			// buildInfoPanel must run before buildMapPanel. buildMapPanel calls refreshLabels,
			// which lays out distanceField and speedField, and those rows are created here.
			menuPanel = buildInfoPanel();
			mapPanel = buildMapPanel();
			menu1.addPanel(mapPanel);
			menu1.addPanel(menuPanel);
			// Items on the Locator and Screen tabs are attached to both panels. Reset Trip is
			// attached only to the data panel.
			waypointsMenuItem.addChild(mapPanel);
			waypointsMenuItem.addChild(menuPanel);
			waypointsMenuItem.setListener(this);
			menu1.addItem(waypointsMenuItem);
			preferencesMenuItem.addChild(mapPanel);
			preferencesMenuItem.addChild(menuPanel);
			preferencesMenuItem.setListener(this);
			menu1.addItem(preferencesMenuItem);
			exitMenuItem.addChild(mapPanel);
			exitMenuItem.addChild(menuPanel);
			exitMenuItem.setListener(this);
			menu1.addItem(exitMenuItem);
			menu2.addPanel(mapPanel);
			menu2.addPanel(menuPanel);
			trackMenuItem.addChild(mapPanel);
			trackMenuItem.addChild(menuPanel);
			trackMenuItem.setListener(this);
			menu2.addItem(trackMenuItem);
			dataMenuItem.addChild(mapPanel);
			dataMenuItem.addChild(menuPanel);
			dataMenuItem.setListener(this);
			menu2.addItem(dataMenuItem);
			menu3.addPanel(menuPanel);
			resetTripMenuItem.addChild(menuPanel);
			resetTripMenuItem.setListener(this);
			menu3.addItem(resetTripMenuItem);
		} catch (Exception ex) {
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
		int canvasWidth = getRoot().getWidth();
		int canvasHeight = getRoot().getHeight();
		// The map leaves BOTTOM_BAR_HEIGHT pixels free at the bottom for the zoom and recenter
		// buttons.
		mapView = new TrackCanvas(0, 0, canvasWidth, canvasHeight - BOTTOM_BAR_HEIGHT);
		panel.addChild(mapView);
		Image image = GeoUtils.loadImage(this, ZOOM_IN_ICON);
		Image image1 = GeoUtils.loadImage(this, ZOOM_IN_DISABLED_ICON);
		zoomInButton = new ToggleButton(image, image1);
		zoomInButton.setListener(this);
		// The buttons are right-aligned. For example, with a width of 240 and 20-pixel buttons,
		// zoom-in sits at x = 240 - 20 - 3 = 217 and zoom-out at 217 - 23 = 194.
		int zoomInX = canvasWidth - zoomInButton.getWidth() - MARGIN;
		zoomInButton.setPosition(zoomInX, canvasHeight - zoomInButton.getHeight() - MARGIN);
		Image image2 = GeoUtils.loadImage(this, ZOOM_OUT_ICON);
		Image image3 = GeoUtils.loadImage(this, ZOOM_OUT_DISABLED_ICON);
		zoomOutButton = new ToggleButton(image2, image3);
		zoomOutButton.setListener(this);
		zoomOutButton.setPosition(zoomInX - (zoomOutButton.getWidth() + MARGIN), canvasHeight - zoomOutButton.getHeight() - MARGIN);
		// The recenter area is the same size as the zoom-in button and sits at the left edge.
		// Tapping it sends ACTION_DATA.
		recenterButton = new PointerArea(zoomInButton.getWidth(), zoomInButton.getHeight());
		recenterButton.setListener(this);
		recenterButton.setPosition(3, canvasHeight - recenterButton.getHeight() - MARGIN);
		panel.addChild(zoomOutButton);
		panel.addChild(zoomInButton);
		panel.addChild(recenterButton);
		// Must come after mapView and zoomInButton exist, since refreshLabels uses both.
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
		// The compass is a square one third of the width, less 16 pixels. For example, a width of
		// 240 gives a 64-pixel compass, and the rows then start at x = 8 + 64 + 16 = 88.
		int headingHalf = (panelWidth / 3) - 16;
		int sidePadding = 8;
		int y1 = PADDING;
		int rowY = y1;
		compass = new HeadingArrow(true);
		compass.setPosition(sidePadding, y1);
		compass.setSize(headingHalf, headingHalf);
		panel.addChild(compass);
		int posX_1 = sidePadding + (headingHalf + 16);
		distanceField = new ValueRow(DisplayField.northSouth);
		distanceField.setPosition(posX_1, rowY);
		panel.addChild(distanceField);
		rowY += distanceField.getHeight() + MARGIN;
		speedField = new ValueRow(DisplayField.eastWest);
		speedField.setPosition(posX_1, rowY);
		panel.addChild(speedField);
		rowY += speedField.getHeight() + MARGIN;
		ValueRow accuracyField = new ValueRow(DisplayField.accuracy);
		accuracyField.setPosition(posX_1, rowY);
		panel.addChild(accuracyField);
		rowY += accuracyField.getHeight() + MARGIN;
		ValueRow speedField2 = new ValueRow(DisplayField.speed);
		speedField2.setPosition(posX_1, rowY);
		panel.addChild(speedField2);
		rowY += speedField2.getHeight() + MARGIN;
		ValueRow headingField = new ValueRow(DisplayField.heading);
		headingField.setPosition(posX_1, rowY);
		panel.addChild(headingField);
		rowY += headingField.getHeight();
		// The separator goes 8 pixels below whichever is taller, the compass or the five value
		// rows.
		int y2 = Math.max(rowY, compass.getY() + headingHalf) + 8;
		Separator separator = new Separator(Separator.ORIENTATION_HORIZONTAL, Separator.STYLE_SOLID);
		separator.layout();
		separator.setY(y2);
		panel.addChild(separator);
		int x4 = sidePadding;
		rowY = y2 + separator.getHeight() + 8;
		ValueRow angleField = new ValueRow(DisplayField.trip);
		// The trip rows share a fixed 60-pixel label column so that their values line up.
		angleField.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		angleField.setPosition(x4, rowY);
		panel.addChild(angleField);
		rowY += angleField.getHeight() + MARGIN;
		ValueRow angleField2 = new ValueRow(DisplayField.direct);
		angleField2.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		angleField2.setPosition(x4, rowY);
		panel.addChild(angleField2);
		rowY += angleField2.getHeight() + MARGIN;
		ValueRow averageField = new ValueRow(DisplayField.averageSpeed);
		averageField.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		averageField.setPosition(x4, rowY);
		panel.addChild(averageField);
		rowY += averageField.getHeight() + MARGIN;
		ValueRow durationField = new ValueRow(DisplayField.duration);
		durationField.layoutLabels(60, ValueRow.LAYOUT_NORMAL);
		durationField.setPosition(x4, rowY);
		panel.addChild(durationField);
		rowY += durationField.getHeight() + 8; 
		y2 = 0;
		Separator separator2 = new Separator(Separator.ORIENTATION_HORIZONTAL, Separator.STYLE_SOLID);
		separator2.layout();
		separator2.setY(rowY);
		panel.addChild(separator2);
		// The gauge is right-aligned. For example, a width of 240 gives a size of 240 / 2 - 16 =
		// 104 and x = 240 - 104 - 8 = 128, and the destination rows fill the left side.
		int heading2Half = panelWidth / 2 - 16;
		int x5 = (panelWidth - heading2Half) - sidePadding;
		rowY = rowY + separator2.getHeight() + 8;
		speedGauge = new HeadingArrow2(true);
		speedGauge.setPosition(x5, rowY);
		speedGauge.setSize(heading2Half, heading2Half);
		panel.addChild(speedGauge);
		int leftX = sidePadding;
		ValueRow destinationField = new ValueRow(DisplayField.destination);
		destinationField.getValueLabel().setFontStyle(Font.STYLE_BOLD | Font.STYLE_ITALIC);
		destinationField.setPosition(leftX, rowY);
		panel.addChild(destinationField);
		rowY += destinationField.getHeight() + MARGIN;
		ValueRow distanceField2 = new ValueRow(DisplayField.distanceToDest);
		distanceField2.setPosition(leftX, rowY);
		panel.addChild(distanceField2);
		rowY += distanceField2.getHeight() + MARGIN;
		ValueRow bearingField = new ValueRow(DisplayField.bearing);
		bearingField.setPosition(leftX, rowY);
		panel.addChild(bearingField);
		rowY += bearingField.getHeight() + MARGIN;
		ValueRow velocityField = new ValueRow(DisplayField.velocityMadeGood);
		velocityField.setPosition(leftX, rowY);
		panel.addChild(velocityField);
		rowY += velocityField.getHeight() + MARGIN;
		ValueRow timeField = new ValueRow(DisplayField.enRouteTime);
		timeField.setPosition(leftX, rowY);
		panel.addChild(timeField);
		rowY += timeField.getHeight() + MARGIN;
		ValueRow approachField = new ValueRow(DisplayField.arrivalTime);
		approachField.setPosition(leftX, rowY);
		panel.addChild(approachField);
		rowY += approachField.getHeight() + MARGIN;
		rowY = Math.max(rowY, speedGauge.getY() + heading2Half + 16);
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
			// zoom returns whether another step in the same direction is allowed. After any step,
			// the opposite button is enabled again.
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
			setRoot(menuPanel);
		} else if (source == resetTripMenuItem) {
			// Restarts the trip from the latest fix. Before the first fix, lastPosition is still
			// null.
			trip.setStartPosition(lastPosition);
			DisplayField.updateFromTrip(trip);
		} else if (source == arrivalAlert) {
			// Clearing the field allows the next arrival or coverage dialog to be created.
			arrivalAlert = null;
		} else if (source == exitMenuItem) {
			exitConfirmation = new Dialog("Are you sure?", Dialog.TYPE_YES_NO);
			exitConfirmation.setListener(this);
			setDialog(exitConfirmation);
		}
		// Notify listener, if any.
		if (listener == null) 
			return;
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
		} else if (source == recenterButton) {
			listener.onAction(this, ACTION_DATA);
		}
	}
	
	/**
	 * Updates the screen when preferences like coordinate format change.
	 */
	public void refreshLabels() {
		// Zoom-in availability follows the current map scale. The two coordinate rows are sized to
		// the widest value of the chosen format plus TEXT_MARGIN.
		boolean canScale = mapView.refreshScale();
		zoomInButton.setSelectable(canScale);
		CoordinateFormat coordinateFormat = AppPreferences.getInstance().getCoordFormat();
		int fieldWidth = coordinateFormat.measureWidth(distanceField.getUnitLabel().getFont()) + TEXT_MARGIN;
		distanceField.layoutLabels(fieldWidth, ValueRow.LAYOUT_REVERSED);
		fieldWidth = coordinateFormat.measureWidth(speedField.getUnitLabel().getFont()) + TEXT_MARGIN;
		speedField.layoutLabels(fieldWidth, ValueRow.LAYOUT_REVERSED);
		DisplayField.updateFromTrip(trip);
	}
	
	/** Stops screen refresh. */
	public void cancelRefresh() {
		// The field keeps the cancelled timer, so newPosition does not start a new one after this
		// call.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}
	
	/** Periodic screen refresher. */
	private class Refresher extends TimerTask {
		
		/** Refreshes screen's elapsed time and updates the map view. */
		public void run() {
			// Runs on the timer thread every REFRESH_INTERVAL_MS; toggling the user icon on each
			// tick makes it blink.
			mapView.toggleUserIcon();
			// Duration advances only once the trip has a start position.
			if (trip.hasStartPosition()) {
				DisplayField.formatDuration(trip.getElapsedHours(), DisplayField.duration);
			}
			// Exceptions from redraw are swallowed, because an exception escaping run would end
			// the Timer thread and stop all further refreshes.
			try {
				redraw();
			} catch (Exception ex) {
				// Ignored.
			}
		}
	}

}
