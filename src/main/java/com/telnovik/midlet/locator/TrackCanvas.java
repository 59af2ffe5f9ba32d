package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.geom.LongPoint;
import com.telnovik.midlet.gui.Border;
import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.Panel;
import com.telnovik.midlet.locator.units.Unit;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a scrollable and zoomable panel with a track log and current position of user.
 */
public class TrackCanvas extends Panel {
	/**
	 * Upper bound on recorded track points; once exceeded, the oldest point is dropped.
	 */
	private static final int maxTrackPoints = 400;
	private static final int trackMargin = 20;
	private static final long dragIntervalMillis = 100; // min interval between processing of drag events
	private static final String userIconName = "user.png";

	private static final int minRedrawPoints = 10;
	private static final int initialScale = 20;		// default zoom, in fine units per pixel
    private static final int panStep = 2;
	private static final long sampleIntervalMillis = 10000; // time interval between recording track points
	private static final long minSampleDistance = Unit.METRIC.fromMinor(FixedMath.fromInt(10)); // distance threshold for recording track points

	private static final int modeIdle = 0;
	private static final int modePan = 1;
	private static final int minTrackPoints = 10;

	// configuration
	private Vector trackPoints;				// list of positions for drawing track line
	private Vector screenTrack;				// locations of track points, projected to screen coords
	private GeoPosition lastPosition;		// current position
	private BoundingBox projection;			// mapping from GPS space to canvas space, with zoom level
	private ScaleBar scaleBar;				// scale bar display
	private Image userIcon;					// icon to display for current location of user
	// state
	private LongPoint dragStart;			// current drag point, or null if not dragging
	private LongPoint panOffset;			// offset of map from current position
	private boolean showUserIcon;			// true to show user icon at last position
	private boolean followUser;				// true to scroll to follow user position (default initial)
	private long scale;						// scale of drawing, in fixed-point meters per pixel
	private long lastDragTime;				// time last drag event was processed.
	private boolean trackingEnabled;		// true if key input is enabled for this panel
	private int mode;						// key mode (idle or panning)
	
	public TrackCanvas(int x, int y, int width, int height) {
		super(x, y, width, height);
		initialize();
	}

	private void initialize() {
        userIcon = GeoUtils.loadImage(this, userIconName);
		setBackground(Colors.WHITE);
		setBorder(2, Border.SUNKEN);
		setBorderColor(Colors.RED);
		// default zoom
        scale = Unit.METRIC.fromMinor(FixedMath.fromInt(initialScale));
		final int scaleBarWidth = width/2;
		final int scaleBarHeight = 20;
		int scaleBarMargin = 10;
		int scaleBarY = height-scaleBarHeight-scaleBarMargin;
		scaleBar = new ScaleBar(scaleBarMargin, scaleBarY, scaleBarWidth, scaleBarHeight, scale);
		addChild(scaleBar);
		trackPoints = new Vector();
		screenTrack = null;
		panOffset = new LongPoint(0, 0);
		dragStart = null;
		lastPosition = null;
		showUserIcon = false;
		followUser = true;
		trackingEnabled = true;
		mode = modePan;
	}

	/**
	 * Feeds a new fix to the map. The first fix centers the projection on it. Later fixes scroll
	 * the view only while following the user and not panning. A fix joins the track only if both
	 * more than sampleIntervalMillis have passed since the last recorded point and it lies farther
	 * than minSampleDistance from it. lastPosition is always updated, even when the fix is not
	 * recorded.
	 */
	public void addPosition(GeoPosition position) {
		synchronized (this) {
			if (projection == null) {
				// first point - initialize projection
				projection = new BoundingBox(position, width, height, scale);
				trackPoints.addElement(position);
			} else {
				// A non-null screenTrack means a pan is in progress; scrolling now would shift the
				// projection under the cached screen coordinates.
				if (followUser && screenTrack == null) {
					long dx = position.getEncodedLongitude()-lastPosition.getEncodedLongitude();
					long dy = position.getEncodedLatitude()-lastPosition.getEncodedLatitude();
					// scroll
					projection.translate(dx, dy);
				}
				GeoPosition last = (GeoPosition)trackPoints.lastElement();
				long sampleInterval = position.getTimeStamp()-last.getTimeStamp();
				// record new track point if sampling interval elapsed and distance threshold exceeded
				if (sampleInterval > sampleIntervalMillis 
						&& last.distanceTo(position) > minSampleDistance) {
					trackPoints.addElement(position);
					// Drops the oldest point, so the track keeps the newest maxTrackPoints
					// positions.
					if (trackPoints.size() > maxTrackPoints) {
						trackPoints.removeElementAt(0);
					}
				}
			}
			this.lastPosition = position;
		}
	}

