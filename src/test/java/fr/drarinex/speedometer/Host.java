package fr.drarinex.speedometer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import fr.drarinex.speedometer.service.MainService;
import fr.drarinex.speedometer.service.interfaces.IGPSListener;

/**
 * Does Android's part for the tests and the start: creates the service that the app asked for,
 * finds its floating window and delivers GPS fixes through the LocationManager.
 */
public class Host {
	static Application app(){
		return RuntimeEnvironment.getApplication();
	}

	/** The service Android builds for the app, with its binder handed to Robolectric for bindService. */
	public static ServiceController<MainService> service(){
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class);
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), MainService.class), controller.get().onBind(null));
		return controller;
	}

	/** Creates and starts the service with the intent that the app sent, then waits for its window. */
	public static MainService start(ServiceController<MainService> controller) throws InterruptedException {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null || !MainService.class.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("MainService was not started: " + intent);
		controller.withIntent(intent).create().startCommand(0, 1);
		// onCreate posts the window from a new thread
		for (int i = 0; i < 500 && hud() == null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		return controller.get();
	}

	/** The floating window, or null when none is shown. */
	public static View hud(){
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if ("hud_speed".equals(((WindowManager.LayoutParams) v.getLayoutParams()).getTitle().toString()))
				return v;
		return null;
	}

	/** What the floating window shows: speed and unit. */
	public static String shown(){
		View hud = hud();
		return ((TextView) hud.findViewById(R.id.ui_speed)).getText() + " " + ((TextView) hud.findViewById(R.id.ui_unit)).getText();
	}

	/** Delivers one line of a trace (latitude,longitude,bearing,speed in km/h) as a GPS fix. */
	public static void fix(String line){
		String[] buf = line.split(",");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(buf[0]));
		location.setLongitude(Double.parseDouble(buf[1]));
		location.setBearing(Float.parseFloat(buf[2]));
		location.setSpeed(Float.parseFloat(buf[3]) * 10 / 36f);
		location.setAccuracy(1f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(getMainLooper()).idle();
	}

	/** Keeps what a GPS listener is handed. */
	public static class Recorder implements IGPSListener {
		public final List<Location> fixes = new ArrayList<>();
		public int firsts = 0;

		@Override
		public void SetLocation(Location location) {
			fixes.add(location);
		}

		@Override
		public void GotFirstLocation() {
			firsts++;
		}
	}
}
