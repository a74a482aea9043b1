/*
 * Stand-in for the Google Analytics v3 Tracker, which no package registry serves. Hits are not sent
 * anywhere: each one is written to the Android log under the tag "Analytics".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker
{
	private final Map<String, String> fields = new HashMap<String, String>();

	/** Keeps a field that goes with every later hit. */
	public void set(String key, String value)
	{
		fields.put(key, value);
	}

	/** Makes a hit from the kept fields and the given ones and logs it. */
	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.i("Analytics", hit.toString());
	}
}
