/*
 * Holds one GPS fix as fixed-point degrees plus optional extras, using Integer.MIN_VALUE to mark
 * each absent value. An instance is built from an AggregatePosition reading (raw direction and
 * speed scaled), from the comma string toString produces, or from encoded coordinates through
 * assign, which resets every optional field to absent. Distance and bearing use a flat
 * approximation when both coordinate differences are below NEAR_THRESHOLD and spherical formulas
 * otherwise. speedFrom divides distance by elapsed hours, and equals compares only the encoded
 * coordinates.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.motorola.location.AggregatePosition;

public class GeoPosition implements AggregatePosition
{
	/**
	 * Converts degrees of arc to miles in getSpeed and back in setSpeed.
	 */
	private static final long MILES_PER_DEGREE = FixedMath.parse("69.090912");
	private static final long MILLIS_PER_HOUR = FixedMath.parse("3600000");

	private static final long DIRECTION_SCALE = FixedMath.parse("0.001");
	private static final long SPEED_SCALE = FixedMath.parse("0.000032376");
	private static final long MPH_SCALE = FixedMath.parse("0.0022369");
	private static final long SPEED_UNIT_SCALE = FixedMath.parse("2236.9363");

	// 1.66666 degrees is about 115 miles
	public static final long NEAR_THRESHOLD = FixedMath.parse("1.66666");
	
	/**
	 * flatDistance multiplies both legs by this scale and divides the root by it again, so the
	 * result stays in degrees.
	 */
	private static final long PRECISION_SCALE = FixedMath.parse("10000");
	private static final char SEPARATOR = ',';

	
	protected long encodedLatitude, encodedLongitude;
	protected int rawLatitude, rawLongitude, altitude;
	protected long timeStamp, encodedSpeed; 

	protected int travelDirection, latLonAccuracy, pointingDirection;

	/**
	 * Static, so every hardware-built instance overwrites it: three '1'/'0' characters for travel
	 * direction, speed and altitude, e.g. "101".
	 */
	public static String positionFlags = "";
	
	/**
	 * Extract valid properties from raw GPS Position
	 * @param rawPosition raw position
	 */
	public GeoPosition(AggregatePosition rawPosition)
	{
		positionFlags  = (rawPosition.hasTravelDirection())? "1" : "0";
		positionFlags += (rawPosition.hasSpeed())? "1" : "0";
		positionFlags += (rawPosition.hasAltitude())? "1" : "0";
		latLonAccuracy = rawPosition.getLatLonAccuracy();
		altitude = rawPosition.getAltitude();
		timeStamp = System.currentTimeMillis();
		
		rawLongitude = rawPosition.getLongitude();
		rawLatitude = rawPosition.getLatitude();

		// A MIN_VALUE raw coordinate is stored unconverted so hasLatLon reports the fix as lacking
		// position.
		if (rawLongitude == Integer.MIN_VALUE)
		{
			encodedLongitude = Integer.MIN_VALUE;
		}
		else
		{
			encodedLongitude = CoordinateFormat.MOTOROLA.toStorage(rawLongitude);
		}

		if (rawLatitude == Integer.MIN_VALUE)
		{
			encodedLatitude = Integer.MIN_VALUE;
		}
		else
		{
			encodedLatitude = CoordinateFormat.MOTOROLA.toStorage(rawLatitude);
		}
		
		if(rawPosition.hasTravelDirection())
		{
			// Raw directions are scaled by 0.001 and rounded, so a raw 90000 becomes 90 degrees.
			travelDirection = (int) FixedMath.roundToInt
			(FixedMath.multiply
				( FixedMath.fromInt(rawPosition.getTravelDirection()), DIRECTION_SCALE
				)
			);
		}
		else
		{
			travelDirection = Integer.MIN_VALUE;
		}
		
		if(rawPosition.hasSpeed())
		{
			encodedSpeed = FixedMath.multiply(FixedMath.fromInt(rawPosition.getSpeed()),SPEED_SCALE);
		}
		else
		{
			encodedSpeed = Integer.MIN_VALUE;
		}
		
		if(rawPosition.hasPointingDirection())
		{
			pointingDirection = (int) FixedMath.roundToInt
			(FixedMath.multiply
				( FixedMath.fromInt(rawPosition.getPointingDirection()), DIRECTION_SCALE
				)
			);
		}
		else
		{
			pointingDirection = Integer.MIN_VALUE;
		}
	}

	/**
	 * Expects "longitude,latitude,time": the first comma ends longitude and the last starts the
	 * time. With fewer than two commas only a message is shown and the fields keep their zero
	 * defaults.
	 */
	public GeoPosition(String posAsString)
	{
		int locFirst = posAsString.indexOf(SEPARATOR);
		int locLast = posAsString.lastIndexOf(SEPARATOR);

		if (locFirst < 0 || locFirst == locLast)
		{
			// Major error
			Locator.showMessage("Unexpected GeoPos String format");
		}
		else
		{
			assign(FixedMath.parse(posAsString.substring(0, locFirst)),
					FixedMath.parse(posAsString.substring(locFirst + 1,
							locLast)), Long.parseLong(posAsString
							.substring(locLast + 1)));
		}
	}
	
	public GeoPosition(long longitude, long latitude)
	{
		assign(longitude, latitude, System.currentTimeMillis());
	}

	/**
	 * Assign-like method to allow for more efficient
	 * use of existing objects.
	 * @param longitude
	 * @param latitude
	 * @param time
	 */
	public void assign(long longitude, long latitude, long time)
	{
		// Raw coordinates are derived back from the encoded ones, and every optional field is
		// marked absent, so a reused object keeps nothing from its previous fix.
		encodedLongitude = longitude;
		encodedLatitude = latitude;
		rawLongitude = (int) CoordinateFormat.MOTOROLA.fromStorage(encodedLongitude);
		rawLatitude = (int) CoordinateFormat.MOTOROLA.fromStorage(encodedLatitude);
		timeStamp = time;
		travelDirection = Integer.MIN_VALUE;
		pointingDirection = Integer.MIN_VALUE;
		latLonAccuracy = Integer.MIN_VALUE;
		altitude = Integer.MIN_VALUE;
		encodedSpeed = Integer.MIN_VALUE;
	}

	// Getter methods
	public long getTimeStamp()
	{
		return timeStamp;
	}
	
	public int getAltitude()
	{
		return altitude;
	}

	public int getSpeed()
	{
		return (int) FixedMath.roundToInt
		(FixedMath.multiply
			( encodedSpeed
			, MILES_PER_DEGREE
			)
		);
	}

	public long getEncodedSpeed()
	{
		return encodedSpeed;
	}

	public int getTravelDirection()
	{
		return travelDirection;
	}
	
	public int getPointingDirection()
	{
		return pointingDirection;
	}

	public boolean hasAltitude()
	{
		return altitude != Integer.MIN_VALUE;
	}

	public boolean hasSpeed()
	{
		return encodedSpeed != Integer.MIN_VALUE;
	}
	
	public boolean hasTravelDirection()
	{
		return travelDirection != Integer.MIN_VALUE;
	}
	
	public boolean hasPointingDirection()
	{
		return pointingDirection != Integer.MIN_VALUE;
	}
	
	public int getLatitude()
	{
		return rawLatitude;
	}

	public int getLongitude()
	{
		return rawLongitude;
	}
	
	public long getEncodedLongitude()
	{
		return encodedLongitude;
	}

	public long getEncodedLatitude()
	{
		return encodedLatitude;
	}

	public boolean hasLatLon()
	{
		return encodedLatitude != Integer.MIN_VALUE
				&& encodedLongitude != Integer.MIN_VALUE;
	}
	
	public int getLatLonAccuracy()
	{
		return latLonAccuracy;
	}

	// Setter methods
	public void setSpeed(int speedInMilesPerHour)
	{
		// Inverse of getSpeed: 69 mph becomes about 0.9987 degrees per hour.
		encodedSpeed = FixedMath.divide(FixedMath.fromInt(speedInMilesPerHour), MILES_PER_DEGREE);
	}

	public void setEncodedSpeed(long speed)
	{
		encodedSpeed = speed;
	}
	
	public void setTravelDirection(int heading)
	{
		travelDirection = heading;
	}
	
	public void setPointingDirection(int heading)
	{
		pointingDirection = heading;
	}

	public void setLatLonAccuracy(int accuracyInFeet)
	{
		latLonAccuracy = accuracyInFeet;
	}

	public void setTimeStamp(long millis)
	{
		timeStamp = millis;
	}
	
	public void setEncodedLongitude(long toBeSet)
	{
		// Only the encoded value changes; getLongitude and getLatitude keep the raw values from
		// the last constructor or assign.
		encodedLongitude = toBeSet;
	}
	
	public void setEncodedLatitude(long toBeSet)
	{
		encodedLatitude = toBeSet;
	}

	/**
	 * Shift position using simple addition of already encoded values.
	 * No error is introduced although values can wrap during the
	 * addition.
	 * @param longitude
	 * @param latitude
	 */
	public void shift(int longitude, int latitude)
	{
		// Raw coordinate fields are not updated here.
		encodedLongitude += longitude;
		encodedLatitude += latitude;
	}

	/**
	 * Compute speed from st to this in degrees per hour
	 * @param st start position
	 * @return speed in degrees per hour
	 */
	public long speedFrom(GeoPosition st)
	{
		long rc = Integer.MIN_VALUE;
		// Elapsed milliseconds divided by 3,600,000 give hours; 0.01 degrees over 1,800,000 ms
		// (0.5 h) gives 0.02 degrees per hour.
		rc = FixedMath.divide
		(distanceTo(st)
		,FixedMath
			.divide
				( FixedMath.fromInt(timeStamp - st.timeStamp)
				, MILLIS_PER_HOUR
				)
		);
		return rc;
	}

	/**
	 * Return distance to another position in degrees of arc, both positions
	 * must have lat/lon. 
	 * 
	 * @param other
	 * @return Distance in degrees, Integer.MIN_VALUE indicates positions without lat/lon. 
	 */
	public long distanceTo(GeoPosition other)
	{
		long rc = Integer.MIN_VALUE;
		
		if(hasLatLon() && other != null && other.hasLatLon())
		{
			// Both differences must be under the threshold; one wide difference selects the
			// great-circle formula.
			if(   FixedMath.abs(encodedLongitude - other.encodedLongitude) < NEAR_THRESHOLD
			   && FixedMath.abs(encodedLatitude - other.encodedLatitude) < NEAR_THRESHOLD
			  )
			{
				rc = flatDistance(other);
			}
			else
			{
				rc = greatCircleDistance(other);
			}
		}

		return rc;
	}

	private long flatDistance(GeoPosition other)
	{
		long rc = 0;
		// Longitude difference is shrunk by the cosine of the mean latitude, since meridians
		// converge; at 60° one degree of longitude counts as 0.5.
		long avgLatitude = FixedMath.divide(
				encodedLatitude + other.encodedLatitude, FixedMath.fromInt(2));

		long x = FixedMath.multiply(
				FixedMath.abs(encodedLongitude - other.encodedLongitude),
				FixedMath.cos(FixedMath.multiply(avgLatitude,
						FixedMath.radiansPerDegree)));
		long y = FixedMath.abs(encodedLatitude - other.encodedLatitude);

		x = FixedMath.multiply(x, PRECISION_SCALE);
		y = FixedMath.multiply(y, PRECISION_SCALE);

		rc = FixedMath.divide(FixedMath.sqrt(FixedMath.pow(x, FixedMath
				.fromInt(2))
				+ FixedMath.pow(y, FixedMath.fromInt(2))), PRECISION_SCALE);

		return rc;
	}

	/**
	 * Great-circle distance in degrees for positions far apart.
	 */
	private long greatCircleDistance(GeoPosition other)
	{
		long rc = 0;
		long lon1 = FixedMath
				.multiply(encodedLongitude, FixedMath.radiansPerDegree);
		long lat1 = FixedMath
				.multiply(encodedLatitude, FixedMath.radiansPerDegree);
		long lon2 = FixedMath.multiply(other.encodedLongitude,
				FixedMath.radiansPerDegree);
		long lat2 = FixedMath.multiply(other.encodedLatitude,
				FixedMath.radiansPerDegree);

		// Spherical law of cosines gives the central angle in radians, converted back to degrees;
		// two equator points 90° of longitude apart give acos(0) = 90.
		rc = FixedMath.divide
		(FixedMath.acos
			(FixedMath.multiply(FixedMath.sin(lat1), FixedMath.sin(lat2)) + 
			 FixedMath.multiply
				(FixedMath.multiply(FixedMath.cos(lat1), FixedMath.cos(lat2)),
				 FixedMath.cos(lon1 - lon2)
				)
			),
			FixedMath.radiansPerDegree
		);
		return rc;
	}
	
	/**
	 * Return bearing to another position in degrees, both positions
	 * must have lat/lon. 
	 * 
	 * @param other
	 * @return Bearing in degrees, Integer.MIN_VALUE indicates positions without lat/lon
	 */
	public int bearingTo(GeoPosition other)
	{
		int rc = Integer.MIN_VALUE;
		
		if(hasLatLon() && other != null && other.hasLatLon())
		{
			if(FixedMath.abs(encodedLongitude - other.encodedLongitude) < NEAR_THRESHOLD &&
			   FixedMath.abs(encodedLatitude - other.encodedLatitude) < NEAR_THRESHOLD)
			{
				rc = flatBearing(other);
			}
			else
			{
				rc = greatCircleBearing(other);
			}
		}
		return rc;
	}
	
	public int flatBearing(GeoPosition other)
	{
		int rc = Integer.MIN_VALUE;

		// y holds the longitude (east) difference and x the latitude (north) difference. With no
		// longitude change the result is 0 when other is north, otherwise 180, including identical
		// points.
		long y = other.getEncodedLongitude() - getEncodedLongitude();
		long x = other.getEncodedLatitude() - getEncodedLatitude();

		if (y == 0)
		{
			rc = (x > 0) ? 0 : 180;
		}
		else
		{
			long currentBearing = FixedMath.atan(FixedMath.divide(x, y));
			// Due east (x = 0, y > 0) gives 270 − 0 − 180 = 90; due west gives 270; equal positive
			// x and y give atan(1) = 45°, so 270 − 45 − 180 = 45.
			rc = 270 - (int) FixedMath.roundToInt(FixedMath.divide(
					currentBearing, FixedMath.radiansPerDegree));

			if (y > 0)
			{
				rc -= 180;
			}
		}

		return rc;
	}
	
	/**
	 * Great-circle bearing for positions far apart.
	 * 
	 * @param other
	 * @return Bearing from this position to other
	 */
	public int greatCircleBearing(GeoPosition other)
	{
		int rc = Integer.MIN_VALUE;
		
		long y = FixedMath.multiply(encodedLongitude, FixedMath.radiansPerDegree);
		long x = FixedMath.multiply(encodedLatitude, FixedMath.radiansPerDegree);
		
		long y2 = FixedMath.multiply(other.encodedLongitude, FixedMath.radiansPerDegree);
		long x2 = FixedMath.multiply(other.encodedLatitude, FixedMath.radiansPerDegree);
		
		// Initial great-circle bearing atan2(sin Δlon, cos lat1·tan lat2 − sin lat1·cos Δlon), the
		// usual formula with both terms divided by cos lat2.
		long bearing = FixedMath.atan2(
				FixedMath.sin(y2-y),
				FixedMath.multiply(FixedMath.cos(x), FixedMath.tan(x2))
				-FixedMath.multiply(FixedMath.sin(x),FixedMath.cos(y2-y)));
		
		rc = (int) FixedMath.roundToInt(FixedMath.divide(bearing, FixedMath.radiansPerDegree));
		
		// atan2 yields −180..180; due west on the equator gives −90, shifted to 270.
		if(rc < 0)
		{
			rc += 360;
		}
		
		return rc;
	}
	
	/**
	 * Builds a coordinate string of longitude, latitude and time stamp,
	 * separated by commas.
	 */
	public String toString()
	{
		// Output matches the string constructor's format, but parsing it back restores only
		// coordinates and time.
		return(
			FixedMath.format(encodedLongitude) + SEPARATOR +
			FixedMath.format(encodedLatitude) + SEPARATOR + 
			timeStamp
		);
	}

	/**
	 * Compare positions for lat/lon equality
	 */
	public boolean equals(Object o)
	{
		boolean rc = false;
		if(o instanceof GeoPosition)
		{
			GeoPosition other = (GeoPosition)o;
			// Time stamp, speed and other extras are ignored.
			rc = encodedLongitude == other.encodedLongitude && encodedLatitude == other.encodedLatitude;
		}
		return rc;
	}
}
