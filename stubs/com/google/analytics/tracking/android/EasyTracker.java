/*
 * Stand-in for the Google Analytics v3 EasyTracker, which no package registry serves: the app's one
 * Tracker, which also records each activity's screen start and stop. See Tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker
{
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context)
	{
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity)
	{
		send(MapBuilder.createAppView().set("&cd", activity.getClass().getName()).set("&sc", "start").build());
	}

	public void activityStop(Activity activity)
	{
		send(MapBuilder.createAppView().set("&cd", activity.getClass().getName()).set("&sc", "end").build());
	}
}
