/*
 * Checks the app's launch under Robolectric. It verifies the home screen's six game buttons, the
 * background music, one icon per listed package and a session count kept in the activity's private
 * preferences. It also checks that the process-wide uncaught-exception handler logs under DevLog,
 * finishes the activity and kills the process.
 */
package com.lanlazo.toddlermusicgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppRun
{
	@Test
	public void startShowsHomeWithMusicAndAppIconsAndCountsSessions()
	{
		start();
		FragmentHome home = (FragmentHome) screen();
		for (int i = 0; i < 6; i++)
			assertEquals("home_gamebutton_" + i, image(home.gamesButtons[i]));
		assertTrue(MainActivity.backgroundSound.isPlaying());
		assertEquals(activity.packages.length, activity.houseAdsLinearLayout.getChildCount());
		assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("SESSIONS_COUNT", 0));

		// A destroyed activity followed by a fresh start must raise the stored count from 1 to 2.
		controller.pause().stop().destroy();
		start();
		assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("SESSIONS_COUNT", 0));
	}

	@Test
	public void uncaughtExceptionIsLoggedAndClosesTheApp()
	{
		start();
		assertFalse(activity.isFinishing());
		// Calls whatever handler the app set as the default; ShadowProcess records the kill so the
		// test can read it back with wasKilled.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertTrue(ShadowLog.getLogsForTag("DevLog").stream().anyMatch(log -> log.throwable instanceof IllegalStateException));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
