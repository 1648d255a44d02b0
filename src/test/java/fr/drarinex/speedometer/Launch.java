package fr.drarinex.speedometer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;

import fr.drarinex.speedometer.service.MainService;

/**
 * The start: `mvn -B test -Dtest=Launch [-Dfixes=FILE]`. Android's part in Robolectric: a tap on
 * the icon, the service and the settings screen that the app asks for, then one GPS fix a second
 * from FILE (the bundled trace when none is given), printing what the floating window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		ServiceController<MainService> service = Host.service();
		Host.start(service);
		Robolectric.buildActivity(ConfigActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		System.out.println(Host.shown());

		String fixes = System.getProperty("fixes");
		try (BufferedReader br = new BufferedReader(fixes == null ? new InputStreamReader(
				RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.trace)) : new FileReader(fixes))) {
			for (String line; (line = br.readLine()) != null; ) {
				if (line.trim().isEmpty())
					continue;
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
				Host.fix(line);
				System.out.println(Host.shown());
			}
		}
		service.destroy();
	}
}