	public void paintBackground(Graphics g) {
		super.paintBackground(g);
		// Nothing but the background is drawn until the first fix has created the projection.
		if (projection != null) {
			synchronized (this) {
				g.setColor(Colors.BLACK);
				// draw track, then waypoints
				drawTrack(g);
				Enumeration it = WaypointList.getInstance().getWaypoints().elements();
				while (it.hasMoreElements()) {
					Waypoint waypoint = (Waypoint)it.nextElement();
	    			Image icon = waypoint.getIcon();
	    			LongPoint p = toScreen(waypoint.getEncodedLongitude(), waypoint.getEncodedLatitude());
	    			g.drawImage(icon, (int)p.getX()-icon.getWidth()/2, 
	    					(int)p.getY()-icon.getHeight()/2, Graphics.TOP|Graphics.LEFT);
				}
				// draw user icon
				if (showUserIcon) {
					LongPoint p = toScreen(lastPosition.getEncodedLongitude(), 
							lastPosition.getEncodedLatitude());
	    			int x = (int)p.getX()-userIcon.getWidth()/2;
	    			int y = (int)p.getY()-userIcon.getHeight()/2;
	    			g.drawImage(userIcon, x, y, Graphics.TOP|Graphics.LEFT);
				}
			}
		}
	}
	
	/**
	 * The where labels name the step reached, so an exception report shows how far drawing got.
	 * The track always has at least one point here, because the first fix is added together with
	 * the projection.
	 */
	private void drawTrack(Graphics g) {
		Vector points = null;
		String where = "None";
		try {
			// draw last position line from track
			LongPoint last = toScreen(lastPosition.getEncodedLongitude(), 
					lastPosition.getEncodedLatitude());

			where = "ca1";
			// While panning, the points projected at the start of the pan are shifted by panOffset
			// instead of being reprojected on every drag. A pan begun before the first fix has none
			// and is drawn from the track below, which toScreen also shifts by panOffset.
			if (screenTrack != null && screenTrack.size() > 0) {
				// draw points in panning position and position recorded at start of pan,
				// avoiding recomputation of progressively moving coordinates
				int dx = (int)panOffset.getX();
				int dy = (int)panOffset.getY();
				where = "ca2";
				int n = screenTrack.size();
				LongPoint pp = (LongPoint)screenTrack.elementAt(0);
				where = "ca3";
				for (int i=1; i<n; i++) {
					LongPoint pc = (LongPoint)screenTrack.elementAt(i);
					g.drawLine((int)pp.getX()+dx, (int)pp.getY()+dy, 
							(int)pc.getX()+dx, (int)pc.getY()+dy);
					pp = pc;
				}
				where = "ca4";
				// last comes from toScreen, which already includes panOffset, so dx and dy are not
				// added to it.
				g.drawLine((int)pp.getX()+dx, (int)pp.getY()+dy, 
						(int)last.getX(), (int)last.getY());
			} else {
				// draw track from fixed geographic coordinates
				where = "ca5";
				int n = trackPoints.size();
				GeoPosition gp = (GeoPosition)trackPoints.elementAt(0);
				LongPoint pp = toScreen(gp.getEncodedLongitude(), gp.getEncodedLatitude());
				where = "ca6";
				for (int i=1; i<n; i++) {
					GeoPosition gpc = (GeoPosition)trackPoints.elementAt(i);
					LongPoint pc = toScreen(gpc.getEncodedLongitude(), gpc.getEncodedLatitude());
					g.drawLine((int)pp.getX(), (int)pp.getY(), 
							(int)pc.getX(), (int)pc.getY());
					pp = pc;
				}
				where = "ca7";
				// Closes the line from the newest recorded point to the current fix, which may not
				// have been recorded.
				g.drawLine((int)pp.getX(), (int)pp.getY(), 
						(int)last.getX(), (int)last.getY());
			}
		} catch (Exception e) {
			Locator.showError(where, e);
		}
	}

