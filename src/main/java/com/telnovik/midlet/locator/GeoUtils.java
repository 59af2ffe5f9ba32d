package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.gui.Colors;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Constants and utilities.
 */
public class GeoUtils {
  /**
   * Read by checkAppProperty. The property name is stored shifted and turned back with shiftChars.
   */
  public static String encodedPropertyKey = "MHBiao'CYi#H]mW";
  /**
   * checkAppProperty replaces this value when the property read differs from it.
   */
  public static int expectedPropertyValue = 129472;
  
	private static final String IMAGE_DIR = "images/";
	
	// Constants used to shade lines by their direction.
	private static final long HEADING_OFFSET = FixedMath.multiply(FixedMath.fromInt(-60L), FixedMath.radiansPerDegree);
	private static final long BLEND_LOW  = FixedMath.parse("0.2");
	private static final long BLEND_HIGH = FixedMath.parse("0.3");
	private static final long ONE        = FixedMath.fromInt(1L);
	
	// Static cache of images to avoid reloading.
	private static Hashtable imageCache = null;
	
	/**
	 * Capitalises the messages words.
	 * 
	 * @param origString string to be formatted.
	 * @return origString capitalised.
	 */
	private static String capitalizeWords(String origString) {
		// origString must be non-empty, since charAt(0) throws otherwise. Stopping before the last
		// character keeps a trailing space from indexing past the end. For example, "NEW POINT"
		// becomes "New Point".
		int lastPosition = origString.length() - 1;
		StringBuffer result = new StringBuffer(origString.toLowerCase());
		result.setCharAt(0, Character.toUpperCase(result.charAt(0)));
		int position = origString.indexOf(' ');
		while (position > 0 && position < lastPosition) {
			result.setCharAt(position + 1, Character.toUpperCase(result.charAt(position + 1)));
			position = origString.indexOf(' ', position + 1);
		}
		return result.toString();
	}

	/**
	 * Reads an image from application's jar archive. Images are cached on load for fast retrieval.
	 * 
	 * @param parent parent class calling this method.
	 * @param name image file name.
	 * @return image instance loaded.
	 */
	public static Image loadImage(Object parent, String name) {
		Image image = null;
		// The cache is created on first use. A failed load is cached as null and is not retried.
		if (imageCache == null) {
			imageCache = new Hashtable();
		}
		if (imageCache.containsKey(name)) {
			image = (Image)imageCache.get(name);
		} else {
			try {
				int readOffset = 0;
				int n = 0;
				// Reads in 32000-byte chunks, so an image of any size is assembled in
				// outputStream.
				byte[] buffer = new byte[32000];
				InputStream inputStream = parent.getClass().getResourceAsStream(IMAGE_DIR + name);
				if (inputStream == null) {
					throw new Exception("Unable to find resource");
				}
				DataInputStream dataStream = new DataInputStream(inputStream);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				while (-1 != (n = dataStream.read(buffer, 0, buffer.length))) {
					outputStream.write(buffer, 0, n);
					readOffset += n;
				}
				byte[] buffer2 = outputStream.toByteArray();
				image = Image.createImage(buffer2, 0, buffer2.length);
				dataStream.close();
			} catch (Exception ex) {
				Locator.showException(ex);
				ex.printStackTrace();
			}
			imageCache.put(name, image);
		}
		return image;
	}
	
	public static String getSimpleClassName(Object object) {
		String name = object.getClass().getName();
		int dotPosition = name.lastIndexOf('.');
		// The result keeps the leading dot; for example, "a.b.Waypoint" gives ".Waypoint".
		return name.substring(dotPosition);
	}
	
	/**
	 * Converts an angle in degrees to 450 minus the angle, modulo 360.
	 * 
	 * @param heading angle in degrees.
	 * @return converted angle in degrees.
	 */
	public static int normalizeHeading(int heading) {
		// Turns a compass heading into a math angle. For example, heading 0 gives 90 and heading
		// 90 gives 0. Headings from 0 to 450 give results from 0 to 359.
		int direction = 450 - heading;
		return direction - ((direction / 360) * 360);
	}

	/**
	 * Draws an outlined label on the top left corner of a <code>Graphics</code> canvas.
	 * 
	 * @param graphic the canvas to draw on.
	 * @param label label to be put on screen.
	 * @param position slot position to draw text.
	 * @return the given position.
	 */
	public static int drawLabel(Graphics graphic, String label, int position) {
		if (label != null) {
			int xStart = 5;
			// Slot n has its text baseline at n + 1 font heights, so slot 0 sits just below the
			// top edge.
			int yStart = Font.getDefaultFont().getHeight() * (position + 1);
			// Four copies offset by one pixel in the background colour form an outline that keeps
			// the label readable over the map.
			graphic.setColor(Colors.BACKGROUND);
			graphic.drawString(label, (xStart - 1), yStart, Graphics.LEFT | Graphics.BOTTOM);
			graphic.drawString(label, (xStart + 1), yStart, Graphics.LEFT | Graphics.BOTTOM);
			graphic.drawString(label, xStart, (yStart - 1), Graphics.LEFT | Graphics.BOTTOM);
			graphic.drawString(label, xStart, (yStart + 1), Graphics.LEFT | Graphics.BOTTOM);
			graphic.setColor(Colors.FOREGROUND);
			graphic.drawString(label, xStart, yStart, Graphics.LEFT | Graphics.BOTTOM);
		}
		return position;
	}
	
