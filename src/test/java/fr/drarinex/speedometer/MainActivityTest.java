/*
 * Robolectric tests of MainActivity against the MainService that Host builds before each test and
 * destroys after it. One test expects a toast on connect, a speed field that follows each fix only
 * while the activity is resumed, and the service stopped when the activity is destroyed. The other
 * expects a disabled GPS provider to bring up a dialog whose positive button opens the location
 * settings.
 */
package fr.drarinex.speedometer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.drarinex.speedometer.service.MainService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ServiceController<MainService> service;

	/**
	 * Host.service must run before the activity starts, so that a bindService call from the
	 * activity reaches this service's binder.
	 */
	@Before
	public void host() {
		service = Host.service();
	}

	@After
	public void stop() {
		service.destroy();
	}

	@Test
	public void showsTheSpeedWhileBoundAndStopsTheServiceItStarted() throws Exception {
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		Host.start(service);
		assertEquals("Connecté", ShadowToast.getTextOfLatestToast());
		TextView speed = activity.get().findViewById(R.id.ui_speed);
		Host.fix("0,0,0,36");
		// Host.fix sends 36 km/h as 10 m/s, and the field shows it back in km/h as 36.
		assertEquals("36", speed.getText().toString());

		// While the activity is paused, the 72 km/h fix must leave the field at 36; after resume
		// the same fix shows 72.
		activity.pause();
		Host.fix("0,0,0,72");
		assertEquals("36", speed.getText().toString());
		activity.resume();
		Host.fix("0,0,0,72");
		assertEquals("72", speed.getText().toString());

		// Destroying the activity must stop the service it started, which the application shadow
		// records as the next stopped service.
		activity.pause().stop().destroy();
		assertEquals(MainService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void gpsOffShowsTheDialogThatOpensTheLocationSettings() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is turned off before the activity and the service start, so that their GPS
		// check already sees it disabled.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.start(service);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.gps_disabled), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's queued work before the started activity is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