	/**
	 * Inverse of toScreen: removes the pan offset, then maps the pixel back to encoded coordinates
	 * with row height as the minimum. Returns null before the first fix.
	 */
	private GeoPosition screenToPoint(long x, long y) {
		GeoPosition pt = null;
		if (projection != null) {
			// take offset into account
			long panOffsetX = panOffset.getX();
			long panOffsetY = panOffset.getY();
			x -= panOffsetX;
			y -= panOffsetY;
			// flip y-axis so 0 is at bottom of range
			long x0 = projection.getMinLongitude()+FixedMath.multiply(FixedMath.fromInt(x), projection.getLongitudeScale());
			long y0 = projection.getMinLatitude()+FixedMath.multiply(FixedMath.fromInt(height-y), projection.getScale());
			pt = new GeoPosition(x0, y0); 
		}
		return pt;
	}
	
	/**
	 * Projects without panning, then adds the current pan offset.
	 */
	private LongPoint toScreen(long x, long y) {
		LongPoint pt = project(x, y);
		pt.add(panOffset);
		return pt;
	}
	
	/**
	 * Screen y grows downward, so y is flipped: minY maps to row height, as minX maps to column 0,
	 * which puts the box's centre on the pixel (width/2, height/2); larger values move up the screen.
	 */
	private LongPoint project(long x0, long y0) {
		long x = FixedMath.roundToInt(FixedMath.divide(x0-projection.getMinLongitude(), projection.getLongitudeScale()));
		long y = height-FixedMath.roundToInt(
				FixedMath.divide(y0-projection.getMinLatitude(), projection.getScale()));
		return new LongPoint(x, y);
	}
	
	// refits the scale bar to the current scale; returns true if zooming in is still possible
	public boolean refreshScale() {
		boolean enabled;
		synchronized (this) {
			long newScale = scaleBar.fitToScale(scale);
			if (newScale != scale) {
				// scale bar adjusted the scale - rebuild projection around screen center
				GeoPosition newCenter = screenToPoint(width/2, height/2);
				projection = new BoundingBox(newCenter, width, height, newScale);
				scale = newScale;
			}
			enabled = !scaleBar.isExact();
		}
		return enabled;
	}
	
	/**
	 * Divides the scale by 2^direction around the current screen center; a scale of 20 becomes 10
	 * for direction 1 and 40 for direction -1. The return value says whether the same direction
	 * stays enabled.
	 */
	public boolean zoom(long direction) {
        boolean enabled = true;	// enable zoom in/out command
        synchronized (this) {   // avoid concurrent modification
            GeoPosition newCenter = screenToPoint(width/2, height/2);
            scale = FixedMath.divide(scale, 
                            FixedMath.pow(FixedMath.fromInt(2), FixedMath.fromInt(direction)));
            projection = new BoundingBox(newCenter, width, height, scale);
        }
        scaleBar.fitToScale(scale);
        if (direction > 0) {
            // can't zoom in past the finest scale step
            enabled = !scaleBar.isExact();
        }
        // One more zoom out doubles the span, adding half a span on each side, so the check looks
        // ahead by that much against 90 in fixed point.
        if (direction < 0) {
            // verify that abs y won't exceed 90 degrees
            boolean good = true;
            synchronized (this) {   // ensure projection isn't being changed
                long dy = FixedMath.divide(projection.getHeight(), FixedMath.fromInt(2));
                long maxLat = projection.getMaxLatitude()+dy;
                long minLat = projection.getMinLatitude()-dy;
                good = maxLat <= FixedMath.fromInt(90) && minLat >= FixedMath.fromInt(-90);
            }
            enabled = good;
        }
		return enabled;
	}
	
	public boolean accepts(int x, int y, int type) {
		return getRect().contains(x, y);
	}
	
