/*
 * Turns readings from a location source, or from a looped demo route, into smoothed positions
 * passed to a listener. initSource opens the source and schedules PositionUpdater, which requests
 * one reading at a time; each reading reaches newPosition, which checks the source status,
 * averages the latest fixes and forwards the result. The generated flag is shared between the
 * timer task and newPosition so that requests do not overlap. If opening the source fails, demo
 * mode takes over, and DemoPositionUpdater calls newPosition from the same timer.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.motorola.location.AggregatePosition;
import com.motorola.location.PositionListener;
import com.motorola.location.PositionSource;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;

public class LocationTracker implements PositionListener
{
	private static final String LOCATION_URL = "location://";
	private static final int DEMO_PERIOD = 4000;
	private static final int UPDATE_PERIOD = 2500;
	/**
	 * The smoothed position averages at most this many recent readings.
	 */
	private static final int MAX_HISTORY = 3;

	// Maximum age of initial saved position.
	private static long MAX_AGE_DAYS = 5;
	/**
	 * 5 days of 86400000 ms each, or 432000000 ms; a saved date older than this is stale.
	 */
	private static final long MAX_AGE_MS = 86400000 * MAX_AGE_DAYS;

	private static final String PREV_POS_STORE = "PrevPos";

	// Time limit to obtain a location fix from the GPS.
	private static final int DEFAULT_TIMEOUT = 120000;

	// GPS read period to quickly obtain an initial fix.
	private static final int FAST_INTERVAL = 500;
	/**
	 * FAST_INTERVAL and FIX_TIMEOUT replace the request settings after any reading that is not
	 * already a GeoPosition.
	 */
	private static final int FIX_TIMEOUT = 2000;

	// Default read period, and maximum time allowed without obtaining a position.
	private static final int DEFAULT_INTERVAL = 500;
	/**
	 * Milliseconds that status 1 or 5 must last before the listener is given the 0x80000000
	 * position.
	 */
	private static final int NO_FIX_LIMIT = 20000;

	private int updateInterval = DEFAULT_INTERVAL;
	private int timeout = DEFAULT_TIMEOUT;
	private int sampleCount = 0;

	/**
	 * Set once both speed and direction differ from the first fix; after that, speed and direction
	 * are no longer derived from successive smoothed positions.
	 */
	private boolean jumped;
	private int firstSpeed;
	private int firstDirection;

	private boolean generated;

	/**
	 * Start of the current run of status 1 or 5 readings, or -1 when no such run is in progress.
	 */
	private long noFixSince;

	private Timer timer;
	private PositionListener listener;
	private PositionSource source = null;

	private GeoPosition lastPosition = null;
	private GeoPosition smoothedPosition = null;
	private Vector history;

	public LocationTracker( PositionListener listener )
	{
		this.listener = listener;

		initSource();
	}

	private void initSource()
	{
		generated = false;
		noFixSince = -1;
		jumped = false;
		timer = new Timer();
		history = new Vector();

		// checkPreviousPosition is evaluated first, so its stored date is refreshed whatever the
		// state of source.
		if ( checkPreviousPosition() && source != null )
		{
			// Close the PositionSource to ensure it will not return
			// any positions based on old satellite data.

			source.close();
		}

		try
		{
			if ( !Locator.demoMode )
			{
				source = ( PositionSource )Connector.open( LOCATION_URL );
				source.addPositionListener( this );

				timer.schedule( new PositionUpdater(), UPDATE_PERIOD, UPDATE_PERIOD );
			}
		}
		catch ( Exception e )
		{
			// A failure to open the source or to register the listener is reported, then demo mode
			// is switched on so that the demo timer below is scheduled instead.
			Locator.showError( "URL Error: " + LOCATION_URL, e );

			Locator.demoMode = true;
		}

		if ( Locator.demoMode )
		{
			timer.schedule( new DemoPositionUpdater(), DEMO_PERIOD, DEMO_PERIOD );
		}
	}

	public void newPosition( AggregatePosition position )
	{
		// In demo mode there is no position source to query.

		int status;
		if ( Locator.demoMode )
		{
			status = 0;
		}
		else
		{
			status = source.getStatus();
		}

		// Cleared for every reading, including ignored ones, so the next PositionUpdater tick can
		// request another.
		generated = false;

		switch ( status )
		{
			case 1:
			case 5:
				// The first such reading only starts the clock. Once NO_FIX_LIMIT has passed,
				// every further one forwards the 0x80000000 position and restores the default
				// timeout and interval, since noFixSince stays set until a fix arrives.
				if ( noFixSince < 0 )
				{
					noFixSince = System.currentTimeMillis();
				}
				else if ( System.currentTimeMillis() - noFixSince > NO_FIX_LIMIT )
				{
					GeoPosition out = new GeoPosition( 0x80000000, 0x80000000 );
					listener.newPosition( out );

					timeout = DEFAULT_TIMEOUT;
					updateInterval = DEFAULT_INTERVAL;
				}
				break;

			default:
				// Readings without latitude and longitude are dropped and leave noFixSince
				// unchanged.
				if ( position != null && position.hasLatLon() )
				{
					noFixSince = -1;

					GeoPosition in;
					if ( position instanceof GeoPosition )
					{
						in = ( GeoPosition )position;
					}
					else
					{
						// React quickly to changes.
						in = new GeoPosition( position );

						timeout = FIX_TIMEOUT;
						updateInterval = FAST_INTERVAL;
					}

					// Use the most recent positions
					// to generate a smoothed position.

					history.addElement( position );
					// Example: the fourth reading evicts the first, so the average covers the
					// newest three.
					if ( history.size() > MAX_HISTORY )
					{
						history.removeElementAt( 0 );
					}

					smoothedPosition = averagePositions( history );

					// firstSpeed and firstDirection come only from the first fix and are never
					// updated afterwards.
					if ( lastPosition == null )
					{
						firstSpeed = position.getSpeed();
						firstDirection = position.getTravelDirection();
					}
					else if ( !jumped )
					{
						// While speed or direction still matches the first fix, both are
						// recomputed from the movement between the previous and current smoothed
						// positions.
						if ( position.getSpeed() == firstSpeed
								|| position.getTravelDirection() == firstDirection )
						{
							long speed = smoothedPosition.speedFrom( lastPosition );
							smoothedPosition.setEncodedSpeed( speed );

							int bearing = lastPosition.bearingTo( smoothedPosition );
							smoothedPosition.setTravelDirection( bearing );
						}
						else
						{
							// Both speed and direction have changed.

							jumped = true;
						}
					}

					// The smoothed position, not the raw reading, becomes the reference for the
					// next derived speed and bearing.
					lastPosition = smoothedPosition;

					listener.newPosition( smoothedPosition );
				}

				break;
		}
	}

	/**
	 * Averages storage-converted longitudes and latitudes and copies the remaining fields from the
	 * last reading, so the vector must not be empty. Example: latitudes 51.0, 51.2 and 51.4
	 * average to 51.2.
	 */
	private GeoPosition averagePositions( Vector v )
	{
		AggregatePosition position = null;
		GeoPosition averagePosition = null;

		long longitudeTotal = 0;
		long latitudeTotal = 0;

		int size = v.size();
		for ( int i = 0; i < size; i++ )
		{
			position = ( AggregatePosition )v.elementAt( i );
			longitudeTotal += CoordinateFormat.MOTOROLA
					.toStorage( position.getLongitude() );

			latitudeTotal += CoordinateFormat.MOTOROLA.toStorage( position
					.getLatitude() );
		}

		long averageLongitude = FixedMath.divide( longitudeTotal, FixedMath
				.fromInt( size ) );
		long averageLatitude = FixedMath.divide( latitudeTotal, FixedMath
				.fromInt( size ) );

		averagePosition = new GeoPosition( position );
		averagePosition.setEncodedLongitude( averageLongitude );
		averagePosition.setEncodedLatitude( averageLatitude );

		return averagePosition;
	}

	public GeoPosition getCurrentPosition()
	{
		return smoothedPosition;
	}

	/**
	 * Cancelling the timer stops further requests and demo readings before the source is released.
	 */
	public void stopTracking()
	{
		timer.cancel();
		if ( source != null )
		{
			source.removePositionListener( this );
			source.close();
		}
	}

	public void setUpdateInterval( int updateInterval )
	{
		this.updateInterval = updateInterval;
	}

	public int getUpdateInterval()
	{
		return updateInterval;
	}

	public void setSampleCount( int sampleCount )
	{
		this.sampleCount = sampleCount;
	}

	public int getSampleCount()
	{
		return sampleCount;
	}

	public void setTimeout( int timeout )
	{
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * Returns whether the saved date is stale, then rewrites the store: -1 when stale so later
	 * calls stay stale, the current time when the store was empty, otherwise the same date.
	 * Example: a date 6 days old is 518400000 ms in the past, over MAX_AGE_MS, so it becomes -1.
	 * An exception leaves the result as computed so far, which is true if no date was read.
	 */
	public static boolean checkPreviousPosition()
	{
		long now = System.currentTimeMillis();
		long date = 0;
		boolean isStale = true;

		try
		{
			RecordDatabase db = new RecordDatabase( PREV_POS_STORE, RecordDatabase.MODE_READ );

			if ( db.hasMoreRecords() )
			{
				date = Long.parseLong( db.readRecord()[0] );

				// The saved position is stale if its date is
				// invalid or older than the maximum age.

				isStale = now > date + MAX_AGE_MS || date < 0;
				if ( isStale )
				{
					// Mark date as invalid.

					date = -1;
				}
			}
			else
			{
				// Prevent false positive if no date is stored.
				date = now;
				// An empty store counts as fresh, and its age is counted from now.
				isStale = false;
			}

			db.close();

			db = new RecordDatabase( PREV_POS_STORE, RecordDatabase.MODE_WRITE );
			String[] dateString = new String[1];
			dateString[ 0 ] = Long.toString( date );
			db.writeRecord( dateString );
			db.close();
		}
		catch ( Exception e )
		{
			System.out.println( e.getMessage() );
		}

		return isStale;
	}

	/**
	 * Plays back the 25 coordinate pairs in order, one per DEMO_PERIOD tick, then wraps to the
	 * first. Only longitudes.length bounds index, so both arrays must have the same length.
	 */
	private class DemoPositionUpdater extends TimerTask
	{
		private final String[] longitudes = { "-0.721831535063", "-0.721321413501", "-0.721087333996",
				"-0.721028435381", "-0.720792844088", "-0.720435421831", "-0.720192261031", "-0.720231958430",
				"-0.720389454308", "-0.720969364719", "-0.721998737437", "-0.722506342085", "-0.722622372918",
				"-0.723071834051", "-0.723405515344", "-0.723580944478", "-0.723484357550", "-0.723295973703",
				"-0.723080545198", "-0.722967037068", "-0.722923558113", "-0.722358834499", "-0.722054227926",
				"-0.721866910505", "-0.721762768430" };
		private final String[] latitudes = { "51.519820883583", "51.520022123046", "51.520145450385",
				"51.520189765564", "51.520367030144", "51.520776756738", "51.521223699712", "51.521350021451",
				"51.521387710126", "51.521268156281", "51.521054593839", "51.520943236566", "51.520917526383",
				"51.520823516747", "51.520746227421", "51.520658220606", "51.520504305369", "51.520025686011",
				"51.519483835101", "51.519419655297", "51.519428172781", "51.519520920713", "51.519589530135",
				"51.519587485551", "51.519703240802" };

		private final int TRAVEL_DIRECTION = 5;

		private String currentLongitude;
		private String currentLatitude;
		private int lastSpeed;
		private int lastDirection;
		private int index;
		private long startTime;

		public DemoPositionUpdater()
		{
			currentLongitude = longitudes[ 0 ];
			currentLatitude = latitudes[ 0 ];

			index = 0;
			startTime = System.currentTimeMillis();

			long lon = FixedMath.parse( currentLongitude );
			long lat = FixedMath.parse( currentLatitude );

			// The route's first point becomes the trip destination as soon as this task is built.
			GpsTripData.getInstance().setDestination( new Waypoint( "Hotel", lon, lat, null ) );
		}

		public void run()
		{
			long lon = FixedMath.parse( longitudes[ index ] );
			long lat = FixedMath.parse( latitudes[ index ] );
			GeoPosition pos = new GeoPosition( lon, lat );

			pos.setLatLonAccuracy( 5 );

			index++;
			if( index >= longitudes.length )
			{
				index = 0;
			}

			// With demoMode set, newPosition treats the status as 0, so this reading goes through
			// smoothing.
			newPosition( pos );
		}
	}

	/**
	 * Keeps one reading request outstanding: generated stays true until newPosition clears it. It
	 * is set before the request, so a reading delivered at once still clears it.
	 */
	private class PositionUpdater extends TimerTask
	{
		public void run()
		{
			if ( !generated )
			{
				generated = true;
				// Interval, sample count and timeout are read at each tick, so changes made by
				// newPosition or the setters apply to the next request.
				source.generatePosition( updateInterval, sampleCount, timeout );
			}
		}
	}
}
