/*
 * Checks the video screen reached by Back from home and the icon strip. Tiles open their playlist
 * in the YouTube package when installed and in any http viewer otherwise. Icons launch an
 * installed app or open its store listing. install registers a fake activity and its intent filter
 * with Robolectric's package manager.
 */
package com.lanlazo.toddlermusicgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VideoAndAppIconsTest extends AppRun
{
	/** Installs an app with one activity that handles the filter. */
	private void install(String packageName, IntentFilter filter)
	{
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private static IntentFilter webFilter()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		return filter;
	}

	@Test
	public void videoTilesOpenTheirOwnPlaylistInYouTubeOrElseAnyPlayer()
	{
		start();
		// With checkActivities on, an intent no installed activity handles is not started, so the
		// browser is what lets a tile open.
		shadowOf(activity.getApplication()).checkActivities(true);
		install("org.example.browser", webFilter());
		back();
		FragmentYoutube videos = (FragmentYoutube) screen();
		Set<Integer> tags = new HashSet<>();
		Set<Float> columns = new HashSet<>(), rows = new HashSet<>();
		for (ImageView tile : videos.elements)
		{
			tags.add((Integer) tile.getTag());
			assertEquals("playlist_" + tile.getTag(), image(tile));
			columns.add(tile.getX());
			rows.add(tile.getY());
		}
		// 35 tags on a 7 by 5 grid, each tile showing playlist_ with its tag.
		assertEquals(35, tags.size());
		assertEquals(7, columns.size());
		assertEquals(5, rows.size());

		// No YouTube app: the playlist opens in any player of the URL.
		videos.elements[3].performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNull(intent.getPackage());
		// The URL comes from yt_urls by the tile's tag, not its position.
		assertEquals(videos.yt_urls[(Integer) videos.elements[3].getTag()], intent.getDataString());
		videos.elements[4].performClick();
		// A second tile right after the first starts nothing; after a pause and resume taps work
		// again.
		assertNull(shadowOf(activity).getNextStartedActivity());

		controller.pause().resume();
		install("com.google.android.youtube", webFilter());
		videos.elements[4].performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.youtube", intent.getPackage());
		assertEquals(videos.yt_urls[(Integer) videos.elements[4].getTag()], intent.getDataString());
	}

	@Test
	public void appIconsLaunchAnInstalledAppOrOpenItsStoreListing()
	{
		start();
		// The launch logs a sessionsCounter event with label 0.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
				.anyMatch(log -> log.msg.contains("&ec=sessionsCounter") && log.msg.contains("&el=0")));
		LinearLayout strip = activity.houseAdsLinearLayout;
		for (int i = 0; i < strip.getChildCount(); i++)
		{
			assertEquals("icon_" + activity.packages[i], image((ImageView) strip.getChildAt(i)));
			// Each icon is named icon_ plus its entry and is as tall as adsLayout.
			assertEquals(activity.adsLayout.getHeight(), strip.getChildAt(i).getHeight());
		}
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		install("com.lanlazo.carquiz", launcher);
		// Strip children follow the order of packages, so indexOf finds an icon's view.
		View carQuiz = strip.getChildAt(Arrays.asList(activity.packages).indexOf("carquiz"));

		View pirateShip = strip.getChildAt(Arrays.asList(activity.packages).indexOf("pirateship"));

		// With no store app the tap opens nothing, and the icons take taps again.
		shadowOf(activity.getApplication()).checkActivities(true);
		pirateShip.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity.getApplication()).checkActivities(false);
		pirateShip.performClick();
		assertEquals("market://details?id=com.lanlazo.pirateship", shadowOf(activity).getNextStartedActivity().getDataString());
		carQuiz.performClick();
		// The installed app's icon, tapped straight after the store tap, starts nothing; after a
		// pause and resume it launches that app and finishes this activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		controller.pause().resume();
		carQuiz.performClick();
		assertEquals("com.lanlazo.carquiz", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(activity.isFinishing());
	}
}
