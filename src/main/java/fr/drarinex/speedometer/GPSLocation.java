/*
 * Copies the position, bearing, speed and time of an Android Location into final fields, with
 * speed kept in Location's unit of metres per second.
 */
package fr.drarinex.speedometer;

import android.location.Location;

/**
 * The values of one GPS fix.
 */
public class GPSLocation {
	public final double latitude;
	public final double longitude;
	public final float bearing;
	public final float speed;
	public final long time;

	public GPSLocation(Location location){
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		bearing = location.getBearing();
		speed = location.getSpeed();
		time = location.getTime();
	}
}
