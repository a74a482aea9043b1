package com.lanlazo.toddlermusicgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ImageView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/** Does the device's part for the tests and the start: plays sounds, starts the app, lets time pass. */
public abstract class AppRun
{
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void device()
	{
		// A device plays every sound file; Robolectric's MediaPlayer needs to be told its length.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// A new process starts with the statics as the code declares them.
		MainActivity.homeVisible = true;
		MainActivity.backgroundSound = null;
	}

	MainActivity start()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		idle(4500);
		return activity;
	}

	static void idle(long ms)
	{
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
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

	/** The name of the image resource that an ImageView shows, or null. */
	String image(ImageView view)
	{
		if (view.getDrawable() == null)
			return null;
		int id = shadowOf(view.getDrawable()).getCreatedFromResId();
		return id <= 0 ? null : activity.getResources().getResourceEntryName(id);
	}
}
