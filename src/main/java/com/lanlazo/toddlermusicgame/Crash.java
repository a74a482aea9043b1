package com.lanlazo.toddlermusicgame;

import android.app.Activity;
import android.util.Log;

/**
 * Last stop for uncaught exceptions: logs the exception with its stack trace, finishes the activity
 * and ends the process, so a child is never left in front of a frozen screen.
 */
public class Crash implements Thread.UncaughtExceptionHandler
{
	private static final String LOG_TAG = "DevLog";
	private final Activity activity;

	public Crash(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e(LOG_TAG, "Uncaught exception in thread " + thread.getName(), ex);
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
