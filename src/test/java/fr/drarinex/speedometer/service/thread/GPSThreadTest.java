package fr.drarinex.speedometer.service.thread;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import fr.drarinex.speedometer.Config;
import fr.drarinex.speedometer.Host;
import fr.drarinex.speedometer.service.MainService;

@RunWith(RobolectricTestRunner.class)
public class GPSThreadTest {
	@After
	public void realGps() {
		Config.useEmulator = false;
	}

	@Test
	public void emulationReplaysTheBundledTraceOnePointASecond() throws Exception {
		Config.useEmulator = true;
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
		MainService service = controller.get();
		Host.Recorder listener = new Host.Recorder();
		service.addGPSListener(listener);
		long start = System.currentTimeMillis();
		while (listener.fixes.size() < 3 && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(System.currentTimeMillis() - start > 2500);
		assertEquals("72 km/h", Host.shown());
		controller.destroy();

		// res/raw/trace: latitude,longitude,bearing,speed in km/h
		assertEquals(3, listener.fixes.size());
		assertEquals(1, listener.firsts);
		float[] speeds = {10f, 15f, 20f};
		double[] latitudes = {48.8566, 48.8570, 48.8575};
		for (int i = 0; i < 3; i++) {
			Location fix = listener.fixes.get(i);
			assertEquals(speeds[i], fix.getSpeed(), 0.001f);
			assertEquals(latitudes[i], fix.getLatitude(), 1e-9);
		}
		LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		try {
			locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, listener.fixes.get(0));
			fail("the mock provider stays after Stop");
		} catch (IllegalArgumentException removed) {
		}
	}
}
