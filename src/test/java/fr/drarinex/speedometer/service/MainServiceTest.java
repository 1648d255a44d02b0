/*
 * Robolectric tests of MainService: before each test the start activity runs, Host creates and
 * starts the service and fetches its floating window, and after each test the service is
 * destroyed. They check the foreground notification, where the window is placed and what it shows,
 * the unit chosen on the settings screen, how touches count as a drag or a tap and the learning
 * flags each stores, outside GPS listeners with hiding, and cleanup on destroy.
 */
package fr.drarinex.speedometer.service;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import fr.drarinex.speedometer.App;
import fr.drarinex.speedometer.ConfigActivity;
import fr.drarinex.speedometer.Host;
import fr.drarinex.speedometer.R;
import fr.drarinex.speedometer.StartActivity;

// A portrait screen of 400x960 px: the service scales the 800x480 frame to 960x400.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h960dp-mdpi")
public class MainServiceTest {
	ActivityController<StartActivity> start;
	ServiceController<MainService> controller;
	MainService service;
	View hud;

	@Before
	public void launch() throws Exception {
		start = Robolectric.buildActivity(StartActivity.class).setup();
		controller = Host.service();
		service = Host.start(controller);
		hud = Host.hud();
	}

	@After
	public void stop() {
		controller.destroy();
	}

	int visibility(int id) {
		return hud.findViewById(id).getVisibility();
	}

