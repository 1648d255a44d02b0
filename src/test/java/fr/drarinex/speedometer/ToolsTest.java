/*
 * Checks Tools.isForeground against a faked list of running processes: the asserts expect true
 * only when a process named exactly as the app package has foreground importance.
 */
package fr.drarinex.speedometer;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Puts a foreground process of another app in front of one process with the given name and
	 * importance, so the checks fail if any foreground process counted as the app.
	 */
	void processes(String name, int importance) {
		RunningAppProcessInfo other = new RunningAppProcessInfo("other.app", 1, null);
		other.importance = IMPORTANCE_FOREGROUND;
		RunningAppProcessInfo process = new RunningAppProcessInfo(name, 2, null);
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other, process));
	}

	@Test
	public void foregroundOnlyWhenTheAppProcessIsInFront() {
		processes("fr.drarinex.speedometer", IMPORTANCE_FOREGROUND);
		assertTrue(Tools.isForeground(app));
		processes("fr.drarinex.speedometer", IMPORTANCE_VISIBLE);
		assertFalse(Tools.isForeground(app));
		// A process whose name merely starts with the package name, such as a ':remote' one, is
		// not counted.
		processes("fr.drarinex.speedometer:remote", IMPORTANCE_FOREGROUND);
		assertFalse(Tools.isForeground(app));
	}
}
