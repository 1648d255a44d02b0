/*
 * Creates the shared Preferences store when the application starts, for static access.
 */
package fr.drarinex.speedometer;

import android.app.Application;

public class App extends Application {
	public static Preferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new Preferences(this);
	}
}