	String nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	void touch(int action, float x, float y) {
		// Both the down time and the event time are 0, so only the real wait between calls, not
		// the event times, can tell a held drag from a quick move.
		hud.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	WindowManager.LayoutParams position() {
		return (WindowManager.LayoutParams) hud.getLayoutParams();
	}

	@Test
	public void launchRunsTheServiceInTheForeground() {
		// The start activity is expected to be finishing once the service has been launched.
		assertTrue(start.get().isFinishing());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.drawable.speed_notification, notification.icon);
		assertEquals(service.getString(R.string.service_starting), notification.tickerText);
		assertEquals("Speedometer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(service.getString(R.string.service_open), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open the settings screen.
		assertEquals(ConfigActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void windowWaitsForGpsThenShowsEachFix() {
		assertEquals(ConfigActivity.class.getName(), nextActivity());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, position().type);
		// With empty preferences the window sits at 100,50 in the 800x480 frame, scaled with
		// integer division: x = 100*960/800 = 120, y = 50*400/480 = 41.
		assertEquals(100 * 960 / 800, position().x);
		assertEquals(50 * 400 / 480, position().y);
		// Before any fix the speed reads "?" and both the GPS wait indicator and the move tip are
		// visible.
		assertEquals("? km/h", Host.shown());
		assertEquals(View.VISIBLE, visibility(R.id.ui_p_gps));
		assertEquals(View.VISIBLE, visibility(R.id.ui_hud_tip));

		// 36 km/h arrives as 10 m/s, is shown back as 36 km/h, and hides the wait indicator.
		Host.fix("0,0,0,36");
		assertEquals("36 km/h", Host.shown());
		assertEquals(View.GONE, visibility(R.id.ui_p_gps));
	}

	@Test
	public void settingsScreenSetsTheUnitOfTheNextFix() {
		ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertTrue(((RadioButton) settings.findViewById(R.id.ui_unit_kph)).isChecked());
		// The click fires the group's listener, which saves MPH; the next fix of 36 km/h, about
		// 22.37 mph, is then shown as 22.
		settings.findViewById(R.id.ui_unit_mph).performClick();
		Host.fix("0,0,0,36");
		assertEquals("22 mph", Host.shown());

		// A new settings screen reads the saved unit back, which shows that the choice was stored.
		settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertTrue(((RadioButton) settings.findViewById(R.id.ui_unit_mph)).isChecked());
	}

	@Test
	public void heldDragMovesTheWindowAndSavesItsPlace() throws Exception {
		// Clears the activity starts left over from launch, so that the final null check sees only
		// what this drag started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		int left = position().x, top = position().y;
		touch(ACTION_DOWN, 300, 100);
		// The 350 ms wait between down and move makes this a held drag; the next test sends the
		// same events with no wait and gets a tap.
		Thread.sleep(350);
		touch(ACTION_MOVE, 400, 150);
		// The window follows the finger's offset: (400-300, 150-100) = (+100, +50) px.
		assertEquals(left + 100, position().x);
		assertEquals(top + 50, position().y);
		touch(ACTION_UP, 400, 150);

		// On release the place is stored back in 800x480 frame units with integer division: from
		// 120,41 the window reaches 220,91, stored as 220*800/960 = 183 and 91*480/400 = 109.
		assertEquals((left + 100) * 800 / 960, App.preferences.getPreferenceInt("startx", 0));
		assertEquals((top + 50) * 480 / 400, App.preferences.getPreferenceInt("starty", 0));
		// A held drag also marks moving as learned, hides the tip and opens no activity.
		assertTrue(App.preferences.getPreferenceBool("movinglearned", false));
		assertEquals(View.GONE, visibility(R.id.ui_hud_tip));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void quickMoveIsATapThatOpensSettingsAndSetsTheLearnFlag() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		touch(ACTION_DOWN, 300, 100);
		touch(ACTION_MOVE, 400, 150);
		touch(ACTION_UP, 400, 150);
		// With no wait the same events count as a tap: settings open, the tip stays and
		// "movinglearned" stays false.
		assertEquals(ConfigActivity.class.getName(), nextActivity());
		assertEquals(View.VISIBLE, visibility(R.id.ui_hud_tip));
		assertFalse(App.preferences.getPreferenceBool("movinglearned", false));
		// The asserts fit "haslearn" as two combined flags: 2 set by a tap on the window and 1 set
		// by the button. From 2, the button gives 3 and a window tap keeps 3; from 0, the button
		// gives 1 and the tap then gives 3.
		assertEquals(2, App.preferences.getPreferenceInt("haslearn", 0));
		service.userHasClickedHUDButton();
		assertEquals(3, App.preferences.getPreferenceInt("haslearn", 0));
		service.userHasClickedHUD();
		assertEquals(3, App.preferences.getPreferenceInt("haslearn", 0));

		App.preferences.savePreferenceInt("haslearn", 0);
		service.userHasClickedHUDButton();
		assertEquals(1, App.preferences.getPreferenceInt("haslearn", 0));
		service.userHasClickedHUD();
		assertEquals(3, App.preferences.getPreferenceInt("haslearn", 0));
	}

	@Test
	public void otherCodeGetsFixesAndHidesTheWindow() {
		// The running service is published as MainService.Current.
		assertSame(service, MainService.Current);
		Host.Recorder listener = new Host.Recorder();
		service.addGPSListener(listener);
		Host.fix("1,2,3,36");
		Host.fix("1,2,3,72");
		assertEquals(2, listener.fixes.size());
		// Both fixes reach the listener, but GotFirstLocation is called only once.
		assertEquals(1, listener.firsts);
		// getLastLocation returns the last Location handed to listeners, while getLocation holds
		// its values as a GPSLocation with speed in m/s: 72 km/h / 3.6 = 20.
		assertSame(listener.fixes.get(1), service.getLastLocation());
		assertEquals(20f, service.getLocation().speed, 0f);
		assertEquals(1.0, service.getLocation().latitude, 0.0);

		service.removeGPSListener(listener);
		// A removed listener gets no further fixes.
		Host.fix("1,2,3,36");
		assertEquals(2, listener.fixes.size());

		// HUD_hide and HUD_show switch the window view between INVISIBLE and VISIBLE.
		service.HUD_hide();
		assertEquals(View.INVISIBLE, hud.getVisibility());
		service.HUD_show();
		assertEquals(View.VISIBLE, hud.getVisibility());
	}

	@Test
	public void stopRemovesTheWindowAndEndsTheGps() {
		// Destroying the service must remove the window, leave foreground mode and end GPS
		// updates, so a later fix sets no last location.
		controller.destroy();
		assertNull(Host.hud());
		assertTrue(shadowOf(service).isForegroundStopped());
		Host.fix("0,0,0,36");
		assertNull(service.getLastLocation());
	}
}
