/*
 * Runs the application lifecycle and routes user input between screens. On the first start it
 * builds a splash canvas, then asks TrialChecker whether the trial has expired. If it has, a timer
 * only scrolls a line image across the splash; otherwise it builds the map screen, waypoint list,
 * GPS parameter form and location tracker. destroyApp tells these two paths apart by whether
 * ticker is set. Widget events reach onAction and menu commands reach commandAction, and both
 * switch the shared Display between screens. Static helpers show errors in one shared alert.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.gui.ActionHandler;
import com.telnovik.midlet.gui.Border;
import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.Label;
import com.telnovik.midlet.gui.MainCanvas;
import com.telnovik.midlet.gui.Panel;
import com.telnovik.midlet.gui.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Locator midlet to display current position and related info.
 */
public class Locator
    extends MIDlet implements ActionHandler, CommandListener
{
    /**
     * Each tick moves the sprite one pixel left and wraps it to the right edge once it has fully
     * left the screen. A 40-pixel-wide sprite wraps when x falls below -40.
     */
    private class Ticker extends TimerTask
    {
        public void run()
        {
            // The sprite is built on the first tick, after initApp has created splash.
            if (lineSprite == null)
                initLine();
            int x = lineSprite.getX() - 1;
            if (x < -lineSprite.getWidth())
                x = splash.getWidth();
            lineSprite.setX(x);
            splash.redraw();
        }
        Label lineSprite;
        private void initLine()
        {
            // The sprite starts at the splash's right edge, just out of view, with y set to the
            // image height.
            Image line = GeoUtils.loadImage(this, LINE_IMAGE);
            lineSprite = new Label(line);
            lineSprite.setTransparent(true);
            lineSprite.setPosition(splash.getWidth(), line.getHeight());
            splash.getRoot().addChild(lineSprite);
        }
    }
    
    private void initApp()
    {
	/* Build alert for showing errors */
	errorAlert = new Alert("Exception");
	// FOREVER keeps the alert up until the user dismisses it.
	errorAlert.setTimeout(Alert.FOREVER);

        /* Build startup screen */
        splash = buildSplash();
        // Setting currentScreen marks startup as done, so startApp does not run initApp again on a
        // resume.
        display.setCurrent(splash);
        currentScreen = splash;

        // On expiry only the animation starts and none of the screens or the tracker are created,
        // so any later use of them needs the same ticker check that destroyApp makes.
        if (TrialChecker.isTrialExpired())
        {
            ticker = new Timer();
            ticker.schedule(new Ticker(), TICK_MILLIS, TICK_MILLIS);
        }
        else
        {
            buildSubline(splash);
            
            mainScreen = new MapScreen();
            mainScreen.setListener(this);
            waypointList = WaypointList.getInstance();
            waypointList.setCommandListener(this);
            gpsParametersForm = GpsParametersForm.getInstance();
            gpsParametersForm.setCommandListener(this);
            // The tracker is created last because it takes the map screen, which must already
            // exist.
            tracker = new LocationTracker(mainScreen);
        }
    }

    private MainCanvas buildSplash()
    {
        MainCanvas cv = new MainCanvas();
        Panel p = cv.getRoot();
        p.setBackgroundImage(GeoUtils.loadImage(this, INTRO_IMAGE));

        /* Exit button */
        Image xButtonImage = GeoUtils.loadImage(this, EXIT_IMAGE);
        exitButton = new ToggleButton(xButtonImage);
        exitButton.setListener(this);
        exitButton.setBackground(Colors.pack(198, 198, 198));
        exitButton.setBorder(2, Border.RAISED);
        exitButton.layout();
        // Places the button MARGIN pixels from the bottom-right corner; layout must run first so
        // that its width and height are known.
        int bx = p.getWidth() - MARGIN - exitButton.getWidth();
        int by = p.getHeight() - MARGIN - exitButton.getHeight();
        exitButton.setPosition(bx, by);
        p.addChild(exitButton);

        /* app version and little flag to indicate trial */
        cv.redraw();
        // The version label is right-aligned to the same margin and sits MARGIN pixels above the
        // exit button; its layout call supplies the size used for that position.
        String appVersion = "v" + this.getAppProperty(VERSION_KEY) + " (trial)";
        Label vLabel = new Label(appVersion);
        vLabel.setTransparent(true);
        vLabel.setForeground(Colors.WHITE);
        vLabel.setFontSize(8);
        vLabel.layout();
        vLabel.setPosition(p.getWidth() - MARGIN - vLabel.getWidth(),
                           by - (MARGIN + vLabel.getHeight()));
        p.addChild(vLabel);

        cv.redraw();

        return cv;
    }

    private void buildSubline(MainCanvas cv)
    {
        GeoUtils.checkAppProperty(this);
        
        Image line = GeoUtils.loadImage(this, SUBLINE_IMAGE);
        Label lineSprite = new Label(line);
        lineSprite.setTransparent(true);
        lineSprite.setPosition(SUBLINE_X, SUBLINE_Y);
        cv.getRoot().addChild(lineSprite);
        cv.redraw();  
    }

    public void startApp()
    {
        // Stored statically so that getDisplay and the alert helpers can reach the display from
        // anywhere.
        display = Display.getDisplay(this);

        if (currentScreen == null)
            initApp();
        
        /* Bypass intro if GPS data was already loaded */
        if (currentScreen == splash &&
            tracker != null && tracker.getCurrentPosition() != null)
        {
            // The splash is skipped only on a resume where the tracker already has a position. The
            // tracker is null in the expired-trial path, so the splash stays there.
            currentScreen = mainScreen;
            display.setCurrent(currentScreen);
        }
    }

    public void pauseApp()
    {
        // Remembers the visible screen so that startApp treats the next call as a resume, not a
        // first start.
        currentScreen = display.getCurrent();
    }

    public void destroyApp(boolean unconditional)
    {
        // With a ticker only the animation needs stopping. Otherwise waypoints, preferences and
        // trip data are saved before tracking and screen refresh stop.
        if (ticker != null)
            ticker.cancel();
        else
        {
            waypointList.saveWaypoints();
            AppPreferences.getInstance().save();
            GpsTripData.getInstance().save();
            tracker.stopTracking();
            mainScreen.cancelRefresh();
        }
        // The exit handlers call destroyApp directly, so this call is what ends the MIDlet on an
        // in-app exit.
        notifyDestroyed ();
    }

    /**
     * MapScreen sends its ACTION_ ids for exit, waypoints, preferences and GPS options. The exit
     * button counts only for ACTIVATE.
     */
    public void onAction (Object source, int commandId)
    {
        /* Widget event, not menu */
        if (source instanceof MapScreen)
        {
            switch (commandId)
            {
                case MapScreen.ACTION_EXIT:
                    destroyApp (false);
                    break;
                case MapScreen.ACTION_WAYPOINTS:
                    display.setCurrent(waypointList);
                    break;
                case MapScreen.ACTION_PREFERENCES:
                    // A new form is built each time. preferencesForm keeps it so the apply branch
                    // in commandAction acts on the form being shown.
                    preferencesForm = new PreferencesForm(this);
                    display.setCurrent(preferencesForm);
                    break;
                case MapScreen.ACTION_GPS_PARAMETERS:
                    // The tracker's current settings are copied into the shared form before it is
                    // shown, so the form opens on the values in use.
                    int accuracy = tracker.getUpdateInterval();
                    int maxAge = tracker.getSampleCount();
                    int timeout = tracker.getTimeout();
                    
                    gpsParametersForm.setValues(accuracy, maxAge, timeout);
                    display.setCurrent(gpsParametersForm);
                    break;
            }
        }
        else if (source == exitButton && commandId == ActionHandler.ACTION_ACTIVATE)
            destroyApp(false);
    }

    public void commandAction(Command c, Displayable s)
    {
        /* Menu command, not widget event */
        if (s instanceof WaypointList)
        {
            // Commands are matched by identity against the list's shared command objects.
            if (c == WaypointList.NEW_COMMAND)
            {
                waypointList.showNewWaypoint();
            }
            else if (c == WaypointList.MARK_COMMAND)
            {
                // The mark command uses the tracker's latest position as the new waypoint's
                // location.
                GeoPosition p = tracker.getCurrentPosition();
                waypointList.showMarkAt(p);
            }
            else if (c == WaypointList.DELETE_COMMAND)
            {
                waypointList.deleteSelected();
            }
            else if (c == WaypointList.EDIT_COMMAND)
            {
                waypointList.editSelected();
            }
            else if (c == WaypointList.GOTO_COMMAND)
            {
                // Sets the selected waypoint as the destination and refreshes the fields right
                // away, so the map shows destination data before returning to it.
                Waypoint dest = waypointList.getSelectedWaypoint();
                GpsTripData trip = GpsTripData.getInstance();
                trip.setDestination(dest);
                DisplayField.updateFromTrip(trip);
                display.setCurrent(mainScreen);
            }
            else if (c == WaypointList.DONE_COMMAND)
            {
                display.setCurrent(mainScreen);
            }
        }
        else if (s instanceof PreferencesForm)
        {
            if (c == PreferencesForm.applyCommand)
            {
                // apply acts on the form that onAction kept, and refreshLabels lets the map show
                // any changed settings.
                preferencesForm.apply();
                mainScreen.refreshLabels();
            }
            // Any command, whether apply or not, returns to the map.
            display.setCurrent(mainScreen);
        }
        else if (s instanceof GpsParametersForm)
        {
            if (c == GpsParametersForm.applyCommand)
            {
                tracker.setUpdateInterval(gpsParametersForm.getAccuracy());
                tracker.setSampleCount(gpsParametersForm.getAge());
                tracker.setTimeout(gpsParametersForm.getTimeout());
            }
            // The form's values reach the tracker only on apply; any other command leaves its
            // settings unchanged.
            display.setCurrent(mainScreen);
        }
    }

    /**
     * Gets application display.
     * @return Application display.
     */
    public static Display getDisplay()
    {
        return display;
    }

    /**
     * Shows an alert containing information about an exception.
     * @param e Exception thrown by the application
     */
    synchronized public static void showException(Exception e)
    {
        // Delegates to showError with no context message.
        showError(null, e);
    }

    /**
     * Shows an alert containing a message.
     * @param message Application message
     */
    synchronized public static void showMessage(String message)
    {
        // The text is wrapped in an Exception so it goes down the same path. The alert then shows
        // the exception's toString, which puts the class name before the message.
        showError(null, new Exception(message));
    }

    /**
     * Shows an alert containing an exception and a context message.
     * @param message Context message
     * @param e Exception thrown by the application
     */
    synchronized public static void showError(String message, Exception e)
    {
	// If an alert is already showing, the new error is dropped without being printed.
	Displayable current = display.getCurrent();
	if (current instanceof Alert)
	    /* Avoid recursive alerts */
	    return;
	
	String s = e.toString();
	if (message != null)
            s = message + ": " + s;
        System.out.println(s);
	errorAlert.setString(s);
	// The second argument makes the display return to the screen that was showing once the alert
	// is dismissed.
	display.setCurrent(errorAlert, current);
    }
    
    public static boolean demoMode = false;
    /**
     * Created in initApp, so the alert helpers depend on startApp having run first.
     */
    public static Alert errorAlert;
    private static Display display = null;
    
    private MapScreen mainScreen;
    private WaypointList waypointList;
    private LocationTracker tracker;
    private GpsParametersForm gpsParametersForm;
    private PreferencesForm preferencesForm;
    private Displayable currentScreen;
    private ToggleButton exitButton;
    private MainCanvas splash;
    /**
     * Set only in the expired-trial path; destroyApp uses it to pick its shutdown branch.
     */
    private Timer ticker = null;

    private static final String EXIT_IMAGE = "exit.png";
    private static final String INTRO_IMAGE = "intro.png";
    private static final String LINE_IMAGE = "line.png";
    private static final String SUBLINE_IMAGE = "subline.png";
    private static final String VERSION_KEY = "MIDlet-Version";
    private static final int SUBLINE_X = 5;
    private static final int SUBLINE_Y = 157;
    private static final int MARGIN = 3;
    private static final long TICK_MILLIS = 50L; /* scrolling period, in ms */
}
