package com.lanlazo.toddlermusicgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Does the device's part for the tests and the start: plays sounds, starts the app, lets time pass. */
public abstract class AppRun
{
	static final int SOUND_MS = 400;

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void device()
	{
		// A device plays every sound file; Robolectric's MediaPlayer needs to be told its length.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
			// Robolectric's own end of a looping sound schedules the next loop twice, so the events
			// double with every loop; this end rewinds a looping sound and lets it schedule once.
			info.events.clear();
			info.scheduleEventAtOffset(SOUND_MS, (player, shadow) -> {
				if (player.isLooping())
				{
					shadow.setCurrentPosition(0);
					shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
				}
				else
				{
					shadow.doStop();
					shadow.invokeCompletionListener();
				}
			});
			return info;
		});
		// Animation frames come with the passing time, not all at once when posted.
		ShadowChoreographer.setPaused(true);
		// A new process starts with the statics as the code declares them.
		MainActivity.homeVisible = true;
		MainActivity.backgroundSound = null;
	}

	/** Starts the app and lets its opening sequence play out. */
	MainActivity start()
	{
		return start(4500);
	}

	MainActivity start(long ms)
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(20);
		controller.windowFocusChanged(true);
		activity = controller.get();
		idle(ms);
		return activity;
	}

	/** Lets ms pass in small steps, so that what a task posts for later runs on time too. */
	static void idle(long ms)
	{
		for (long step; ms > 0; ms -= step)
		{
			step = Math.min(ms, 5);
			ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
		}
	}

	Fragment screen()
	{
		return activity.getFragmentManager().findFragmentById(R.id.gameLayout);
	}

	/** Taps game button i on the home screen and waits for the game to open. */
	<T extends Fragment> T open(int i)
	{
		((FragmentHome) screen()).gamesButtons[i].performClick();
		idle(1500);
		@SuppressWarnings("unchecked") T game = (T) screen();
		return game;
	}

	/** Lets time pass until the condition holds, for at most ms. */
	static void waitFor(BooleanSupplier condition, long ms)
	{
		for (; ms > 0 && !condition.getAsBoolean(); ms -= 5)
			idle(5);
		assertTrue(condition.getAsBoolean());
	}

	/** A finger's press on the view, or its release. */
	static void touch(View view, int action)
	{
		touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A finger's press, move or release at (x, y) on the view. */
	static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void tap(View view)
	{
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	/** A game's private player of key i. */
	static MediaPlayer media(Fragment game, int i)
	{
		try
		{
			Field media = game.getClass().getDeclaredField("media");
			media.setAccessible(true);
			return ((MediaPlayer[]) media.get(game))[i];
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The name of the sound resource that a player was made from. */
	String sound(MediaPlayer player)
	{
		return activity.getResources().getResourceEntryName(shadowOf(player).getSourceResId());
	}

	void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** The Home key, some seconds in another app, and a return to this one. */
	void homeAndReturn()
	{
		controller.pause().stop();
		idle(3000);
		controller.restart().resume();
		idle(100);
	}

	/** The name of the image resource that an ImageView shows, or null. */
	String image(ImageView view)
	{
		if (view.getDrawable() == null)
			return null;
		int id = shadowOf(view.getDrawable()).getCreatedFromResId();
		return id <= 0 ? null : activity.getResources().getResourceEntryName(id);
	}
}
