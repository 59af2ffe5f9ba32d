package com.telnovik.midlet.locator;

import com.telnovik.midlet.locator.units.CoordinateFormat;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Editable representation of a waypoint.
 */

public class WaypointForm extends Form
{
	/**
	 * Callers compare received commands with these shared instances.
	 */
	public static final Command applyCommand = new Command( "Apply", Command.SCREEN, 1 );
	public static final Command cancelCommand = new Command( "Cancel", Command.SCREEN, 2 );

	private static final String ERROR_ICON_FILE = "error.png";
	private static final String BLANK_ICON_FILE = "blank.png";

	private static final int MAX_TEXT_LENGTH = 256;

	// Error flags.

	public static final int ERROR_NAME = 1;
	/**
	 * Bit flags that can be combined with |.
	 */
	public static final int ERROR_LONGITUDE = 2;
	public static final int ERROR_LATITUDE = 4;
	public static final int ERROR_ICON = 8;

	protected TextField nameField;
	protected TextField longitudeField;
	protected TextField latitudeField;
	protected ChoiceGroup iconChoice;

	private ImageItem longitudeIcon;
	private ImageItem latitudeIcon;

	private int errorFlags;

	private Image errorImage;
	private Image okImage;

	/**
	 * Constructs an empty WaypointForm, to be used for creating a new
	 * waypoint.
	 */

	public WaypointForm()
	{
		super( "New Waypoint" );
		// Null values give empty text fields and select the first icon.
		initFields( null, null, null, null );
	}

	/**
	 * Constructs a WaypointForm, to be used for editing a waypoint.
	 * 
	 * @param waypoint
	 *          the waypoint to edit
	 */

	public WaypointForm( Waypoint waypoint )
	{
		super( "Edit Waypoint" );
		CoordinateFormat coordFormat = AppPreferences.getInstance().getCoordFormat();
		final String longitudeString = coordFormat.formatLongitude( waypoint.getEncodedLongitude() );
		final String latitudeString = coordFormat.formatLatitude( waypoint.getEncodedLatitude() );
		initFields( waypoint.getName(), longitudeString, latitudeString, waypoint.getIconName() );
	}

	/**
	 * Constructs a WaypointForm, to be used for marking the current location.
	 * 
	 * @param position
	 *          the position to mark
	 */

	public WaypointForm( GeoPosition position )
	{
		super( "Mark Current Location" );
		CoordinateFormat coordFormat = AppPreferences.getInstance().getCoordFormat();
		initFields( "", coordFormat.formatLongitude( position.getEncodedLongitude() ), coordFormat.formatLatitude( position
				.getEncodedLatitude() ), null );
	}

	/**
	 * Parameters run name, longitude, latitude, icon, matching the calling constructors.
	 */
	private void initFields( String name, String longitude, String latitude, String iconName )
	{
		CoordinateFormat coordFormat = AppPreferences.getInstance().getCoordFormat();
		errorFlags = 0;

		errorImage = GeoUtils.loadImage( this, ERROR_ICON_FILE );
		okImage = GeoUtils.loadImage( this, BLANK_ICON_FILE );

		append( "  Name" );

		nameField = new TextField( null, name, MAX_TEXT_LENGTH, TextField.ANY );
		append( nameField );

		// The longitude label is followed by longitudeIcon and longitudeField.
		String label = "  " + coordFormat.getLongitudeLabel() + " ";
		append( new StringItem( null, label ) );
		longitudeIcon = new ImageItem( null, okImage, ImageItem.PLAIN, null );
		append( longitudeIcon );

		longitudeField = new TextField( null, longitude, MAX_TEXT_LENGTH, TextField.ANY );

		append( longitudeField );

		// The latitude label is followed by latitudeIcon and latitudeField.
		label = "  " + coordFormat.getLatitudeLabel() + " ";
		append( new StringItem( null, label ) );
		latitudeIcon = new ImageItem( null, okImage, ImageItem.PLAIN, null );
		append( latitudeIcon );

		latitudeField = new TextField( null, latitude, MAX_TEXT_LENGTH, TextField.ANY );
		append( latitudeField );

		String[] iconNames = WaypointList.getInstance().getIconNames();
		Image[] icons = WaypointList.getInstance().getIcons();

		iconChoice = new ChoiceGroup( "  Icon", ChoiceGroup.EXCLUSIVE, iconNames, icons );
		append( iconChoice );

		// Select the index of the current icon.

		int newSelection = GeoUtils.indexOfString( iconName, iconNames );
		// A null or unknown icon name falls back to the first icon.
		if ( newSelection < 0 )
		{
			newSelection = 0;
		}

		GeoUtils.moveChoiceToTop( iconChoice, newSelection );

		addCommand( WaypointForm.applyCommand );
		addCommand( WaypointForm.cancelCommand );
	}

	/**
	 * Constructs a waypoint from the edited form data.
	 * 
	 * @return a waypoint if the form data is valid, otherwise null
	 */

	public Waypoint createWaypoint()
	{
		// Returns null at the first coordinate that fails to parse, so at most one flag is set per
		// call. The name is taken as typed, and ERROR_NAME and ERROR_ICON are never set here.
		// Icons change only through setErrors.
		CoordinateFormat coordFormat = AppPreferences.getInstance().getCoordFormat();

		// Convert and return form field data.

		errorFlags = 0;

		String name = nameField.getString();

		long longitude;
		try
		{
			longitude = coordFormat.parse( longitudeField.getString() );
		}
		catch ( Exception e )
		{
			errorFlags |= ERROR_LONGITUDE;
			return null;
		}

		long latitude;
		try
		{
			latitude = coordFormat.parse( latitudeField.getString() );
		}
		catch ( Exception e )
		{
			errorFlags |= ERROR_LATITUDE;
			return null;
		}

		String iconName = iconChoice.getString( iconChoice.getSelectedIndex() );
		return new Waypoint( name, longitude, latitude, iconName );
	}

	/**
	 * Replaces all flags. ERROR_LONGITUDE marks the icon beside the longitude text, ERROR_LATITUDE
	 * the one beside the latitude text.
	 */
	public void setErrors( int errorFlags )
	{
		this.errorFlags = errorFlags;

		if ( ( this.errorFlags & WaypointForm.ERROR_LONGITUDE ) > 0 )
		{
			longitudeIcon.setImage( errorImage );
		}
		else
		{
			longitudeIcon.setImage( okImage );
		}

		if ( ( this.errorFlags & WaypointForm.ERROR_LATITUDE ) > 0 )
		{
			latitudeIcon.setImage( errorImage );
		}
		else
		{
			latitudeIcon.setImage( okImage );
		}
	}

	public int getErrors()
	{
		return errorFlags;
	}

	public WaypointForm copy()
	{
		// Built as an empty form, then retitled and filled from this one. Error flags are not
		// copied.
		WaypointForm waypointForm = new WaypointForm();

		waypointForm.setTitle( this.getTitle() );
		waypointForm.nameField.setString( this.nameField.getString() );
		waypointForm.longitudeField.setString( this.longitudeField.getString() );
		waypointForm.latitudeField.setString( this.latitudeField.getString() );

		// The copy's choices are in their first order, so the selected icon is found there by name.
		String iconName = this.iconChoice.getString( this.iconChoice.getSelectedIndex() );
		GeoUtils.moveChoiceToTop( waypointForm.iconChoice, GeoUtils.indexOfString( iconName, WaypointList.getInstance()
				.getIconNames() ) );

		return waypointForm;
	}
}
