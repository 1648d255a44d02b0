/*
 * Tests GPSThread through MainService and on its own: replay of the bundled trace when emulation
 * is on, fixes from the LocationManager again after Stop then Start, and a Stop that throws
 * nothing after adding the test provider was refused. Config.useEmulator is static, so it is reset
 * after each test to give the other tests real GPS.
 */
package fr.drarinex.speedometer.service.thread;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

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
		// Polls the main looper for up to 8 s until three fixes arrive; the elapsed-time check
		// below passes only if the replay is paced, here taking more than 2.5 s for three points.
		while (listener.fixes.size() < 3 && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(System.currentTimeMillis() - start > 2500);
		// The last point is 20 m/s, shown as 72 km/h; the speeds checked below are in m/s, so the
		// trace's km/h values 36, 54 and 72 are divided by 3.6 on replay.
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
		// a point sent just before Stop is not replayed to the removed provider
		Thread.sleep(1100);
		shadowOf(getMainLooper()).idle();
		assertEquals(3, listener.fixes.size());
	}

	@Test
	public void realGpsDeliversFixesAgainAfterStopAndStart() {
		// Built directly with emulation off, so fixes come from the LocationManager that Host.fix
		// feeds.
		GPSThread thread = new GPSThread(RuntimeEnvironment.getApplication(), false);
		Host.Recorder listener = new Host.Recorder();
		thread.AddListener(listener);
		thread.Start();
		// Stop then Start must register for updates again, and the count of exactly one shows that
		// the listener is not called twice for one fix.
		thread.Stop();
		thread.Start();
		Host.fix("1,2,3,36");
		assertEquals(1, listener.fixes.size());
	}

	@Test
	public void stopAfterTheMockPermissionWasRefusedTouchesNoProvider() {
		// as a device without the mock permission: no test provider is added, so cleaning one up throws
		final LocationManager refusing = new LocationManager(RuntimeEnvironment.getApplication(),
				ReflectionHelpers.createNullProxy(ILocationManager.class)) {
			@Override
			public void addTestProvider(String name, boolean network, boolean satellite, boolean cell, boolean cost,
					boolean altitude, boolean speed, boolean bearing, int power, int accuracy) {
				throw new SecurityException("android.permission.ACCESS_MOCK_LOCATION");
			}

			@Override
			public void clearTestProviderEnabled(String name) {
				throw new IllegalArgumentException(name + " is not a test provider");
			}
		};
		// The wrapper returns the refusing LocationManager only for LOCATION_SERVICE, so Start
		// with emulation on meets the SecurityException.
		GPSThread thread = new GPSThread(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Object getSystemService(String name) {
				return LOCATION_SERVICE.equals(name) ? refusing : super.getSystemService(name);
			}
		}, true);
		thread.Start();
		// The test passes only if Stop throws nothing, and clearTestProviderEnabled would throw,
		// so Stop must not reach it after the refusal.
		thread.Stop();
	}
}
