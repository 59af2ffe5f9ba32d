/*
 * Keeps one shared record of a trip, fed by updatePosition. With a start position it accumulates
 * travelled distance, straight-line distance and average speed; with a destination it derives
 * distance, bearing, approach speed, time and arrival time. getInstance builds the single instance
 * on first use, and the constructor restores the destination name, start position, previous
 * position and distance through load. save writes the same keys back. Destination names are
 * resolved through WaypointList, so a saved name with no matching waypoint leaves no destination.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import java.util.Hashtable;

public class GpsTripData
{
	/**
	 * Fixed-point milliseconds per hour; converts elapsed milliseconds to hours, and estimated
	 * hours back to milliseconds.
	 */
	private static final long HOUR_MS = FixedMath.parse( "3600000" );

	private static final String GPS_STORE = "GPSData";
	private static final String DESTINATION_KEY = "Destination";
	private static final String START_KEY = "StartPos";
	private static final String PREVIOUS_KEY = "PreviousPos";
	private static final String DURATION_KEY = "Duration";
	private static final String DISTANCE_KEY = "Distance";

	private GeoPosition currentPosition = null;
	private GeoPosition startPosition;
	private GeoPosition previousPosition;
	private long distance;
	private long straightDistance;
	private long averageSpeed;

	private Waypoint destination;

	private long distanceToDestination;

	// Component of the current speed towards the destination,
	// that is, (current speed * cos(angle)).

	private long speed;
	/**
	 * Set to -1, like arrivalTime, when the approach speed is zero or negative.
	 */
	private long timeToDestination; // hours
	private long arrivalTime; // milliseconds
	private int bearing; // degrees

	private static GpsTripData instance;

	private GpsTripData()
	{
		setStartPosition( null );

		destination = null;
		distanceToDestination = 0;

		speed = 0;
		timeToDestination = 0;
		arrivalTime = 0;
		bearing = 0;

		try
		{
			load();
		}
		catch ( Exception e )
		{
			Locator.showError( "Unable to read GPS data", e );
		}
	}

	public static GpsTripData getInstance()
	{
		if ( instance == null )
		{
			instance = new GpsTripData();
		}

		return instance;
	}

	/**
	 * Also resets previousPosition and the totals, so the next leg is measured from the new start;
	 * null stops trip updates.
	 */
	public void setStartPosition( GeoPosition position )
	{
		startPosition = position;
		previousPosition = position;
		distance = 0;
		averageSpeed = 0;
		straightDistance = 0;
	}

	/**
	 * Opening in write mode replaces the whole store, so only the keys written here survive; with
	 * neither a destination nor a start, the store is left empty.
	 */
	public void save()
	{
		try
		{
			RecordDatabase db = new RecordDatabase( GPS_STORE, RecordDatabase.MODE_WRITE );

			try
			{
				String[] data = new String[2];
				if ( hasDestination() )
				{
					data[ 0 ] = DESTINATION_KEY;
					data[ 1 ] = destination.getName();
					db.writeRecord( data );
				}

				// Previous position and distance are written only together with the start, which
				// load relies on.
				if ( hasStartPosition() )
				{
					data[ 0 ] = START_KEY;
					data[ 1 ] = startPosition.toString();
					db.writeRecord( data );

					data[ 0 ] = PREVIOUS_KEY;
					data[ 1 ] = previousPosition.toString();
					db.writeRecord( data );

					data[ 0 ] = DISTANCE_KEY;
					data[ 1 ] = FixedMath.format( distance );
					db.writeRecord( data );
				}
			}
			finally
			{
				db.close();
			}
		}
		catch ( Exception e )
		{
			Locator.showError( "Unable to save GPS data", e );
		}
	}

	private void load() throws Exception
	{
		Hashtable values = new Hashtable();

		RecordDatabase db = new RecordDatabase( GPS_STORE, RecordDatabase.MODE_READ );
		try
		{
			String[] data;
			while ( db.hasMoreRecords() )
			{
				data = db.readRecord();
				// A key repeated in the store keeps its last value.
				values.put( data[ 0 ], data[ 1 ] );
			}
		}
		finally
		{
			db.close();
		}

		if ( values.containsKey( DESTINATION_KEY ) )
		{
			String name = ( String )values.get( DESTINATION_KEY );
			Hashtable waypoints = WaypointList.getInstance().getWaypoints();
			if ( waypoints.containsKey( name ) )
			{
				this.destination = ( Waypoint )waypoints.get( name );
			}
		}

		if ( values.containsKey( START_KEY ) )
		{
			startPosition = new GeoPosition( ( String )values.get( START_KEY ) );
			// Assumes PREVIOUS_KEY and DISTANCE_KEY exist whenever START_KEY does, since save
			// writes them together.
			previousPosition = new GeoPosition( ( String )values.get( PREVIOUS_KEY ) );
			distance = FixedMath.parse( ( String )values.get( DISTANCE_KEY ) );
		}
	}

	public void setDestination( Waypoint destination )
	{
		this.destination = destination;
	}

	public void updatePosition( GeoPosition position )
	{
		currentPosition = position;

		if ( startPosition != null )
		{
			updateTrip( position );
		}

		if ( destination != null )
		{
			updateDestination( position );
		}
	}

	private void updateTrip( GeoPosition position )
	{
		// Each update adds the leg from the previous position; previousPosition then moves forward
		// below.
		distance += previousPosition.distanceTo( position );
		straightDistance = startPosition.distanceTo( position );

		long elapsedTime = getElapsedHours();
		// The division is skipped while no elapsed time has accumulated, and averageSpeed keeps
		// its last value.
		if ( elapsedTime > 0 )
		{
			averageSpeed = FixedMath.divide( distance, elapsedTime );
		}

		previousPosition = position;
	}

	private void updateDestination( GeoPosition position )
	{
		distanceToDestination = position.distanceTo( destination );
		bearing = position.bearingTo( destination );

		// Compute current speed, scaled by cosine of direction offset.

		speed = FixedMath.multiply( position.getEncodedSpeed(),
				FixedMath.cos( FixedMath.multiply( FixedMath
						.fromInt( bearing - position.getTravelDirection() ),
						FixedMath.radiansPerDegree ) ) );

		// Example: bearing 90 and travel direction 30 differ by 60 degrees, whose cosine is 0.5,
		// so a speed of 10 counts as 5. A difference over 90 degrees gives a negative speed and no
		// estimate.
		if ( speed > 0 )
		{
			// Example: 5 units away at 5 per hour gives 1 hour, which HOUR_MS turns into a delay
			// of 3600000 ms added to the current time.
			timeToDestination = FixedMath.divide( distanceToDestination, speed );

			long delay = FixedMath.roundToInt( FixedMath
					.roundHalfDown( FixedMath.multiply( timeToDestination, HOUR_MS ) ) );
			arrivalTime = System.currentTimeMillis() + delay;
		}
		else
		{
			timeToDestination = -1;
			arrivalTime = -1;
		}
	}

	public boolean isWithinRange()
	{
		long alarmDistance = AppPreferences.getInstance().getAlarmDistance();

		// Never true without a destination; a distance equal to the alarm distance is not yet in
		// range.
		return hasDestination() && distanceToDestination < alarmDistance;
	}

	public boolean hasCurrentPosition()
	{
		return currentPosition != null;
	}

	public boolean hasStartPosition()
	{
		return startPosition != null;
	}

	public boolean hasDestination()
	{
		return destination != null;
	}

	public GeoPosition getCurrentPosition()
	{
		return currentPosition;
	}

	public long getDistance()
	{
		return distance;
	}

	public long getStraightDistance()
	{
		return straightDistance;
	}

	public long getAverageSpeed()
	{
		return averageSpeed;
	}

	public long getElapsedHours()
	{
		// Requires a start position; 5400000 ms since its timestamp gives 1.5 hours.
		return FixedMath.divide(
				FixedMath.fromInt( System.currentTimeMillis() - startPosition.getTimeStamp() ),
				HOUR_MS );
	}

	public String getDestinationName()
	{
		return destination != null ? destination.getName() : "";
	}

	public long getDistanceToDestination()
	{
		return distanceToDestination;
	}

	public long getArrivalTime()
	{
		return arrivalTime;
	}

	public long getSpeed()
	{
		return speed;
	}

	public long getTimeToDestination()
	{
		return timeToDestination;
	}

	public int getBearing()
	{
		return bearing;
	}
}
