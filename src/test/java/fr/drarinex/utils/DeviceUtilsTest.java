/*
 * Tests DeviceUtils. The screen cap must be the screen size in dp turned to landscape, plus one on
 * each side. The device id must be the same on repeated calls, but without a telephony service it
 * must be an "error-" id that differs on each call.
 */
package fr.drarinex.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void screenCapIsTheLandscapeSizeInDpPlusOne() {
		// 360x640 dp in portrait becomes 640x360 in landscape, plus one each: 641x361.
		assertEquals(new Point(641, 361), DeviceUtils.getScreenCap(app));
	}

	@Test
	public void deviceIdIsStableOrAnErrorId() {
		String id = DeviceUtils.getDeviceUnid(app);
		assertFalse(id, id.startsWith("error-"));
		assertEquals(id, DeviceUtils.getDeviceUnid(app));

		shadowOf(app).removeSystemService(Context.TELEPHONY_SERVICE);
		String error = DeviceUtils.getDeviceUnid(app);
		assertTrue(error, error.startsWith("error-"));
		assertNotEquals(error, DeviceUtils.getDeviceUnid(app));
	}
}