	/**
	 * Press caches the projected track. Release folds the pan into the projection and resets the
	 * offset. Follow mode resumes only if the user is
	 * still in view.
	 */
	public boolean onPointer(int x, int y, int type) {
		boolean needsRepaint = false;
		synchronized (this) {
			switch (type) {
			case EVENT_PRESS:
				dragStart = new LongPoint(x, y);
				screenTrack = buildScreenTrack();
				lastDragTime = System.currentTimeMillis();
				break;
			case EVENT_RELEASE:
				// recenter projection on screen center; before the first fix there is none to move
				GeoPosition center = screenToPoint(width/2, height/2);
				if (center != null)
					projection.moveCenterTo(center.getEncodedLongitude(), center.getEncodedLatitude());
				// reset panning
				panOffset.setLocation(0, 0);
				// reset screen track
				screenTrack = null;
				dragStart = null;
				// follow user again if last position is within view
				followUser = center == null || projection.contains(lastPosition.getEncodedLongitude(), 
						lastPosition.getEncodedLatitude());
				break;
			case EVENT_DRAG:
				long currentTime = System.currentTimeMillis();
				// Drags within dragIntervalMillis of the last handled one are skipped. dragStart
				// is not moved for them, so their motion is added to the next handled drag.
				if (currentTime-lastDragTime > dragIntervalMillis) {
					panOffset.translate(x-dragStart.getX(), y-dragStart.getY());
					dragStart.setLocation(x, y);
					lastDragTime = currentTime;
					needsRepaint = true;
				}
				break;
			default:
				break;
			}
		}
		return needsRepaint;
	}
	
	/**
	 * Arrow keys are taken only in pan mode; a FIRE press is taken in either mode, to toggle pan
	 * mode.
	 */
	public boolean acceptsKey(int keyCode, int action) {
		boolean accept = false;
		if (trackingEnabled) {
			// direction keys
			accept = (mode == modePan) && (keyCode == Canvas.UP || keyCode == Canvas.DOWN ||
					keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT);
			// toggle pan mode
			accept |= (keyCode == Canvas.FIRE) && (action == KEY_PRESS);
		}
		return accept;
	}
	
	public synchronized boolean onKey(int keyCode, int action) {
		boolean needsRepaint = true;
		long dx = 0, dy = 0;

		// In pan mode, a press starts a key pan by caching the screen track, a release commits it
		// like a pointer release, a repeat repeats it, and any other action is ignored. Each arrow
		// event moves the view 10 pixels.
		if (mode == modePan) {
			if (keyCode == Canvas.FIRE && action == KEY_PRESS) {
				mode = modeIdle;
				setBorder(2, Border.FRAME);
				return needsRepaint;
			}
			switch (action) {
			case KEY_PRESS:
				screenTrack = buildScreenTrack();
				break;
			case KEY_RELEASE: {
				// recenter projection on screen center; before the first fix there is none to move
				GeoPosition center = screenToPoint(width/2, height/2);
				if (center != null)
					projection.moveCenterTo(center.getEncodedLongitude(), center.getEncodedLatitude());
				followUser = center == null || projection.contains(lastPosition.getEncodedLongitude(), 
						lastPosition.getEncodedLatitude());
				panOffset.setLocation(0, 0);
				screenTrack = null;
				return needsRepaint;
			}
			case KEY_REPEAT:
				break;
			default:
				return needsRepaint;
			}
			switch (keyCode) {
				case Canvas.UP: dy = -10; break;
				case Canvas.LEFT: dx = -10; break;
				case Canvas.RIGHT: dx = 10; break;
				case Canvas.DOWN: dy = 10; break;
			}
			panOffset.translate(dx, dy);
		} else {
			// idle mode
			if (keyCode == Canvas.FIRE && action == KEY_PRESS) {
				mode = modePan;
				setBorder(2, Border.SUNKEN);
			}
		}
		return needsRepaint;
	}
	
	/**
	 * Toggles focus; the border is a frame while focused and sunken otherwise.
	 */
	public boolean advance(int direction) {
		trackingEnabled = !trackingEnabled;
		setBorder(2, trackingEnabled? Border.FRAME: Border.SUNKEN);
		return trackingEnabled;
	}
	
	public boolean hasFocus() {
		return trackingEnabled;
	}
	
	public void clearFocus() {
		trackingEnabled = false;
		setBorder(2, Border.SUNKEN);
	}
	
	public void toggleUserIcon() {
		showUserIcon = !showUserIcon;
	}
	
	/**
	 * Projects the track without panOffset, since the pan offset is added at draw time. This
	 * method locks trackPoints, not this.
	 */
	private Vector buildScreenTrack() {
		Vector screenTrack = new Vector();
		synchronized (trackPoints) {
			int n = trackPoints.size();
			for (int i=0; i<n; i++) {
				GeoPosition c = (GeoPosition)trackPoints.elementAt(i);
				screenTrack.addElement(project(c.getEncodedLongitude(), c.getEncodedLatitude()));
			}
		}
		return screenTrack;
	}
}
