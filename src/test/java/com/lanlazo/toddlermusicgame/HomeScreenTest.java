/*
 * Drives the home screen. It checks that each game button opens its own fragment and Back returns
 * home, that taps before the opening animation ends are ignored, the logo's sound and bounce, the
 * banner's store search, and the Back sequence that leaves through the video screen.
 */
package com.lanlazo.toddlermusicgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppRun
{
	@Test
	public void eachGameButtonOpensItsGameAndBackReturnsHome()
	{
		// Index i must match gamesButtons[i], so this order follows the buttons.
		Class<?>[] games = {GameMemory.class, GameColorPiano.class, GameMusicBubbles.class,
				GameMosaic.class, GameSoundBoard.class, GameDrawing.class};
		start();
		for (int i = 0; i < games.length; i++)
		{
			assertSame(games[i], open(i).getClass());
			back();
			assertSame(FragmentHome.class, screen().getClass());
			// Home replays its opening after Back, so this waits as long as start() does before
			// the next button.
			idle(4500);
		}
	}

	@Test
	public void tapBeforeTheButtonsLandDoesNothing()
	{
		// At 2000 ms the buttons are still landing and the click must leave home on screen; the
		// same button 1000 ms later opens the mosaic.
		start(2000);
		((FragmentHome) screen()).gamesButtons[3].performClick();
		idle(1500);
		assertSame(FragmentHome.class, screen().getClass());
		idle(1000);
		assertSame(GameMosaic.class, open(3).getClass());
	}

	@Test
	public void logoPlaysItsSoundAndIgnoresTapsWhileBouncing()
	{
		start();
		FragmentHome home = (FragmentHome) screen();
		home.imageLogo.performClick();
		assertTrue(home.soundLanlazo.isPlaying());
		// At 250 ms the bounce has shrunk the logo; a tap at 500 ms, with the sound over but the
		// bounce not, starts nothing; by 1100 ms the scale is 1 and taps work again.
		idle(250);
		assertTrue(home.imageLogo.getScaleX() < 1.0f);
		idle(250);
		assertFalse(home.soundLanlazo.isPlaying());
		home.imageLogo.performClick();
		assertFalse(home.soundLanlazo.isPlaying());
		idle(600);
		assertEquals(1.0f, home.imageLogo.getScaleX(), 0.001f);
		home.imageLogo.performClick();
		assertTrue(home.soundLanlazo.isPlaying());
	}

	@Test
	public void bannerOpensTheStoreSearch()
	{
		start();
		FragmentHome home = (FragmentHome) screen();
		// With no store app the tap opens nothing, and the game buttons take taps again.
		shadowOf(activity.getApplication()).checkActivities(true);
		home.imageFeatured.performClick();
		assertFalse(home.touchBlock);
		// With the check off, the started intent is recorded whatever is installed.
		shadowOf(activity.getApplication()).checkActivities(false);
		home.imageFeatured.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Example%20Studio", intent.getDataString());
	}

	@Test
	public void backOnHomeOpensVideosThenClosesTheAppAfterTheWait()
	{
		start();
		back();
		assertSame(FragmentYoutube.class, screen().getClass());
		// back() waits 100 ms, so the second Back comes 2100 ms after the first and keeps the
		// videos, while the third at 2800 ms closes the app without starting anything else.
		idle(2000);
		back();
		assertFalse(activity.isFinishing());
		assertSame(FragmentYoutube.class, screen().getClass());
		idle(600);
		back();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
