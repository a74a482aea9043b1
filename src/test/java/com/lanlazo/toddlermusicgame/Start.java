/*
 * Prints the home screen after start: the fragment's class name, then every ImageView in the game
 * layout and the icon strip with its image name, position and size.
 */
package com.lanlazo.toddlermusicgame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on Robolectric's landscape phone and prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppRun
{
	@Test
	public void homeScreen()
	{
		start();
		System.out.println("Screen: " + screen().getClass().getSimpleName());
		print((ViewGroup) activity.findViewById(R.id.gameLayout));
		System.out.println("App icons:");
		print(activity.houseAdsLinearLayout);
	}

	private void print(ViewGroup group)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View v = group.getChildAt(i);
			// Groups are walked depth first; other views are skipped.
			if (v instanceof ImageView)
				System.out.printf("  %-24s at (%.0f, %.0f) size %dx%d%n", image((ImageView) v), v.getX(), v.getY(), v.getWidth(), v.getHeight());
			else if (v instanceof ViewGroup)
				print((ViewGroup) v);
		}
	}
}
