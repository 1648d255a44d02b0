/*
 * Checks that CompositeIGPSListener passes SetLocation and GotFirstLocation on to every registered
 * listener with the same Location object, and that an unregistered listener gets no further calls.
 */
package fr.drarinex.speedometer.service.interfaces;

import static org.junit.Assert.*;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.drarinex.speedometer.Host;

@RunWith(RobolectricTestRunner.class)
public class CompositeIGPSListenerTest {
	@Test
	public void handsBothCallsToEveryRegisteredListener() {
		CompositeIGPSListener composite = new CompositeIGPSListener();
		Host.Recorder first = new Host.Recorder(), second = new Host.Recorder();
		composite.RegisterListener(first);
		composite.RegisterListener(second);
		Location location = new Location("gps");
		composite.SetLocation(location);
		composite.GotFirstLocation();
		assertEquals(1, first.firsts);
		assertEquals(1, second.firsts);
		assertSame(location, first.fixes.get(0));
		assertSame(location, second.fixes.get(0));

		// After the first listener is unregistered, only the second gets the next fix, so the
		// counts are 1 and 2.
		composite.UnRegisterListener(first);
		composite.SetLocation(location);
		assertEquals(1, first.fixes.size());
		assertEquals(2, second.fixes.size());
	}
}
