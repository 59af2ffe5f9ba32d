package com.telnovik.midlet.locator;

import com.telnovik.midlet.gui.Dialog;
import com.telnovik.midlet.gui.MainCanvas;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: the phone. MicroEmulator runs headless with this do-nothing MIDlet as its host, on
 * a 240x320 screen, with record stores in memory and the built JAD's properties. A test then
 * starts a Locator itself, and input goes through the emulator's display as a user's would.
 * Each test class runs in a JVM of its own, since the program keeps its state in statics.
 */
public class Handset extends MIDlet
{
    /** The started Locator's display, kept for after the Locator has ended. */
    private static Display phone;

    protected void startApp() {}
    protected void pauseApp() {}
    protected void destroyApp(boolean unconditional) {}

    /** Boots the phone; track names the GPS stand-in's track file, or null for none. */
    static void boot(String track)
    {
        if (track != null)
            System.setProperty("location.track", track);
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
            "--propertiesjad", "target/Locator.jad", Handset.class.getName() });
    }

    /** A new Locator started as the phone starts it; the start's exception is handed back. */
    static Locator start(Exception[] thrown)
    {
        Locator locator = new Locator();
        MIDletBridge.setCurrentMIDlet(locator);
        phone = Display.getDisplay(locator);
        try
        {
            locator.startApp();
        }
        catch (Exception e)
        {
            thrown[0] = e;
        }
        return locator;
    }

    /**
     * Starts a Locator, which stops at its copy-protection check, then builds and joins what
     * initApp builds after the check, as initApp joins them.
     */
    static Locator behindCheck() throws Exception
    {
        Exception[] thrown = new Exception[1];
        Locator locator = start(thrown);
        assertTrue("start stops at the check", thrown[0] instanceof NumberFormatException);
        MapScreen mainScreen = new MapScreen();
        mainScreen.setListener(locator);
        WaypointList waypointList = WaypointList.getInstance();
        waypointList.setCommandListener(locator);
        GpsParametersForm gpsParametersForm = GpsParametersForm.getInstance();
        gpsParametersForm.setCommandListener(locator);
        set(locator, "mainScreen", mainScreen);
        set(locator, "waypointList", waypointList);
        set(locator, "gpsParametersForm", gpsParametersForm);
        set(locator, "tracker", new LocationTracker(mainScreen));
        return locator;
    }

    /** Boots with one fix on the GPS, starts behind the check, and waits for the fix to bring the map forward. */
    static Locator onMap() throws Exception
    {
        boot(track("51.5 -0.12 20 5"));
        Locator locator = behindCheck();
        Object map = get(locator, "mainScreen");
        waitFor("the map", 5000, () -> current(locator) == map);
        return locator;
    }

    /** Adds a waypoint through the list's New command and its form's Apply. */
    static void newWaypoint(Locator locator, String name, String longitude, String latitude)
        throws Exception
    {
        WaypointList list = WaypointList.getInstance();
        locator.commandAction(WaypointList.NEW_COMMAND, list);
        WaypointForm form = (WaypointForm) current(locator);
        form.nameField.setString(name);
        form.longitudeField.setString(longitude);
        form.latitudeField.setString(latitude);
        list.commandAction(WaypointForm.applyCommand, form);
    }

    /** Writes a track file for the GPS stand-in, one reading a line. */
    static String track(String... lines) throws Exception
    {
        File file = File.createTempFile("track", ".txt");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        for (String line : lines)
            out.write(line + "\n");
        out.close();
        return file.getPath();
    }

    static Object get(Object owner, String name) throws Exception
    {
        return field(owner.getClass(), name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        field(owner.getClass(), name).set(owner, value);
    }

    private static Field field(Class type, String name) throws Exception
    {
        for (Class c = type; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // Declared further up.
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The dialog that a screen shows, or null. */
    static Dialog dialog(MainCanvas screen)
    {
        try
        {
            return (Dialog) get(screen, "dialog");
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the display has handled every event sent so far, or the MIDlet has ended. */
    static void settle(MIDlet midlet)
    {
        CountDownLatch done = new CountDownLatch(1);
        phone.callSerially(done::countDown);
        try
        {
            for (int i = 0; i < 100 && !done.await(50, TimeUnit.MILLISECONDS); i++)
                if (MIDletBridge.getMIDletContext(midlet) == null)
                    return;
        }
        catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
        assertTrue("display events handled", done.getCount() == 0);
    }

    static Displayable current(MIDlet midlet)
    {
        settle(midlet);
        return phone.getCurrent();
    }

    private static DisplayAccess display(MIDlet midlet)
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void press(MIDlet midlet, int x, int y)
    {
        display(midlet).pointerPressed(x, y);
    }

    static void drag(MIDlet midlet, int x, int y)
    {
        display(midlet).pointerDragged(x, y);
    }

    static void release(MIDlet midlet, int x, int y) throws Exception
    {
        display(midlet).pointerReleased(x, y);
        settle(midlet);
    }

    static void tap(MIDlet midlet, int x, int y) throws Exception
    {
        press(midlet, x, y);
        release(midlet, x, y);
    }

    /** The screen as the phone shows it, as 0xRRGGBB pixels, row by row. */
    static int[] screenshot(MIDlet midlet) throws Exception
    {
        settle(midlet);
        Image image = Image.createImage(240, 320);
        display(midlet).paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    /** Presses and releases the key of each game action in turn. */
    static void keys(MIDlet midlet, Canvas canvas, int... gameActions) throws Exception
    {
        for (int action : gameActions)
        {
            int code = canvas.getKeyCode(action);
            display(midlet).keyPressed(code);
            settle(midlet);
            display(midlet).keyReleased(code);
            settle(midlet);
        }
    }

    static void holdKey(MIDlet midlet, Canvas canvas, int gameAction, boolean down) throws Exception
    {
        if (down)
            display(midlet).keyPressed(canvas.getKeyCode(gameAction));
        else
            display(midlet).keyReleased(canvas.getKeyCode(gameAction));
        settle(midlet);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
