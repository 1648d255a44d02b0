/*
 * The speed units that SpeedView can display: kilometres per hour or miles per hour.
 */
package fr.drarinex.speedometer;

public enum SpeedUnit {
	KPH,
	MPH
}
