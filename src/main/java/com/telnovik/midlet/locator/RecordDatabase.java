package com.telnovik.midlet.locator;

import javax.microedition.rms.RecordStore;

/**
 * Stores rows of string fields in an RMS RecordStore. Each record begins with a separator
 * character that also precedes every field: {"Distance","12.5"} is stored as "ADistanceA12.5". All
 * rows in one open database must have the same field count.
 */
public class RecordDatabase
{
	public static final int MODE_NONE = 0;
	public static final int MODE_READ = 1;
	public static final int MODE_WRITE = 2;

	private static final char DEFAULT_SEPARATOR = 'A';
	/**
	 * A field whose text is exactly "NULL" reads back as null.
	 */
	private static final String NULL_MARKER = "NULL";

	private int fieldCount;
	private int recordCount;
	private int readPosition;
	private int mode;
	private String name;
	private RecordStore store;

	/*** Constructs a database with the specified name and mode */

	public RecordDatabase( String name, int mode ) throws Exception
	{
		// MODE_WRITE deletes the existing store, so a write session replaces all contents.
		// MODE_READ creates an empty store if none exists.
		this.mode = mode;
		this.name = name;

		readPosition = 0;
		fieldCount = -1;

		// Open for read access.

		if ( mode == MODE_READ )
		{
			// Nothing to prepare before opening for reading.
		}
		else if ( mode == MODE_WRITE )
		{
			// Delete existing record store.

			if ( storeExists( name ) )
			{
				RecordStore.deleteRecordStore( name );
			}
		}
		else
		{
			throw new Exception( "Unrecognised open mode for \"" + name + "\" database" );
		}

		store = RecordStore.openRecordStore( name, true );
		recordCount = store.getNumRecords();
	}

	public boolean storeExists( String name )
	{
		boolean exists = false;

		String[] storeNames = RecordStore.listRecordStores();
		if ( storeNames != null )
		{
			exists = GeoUtils.indexOfString( name, storeNames ) >= 0;
		}

		return exists;
	}

	/**
	 * Reads the next record in the record store.
	 * 
	 * @return an array of record fields, or null if there are no more records
	 */

	public String[] readRecord()
	{
		String[] array = null;
		if ( mode == MODE_READ )
		{
			if ( hasMoreRecords() )
			{
				// RMS record IDs start at 1, and a store filled in one write session holds IDs 1
				// to n in order.
				try
				{
					// Get the next record in the database.

					byte[] record = store.getRecord( ++readPosition );

					// Split the fields and populate the array.

					array = splitRecord( new String( record ) );

					// A mismatched count is reported, but the split array is still returned.
					int count = array.length;
					if ( fieldCount < 0 )
					{
						fieldCount = count;
					}
					else if ( count != fieldCount )
					{
						throw new Exception( "Inconsistent number of fields" );
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					Locator.showException( e );
				}
			}
		}
		else
		{
			System.out.println( "Unable to read (\"" + name + "\" database not open for reading)" );
		}

		return array;
	}

	/**
	 * Appends the specified fields as a single record in the record store.
	 * 
	 * @param array
	 *          the record fields to write (null entries are permitted)
	 */

	public void writeRecord( String[] array ) throws Exception
	{
		if ( mode == MODE_WRITE )
		{
			int count = array.length;
			if ( fieldCount < 0 )
			{
				fieldCount = count;
			}
			else if ( count != fieldCount )
			{
				throw new Exception( "Inconsistent number of fields" );
			}

			// Represent null fields with a string.

			for ( int i = 0; i < array.length; i++ )
			{
				// Replaces nulls in the caller's array. This must precede chooseSeparator, which
				// calls indexOf on every field.
				if ( array[ i ] == null )
				{
					array[ i ] = NULL_MARKER;
				}
			}

			char separator = chooseSeparator( array );

			// Build one long string with all the fields separated by a special
			// character.

			String record = "";
			for ( int i = 0; i < array.length; i++ )
			{
				record += separator + array[ i ];
			}

			// Encoded here and decoded on read with the platform default charset.
			byte[] bytes = record.getBytes();
			// Both counters advance together, so writing never makes hasMoreRecords true.
			readPosition++;
			recordCount++;

			store.addRecord( bytes, 0, bytes.length );
		}
		else
		{
			throw new Exception( "Unable to write (\"" + name + "\" database not open for writing)" );
		}
	}

	private String[] splitRecord( String data )
	{
		// The first character is the field separator.

		char separator = data.charAt( 0 );

		// Count the separators.

		int count = 0;
		// Counts separators after the first character, plus one for the final -1 result:
		// "ADistanceA12.5" gives 2 fields. An empty record has no first character and throws.
		int offset = 0;
		while ( offset >= 0 )
		{
			offset = data.indexOf( separator, offset + 1 );
			count++;
		}

		// Descramble the fields.

		String[] array = new String[ count ];
		int start = 1;

		for ( int i = 0; i < count; i++ )
		{
			// Get text from the start of the field to the next separator.

			int end = data.indexOf( separator, start );

			// For the last field, end is the full length of the string.

			if ( end < 0 )
			{
				end = data.length();
			}

			String field = data.substring( start, end );
			array[ i ] = field;

			// Reconstitute null fields.

			if ( array[ i ].equals( NULL_MARKER ) )
			{
				array[ i ] = null;
			}

			// Advance field start.

			start = end + 1;
		}

		return array;
	}

	/**
	 * Chooses a character that does not occur in the fields. Start searching after
	 * '@', since that precedes 'A' in ASCII.
	 */

	private char chooseSeparator( String[] array )
	{
		// Takes the first character from 'A' upward that appears in no field.
		char separator = '@';
		boolean isChosen = false;

		while ( isChosen == false )
		{
			isChosen = true;
			separator++;

			for ( int i = 0; i < array.length && isChosen; i++ )
			{
				isChosen = array[ i ].indexOf( separator ) < 0;
			}
		}

		return separator;
	}

	public boolean hasMoreRecords()
	{
		return readPosition < recordCount;
	}

	/**
	 * Closes this database.
	 */

	public void close() throws Exception
	{
		// After this, reads print a message and writes throw.
		store.closeRecordStore();
		mode = MODE_NONE;
	}
}
