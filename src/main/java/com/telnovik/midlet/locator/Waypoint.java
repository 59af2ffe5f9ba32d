/*
 * A named position that carries an icon name. getIcon looks that name up in the waypoint list's
 * icon table, so an unknown name gives null.
 */
package com.telnovik.midlet.locator;

import javax.microedition.lcdui.Image;

public class Waypoint extends GeoPosition {

	private String name;
	private String iconName;
	
	public Waypoint(String name, long encodedLongitude, long encodedLatitude, String iconName) {
		super(encodedLongitude, encodedLatitude);
		this.name = name;
		this.iconName = iconName;
	}
	
	public String getName() {
		return name;
	}
	
	public String getIconName() {
		return iconName;
	}
	
	/** Returns the image of this waypoint's icon. */
	public Image getIcon() {
		return WaypointList.getInstance().getIcon(iconName);
	}
}