	/**
	 * Shades the given color by the direction from the origin to the destination point
	 * and fills the triangle between origin, destination and corner point with it.
	 * 
	 * @param graphics the canvas to draw on.
	 * @param shadeRgb color components to be shaded.
	 * @param originX origin point X coordinate.
	 * @param originY origin point Y coordinate.
	 * @param destX destination point X coordinate.
	 * @param destY destination point Y coordinate.
	 * @param cornerX corner point X coordinate.
	 * @param cornerY corner point Y coordinate.
	 */		
	public static void drawGradientLine(Graphics graphics, int[] shadeRgb, int originX, int originY, int destX, int destY, int cornerX, int cornerY) {
		// Arguments are passed as (dx, dy). The adjustments below fold angles for upward lines
		// into the range used for shading.
		long angle = FixedMath.atan2(FixedMath.fromInt(destX - originX), FixedMath.fromInt(destY - originY));
		if (originY > destY) {
			angle += FixedMath.pi + FixedMath.pi;
			if (originX > destX) {
				angle = -angle;
			}
		}
		// The factor is 1 + 0.3 × cos(offset - angle), which runs from 0.7 to 1.3, plus 0.2 when
		// above 1. For example, a component of 200 at factor 1.5 gives 300, which is clamped to
		// 255.
		long brightness = ONE + FixedMath.multiply(BLEND_HIGH, FixedMath.cos(FixedMath.abs(HEADING_OFFSET - angle)));
		brightness += brightness > ONE ? BLEND_LOW : 0L;
		// Each channel is clamped to 0..255 as setColor requires.
		int red = Math.max(Math.min((int) FixedMath.roundToInt(FixedMath.multiply(FixedMath.fromInt(shadeRgb[0]), brightness)), 255), 0);
		int green = Math.max(Math.min((int) FixedMath.roundToInt(FixedMath.multiply(FixedMath.fromInt(shadeRgb[1]), brightness)), 255), 0);
		int blue = Math.max(Math.min((int) FixedMath.roundToInt(FixedMath.multiply(FixedMath.fromInt(shadeRgb[2]), brightness)), 255), 0);
		graphics.setColor(red, green, blue);
		drawThickLine(graphics, originX, originY, destX, destY, cornerX, cornerY);
	}
	
	/**
	 * Fills a triangle by drawing lines from the first point to the points
	 * along the edge between the third and the second point.
	 * 
	 * @param graphics the canvas to draw on.
	 * @param x1 first point X coordinate.
	 * @param y1 first point Y coordinate.
	 * @param x2 second point X coordinate.
	 * @param y2 second point Y coordinate.
	 * @param x3 third point X coordinate.
	 * @param y3 third point Y coordinate.
	 */
	public static void drawThickLine(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
		int dx = 0;
		int dy = 0;
		int tmpX = 0;
		dx = x2 - x3;
		dy = y2 - y3;
		// One pair of lines is drawn for each step along the longer axis of the edge. When the
		// second and third points coincide, the count is 0 and nothing is drawn.
		int points = Math.max(Math.abs(dx), Math.abs(dy));
		int stroke = dx < 0 ? 1 : -1;
		for (int i=0; i<points; i++) {
			// Integer division places each step on a whole pixel between the third and second
			// points.
			tmpX = x3 + dx * i / points;
			int tmpY = y3 + dy * i / points;
			graphics.drawLine(x1,  y1, tmpX,          tmpY);
			// A second line, shifted one pixel sideways, fills the gaps between neighbouring
			// lines.
			graphics.drawLine(x1,  y1, tmpX - stroke, tmpY);
		}
	}
	
	/**
	 * Returns the index of the string within the string array provided.
	 * 
	 * @param target wanted string.
	 * @param list collection of strings to search.
	 * @return index of the wanted string, -1 if not found.
	 */
	public static int indexOfString(String target, String[] list) {
		int result = -1;
		if (target != null) {
			int i = 0;
			// Stops at the first match, so the lowest matching index is returned.
			while (i < list.length) {
				if (result >= 0) 
					break;
				if(target.equals(list[i])) {
					result = i;
				} 
				i++;
			}
		}
		return result;
	}
	
	/**
	 * Adds "0"s to the base string's left until base.length = extent.
	 * 
	 * @param base base string to be padded.
	 * @param extent resulting string's size.
	 * @return extent-size string with extent-base.length "0"s in front.
	 */
	public static String padLeft(String base, int extent) {
		String result = base;
		// Returns base unchanged when it already has extent characters or more. For example, ("7",
		// 3) gives "007".
		for (int i=base.length(); i<extent; i++) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Moves the given choice to the top of the group and selects it.
	 * 
	 * @param group choice group to reorder.
	 * @param position position of the choice to move. 
	 */
	public static void moveChoiceToTop(ChoiceGroup group, int position) {
		Image image = group.getImage(position);
		String text = group.getString(position);
		// The choice is deleted before it is reinserted at index 0, so the group never holds a
		// duplicate.
		group.delete(position);
		group.insert(0, text, image);
		group.setSelectedIndex(0, true);
	}

  /**
   * Reads the application property named by the decoded key and, if its value differs
   * from the expected one, takes the value of the property named by the encoded key.
   * 
   * @param midlet parent MIDlet.
   */
  public static void checkAppProperty(MIDlet midlet) {
      int version;
      // Integer.parseInt throws NumberFormatException when the property is absent or not a number.
      version = Integer.parseInt(midlet.getAppProperty(GeoUtils.shiftChars(encodedPropertyKey)));
      if (version != expectedPropertyValue) {
          expectedPropertyValue = Integer.parseInt(midlet.getAppProperty(encodedPropertyKey));
      }
  }
  
  /**
   * Shifts each character of the string up by its index.
   * 
   * @param s string to be shifted.
   * @return shifted string.
   */
  public static String shiftChars(String s) {
      String r = "";
      // Each character is raised by its index; for example, "AA" becomes "AB".
      for(int x = s.length() - 1; x >= 0; x--) {
          r = (char)(s.charAt(x) + x) + r;
      }
      return r;
  }
}
