/*
 * Builds a rectangle of encoded longitudes and latitudes centred on a position, sized from a width
 * and height multiplied by a scale. The latitude span is height times scale. The longitude span is
 * width times scale divided by the cosine of the centre latitude, so the box keeps its proportions
 * away from the equator. Width, height and centre are derived from the four edges, so they follow
 * translate and moveCenterTo, which shift the edges without resizing the box.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

/**
 * Rectangular area of encoded longitudes and latitudes around a position.
 */

public class BoundingBox
{
	private static final long TWO = FixedMath.fromInt( 2L );

	protected long minLongitude;
	protected long minLatitude;
	protected long maxLongitude;
	protected long maxLatitude;

	private long longitudeScale;
	private long scale;

	public BoundingBox( GeoPosition center, int width, int height, long scale )
	{
		this.scale = scale;

		// Example: height 100 with scale 0.001 gives a latitude span of 0.1, so the edges lie 0.05
		// either side of the centre.
		long latitudeSpan = FixedMath.multiply( FixedMath.fromInt( height ),
				this.scale );

		// Longitude spacing widens with the cosine of the latitude.

		longitudeScale = FixedMath.divide( this.scale, FixedMath
				.cos( FixedMath.multiply( center.getEncodedLatitude(),
						FixedMath.radiansPerDegree ) ) );

		// At latitude 60 the cosine is 0.5, so longitudeScale is twice scale, and width 100 spans
		// 0.2 instead of 0.1.
		long longitudeSpan = FixedMath.multiply( FixedMath.fromInt( width ),
				longitudeScale );

		minLatitude = center.getEncodedLatitude() - FixedMath.divide( latitudeSpan, TWO );
		maxLatitude = center.getEncodedLatitude() + FixedMath.divide( latitudeSpan, TWO );
		minLongitude = center.getEncodedLongitude() - FixedMath.divide( longitudeSpan, TWO );
		maxLongitude = center.getEncodedLongitude() + FixedMath.divide( longitudeSpan, TWO );
	}

	public long getMinLongitude()
	{
		return minLongitude;
	}

	public long getMinLatitude()
	{
		return minLatitude;
	}

	public long getMaxLongitude()
	{
		return maxLongitude;
	}

	public long getMaxLatitude()
	{
		return maxLatitude;
	}

	public long getCenterLongitude()
	{
		// Derived from the current edges, so the centre follows every translate.
		return minLongitude + FixedMath.divide( getWidth(), TWO );
	}

	public long getCenterLatitude()
	{
		return minLatitude + FixedMath.divide( getHeight(), TWO );
	}

	public long getLongitudeScale()
	{
		return longitudeScale;
	}

	public long getScale()
	{
		return scale;
	}

	public long getWidth()
	{
		return maxLongitude - minLongitude;
	}

	public long getHeight()
	{
		return maxLatitude - minLatitude;
	}

	public void translate( long longitudeOffset, long latitudeOffset )
	{
		minLongitude += longitudeOffset;
		minLatitude += latitudeOffset;
		maxLongitude += longitudeOffset;
		maxLatitude += latitudeOffset;
	}

	public void moveCenterTo( long longitude, long latitude )
	{
		// Offsets are measured from the centre of the current edges, so the box keeps its size
		// while its centre lands on the given point.
		translate( longitude - getCenterLongitude(), latitude - getCenterLatitude() );
	}

	public boolean contains( long longitude, long latitude )
	{
		// Points lying on an edge count as inside.
		return longitude >= minLongitude && longitude <= maxLongitude && latitude >= minLatitude
				&& latitude <= maxLatitude;
	}

	public String toString()
	{
		String min = "Min=[" + FixedMath.format( minLongitude ) + ","
				+ FixedMath.format( minLatitude ) + "] ";
		return min + "Max=[" + FixedMath.format( maxLongitude ) + ","
				+ FixedMath.format( maxLatitude ) + "]";
	}
}
