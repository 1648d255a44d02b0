package fr.drarinex.speedometer;

/**
 * Application settings. The speed unit is kept in the preferences by the settings screen.
 */
public class Config {
	// Set before the service is created: the GPS thread replays the bundled trace when true.
	public static boolean useEmulator = false;
	// Outside release mode, the trace replay stays available.
	public static final boolean RELEASE_MODE = false;

	static final String speedUnitKey = "speedunit";

	public static SpeedUnit getSpeedUnit(){
		return SpeedUnit.values()[App.preferences.getPreferenceInt(speedUnitKey, SpeedUnit.KPH.ordinal())];
	}

	public static void setSpeedUnit(SpeedUnit unit){
		App.preferences.savePreferenceInt(speedUnitKey, unit.ordinal());
	}
}
