/*
 * Plays the mosaic, sound board and drawing games. Each mosaic key's id is its home slot plus one,
 * and a key is home when its tag equals its id. solve moves keys home by clicks, while melody and
 * keyIds turn the lit pictures and a song's notes into lists of key ids that can be compared. The
 * drawing tests send touch events to the page and read the strokes back from Robolectric's legacy
 * canvas shadow.
 */
package com.lanlazo.toddlermusicgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MosaicSoundBoardDrawingTest extends AppRun
{
	/** Taps keys that are away from home until all are home; checks each move. */
	private void solve(GameMosaic mosaic)
	{
		for (int slot = 0; slot < 8; slot++)
		{
			ImageView key = mosaic.keys[slot];
			// The key with id 3 belongs in keys[2], so id - 1 finds the slot it is displacing.
			if ((Integer) key.getTag() == key.getId())
				continue;
			ImageView displaced = mosaic.keys[key.getId() - 1];
			key.performClick();
			if (slot < 7)
			{
				assertSame(key, mosaic.keys[key.getId() - 1]);
				assertSame(displaced, mosaic.keys[slot]);
			}
			// -1 plus the loop's increment restarts the scan at slot 0 after each move, so the
			// loop ends only after a full pass finds every key home.
			slot = -1;
		}
	}

	/** Lets the melody play; returns the key ids shown pressed, in turn, and checks each picture. */
	private List<Integer> melody(GameMosaic mosaic, int ms)
	{
		List<Integer> pressed = new ArrayList<>();
		for (int t = 0; t < ms; t += 5)
		{
			for (ImageView key : mosaic.keys)
			{
				String image = image(key);
				// Each key must show its own picture or its pressed one; the message names the
				// image found.
				assertTrue(image, image.equals("mosaic_" + (key.getId() - 1)) || image.equals("mosaic_pressed_" + (key.getId() - 1)));
				// A key is added only if it differs from the last added, so a press lasting many 5
				// ms steps counts once, as do repeated notes on one key.
				if (image.startsWith("mosaic_pressed") && (pressed.isEmpty() || pressed.get(pressed.size() - 1) != key.getId()))
					pressed.add(key.getId());
			}
			idle(5);
		}
		return pressed;
	}

	private static List<Integer> keyIds(int[][] song)
	{
		List<Integer> ids = new ArrayList<>();
		for (int[] note : song)
			if (ids.isEmpty() || ids.get(ids.size() - 1) != note[0] + 1)
				ids.add(note[0] + 1);
		return ids;
	}

	@Test
	public void mosaicKeysGoHomeThenTheMelodyPlaysOnTheirOwnPicturesAndTheBoardReshuffles()
	{
		start();
		GameMosaic mosaic = open(3);
		for (ImageView key : mosaic.keys)
			assertEquals("mosaic_" + (key.getId() - 1), image(key));
		List<Integer> lefts = new ArrayList<>();
		for (ImageView key : mosaic.keys)
			lefts.add(key.getLeft());
		// No two keys share a left edge.
		assertEquals(8, new HashSet<>(lefts).size());

		solve(mosaic);
		ImageView first = mosaic.keys[0];
		first.performClick();
		assertSame(first, mosaic.keys[0]);
		int songLength = mosaic.songLength;
		// The melody is watched for 50 ms less than songLength, and 100 ms later the keys take
		// clicks again.
		assertEquals(keyIds(mosaic.songsList[0]), melody(mosaic, songLength - 50));
		idle(100);
		assertTrue(mosaic.keys[0].hasOnClickListeners());

		// The next solved board plays songsList[1].
		solve(mosaic);
		assertEquals(keyIds(mosaic.songsList[1]), melody(mosaic, mosaic.songLength));
	}

	@Test
	public void mosaicLeftWhileTheMelodyPlaysStopsItAndTheNextBoardPlaysAWholeOne()
	{
		start();
		GameMosaic mosaic = open(3);
		solve(mosaic);
		idle(1000);
		homeAndReturn();
		// Leaving 1000 ms into the melody stops it: on return keys show plain pictures and take
		// clicks, and the next board plays the whole current song.
		for (ImageView key : mosaic.keys)
		{
			assertEquals("mosaic_" + (key.getId() - 1), image(key));
			assertTrue(key.hasOnClickListeners());
		}
		int song = mosaic.currentSong;
		solve(mosaic);
		assertEquals(keyIds(mosaic.songsList[song]), melody(mosaic, mosaic.songLength - 50));

		idle(100);
		solve(mosaic);
		idle(1000);
		// Back during a melody must still end on home.
		back();
		idle(mosaic.songLength);
		assertTrue(screen() instanceof FragmentHome);
	}

	@Test
	public void mosaicKeyAtHomePlaysItsNote()
	{
		start();
		GameMosaic mosaic = open(3);
		ImageView key = mosaic.C1;
		// One click takes C1 to slot 0 unless it is there already.
		if (mosaic.keys[0] != key)
			key.performClick();
		assertSame(key, mosaic.keys[0]);
		key.performClick();
		assertEquals("mosaic_sound_0", sound(media(mosaic, 0)));
		assertTrue(media(mosaic, 0).isPlaying());
	}

	@Test
	public void soundBoardKeysPlayTheirOwnSoundsAndIgnoreTapsWhilePlaying()
	{
		start();
		GameSoundBoard board = open(4);
		Set<Integer> lefts = new HashSet<>(), tops = new HashSet<>();
		for (int i = 0; i < 8; i++)
		{
			ImageView key = board.keys[i];
			// Square keys at four lefts and two tops form a 4 by 2 grid; each key's picture and
			// sound share a name.
			assertEquals(key.getLayoutParams().width, key.getLayoutParams().height);
			lefts.add(key.getLeft());
			tops.add(key.getTop());
			assertEquals(image(key), sound(media(board, i)));
		}
		assertEquals(4, lefts.size());
		assertEquals(2, tops.size());

		board.keys[5].performClick();
		assertTrue(media(board, 5).isPlaying());
		assertFalse(media(board, 4).isPlaying());
		idle(200);
		// A second click 200 ms in does not restart the sound; once SOUND_MS more has passed it
		// has ended, and a click plays it again.
		board.keys[5].performClick();
		assertTrue(media(board, 5).getCurrentPosition() >= 200);
		idle(SOUND_MS);
		assertFalse(media(board, 5).isPlaying());
		board.keys[5].performClick();
		assertTrue(media(board, 5).isPlaying());
	}

	/** A finger stroke across the page; the screen draws a frame after each move, as a device does. */
	private static void stroke(GameDrawing drawing, Canvas screen)
	{
		GameDrawing.DrawingImg page = drawing.drawingImg;
		touch(page, MotionEvent.ACTION_DOWN, 50, 50);
		touch(page, MotionEvent.ACTION_MOVE, 150, 60);
		page.draw(screen);
		touch(page, MotionEvent.ACTION_MOVE, 250, 70);
		page.draw(screen);
		touch(page, MotionEvent.ACTION_UP, 250, 70);
		page.draw(screen);
	}

	@Test
	public void drawingStrokesStayPencilsPickColoursEraserClearsAndOutlinesToggle()
	{
		start();
		GameDrawing drawing = open(5);
		assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) drawing.topLayout.getBackground()).getColor());
		for (int i = 0; i < 10; i++)
			assertEquals("drawing_pencil_" + i + "_off", image(drawing.pencils[i]));
		drawing.pencils[3].performClick();
		drawing.pencils[6].performClick();
		assertEquals("drawing_pencil_6_on", image(drawing.pencils[6]));
		assertEquals("drawing_pencil_3_off", image(drawing.pencils[3]));
		// Only the last pencil tapped is on, and the page paint takes its colour.
		assertEquals(drawing.pencilColors[6], drawing.drawingImg.paint.getColor());

		Canvas screen = new Canvas(Bitmap.createBitmap(drawing.screenWidth, drawing.screenHeight, Bitmap.Config.ARGB_8888));
		stroke(drawing, screen);
		// The stroke's start (50, 50) must lie in a path drawn on the page canvas in pencil 6's
		// colour.
		assertTrue(inked(drawing, 6, 50, 50));

		drawing.eraserImage.performClick();
		ShadowLegacyCanvas page = Shadow.extract(drawing.drawingImg.pcanvas);
		// The eraser removes every drawn path but keeps the chosen colour.
		assertFalse(page.hasDrawnPath());
		assertEquals(drawing.pencilColors[6], drawing.drawingImg.paint.getColor());

		drawing.outlines[2].performClick();
		assertEquals("drawing_outline_2", image(drawing.outlineView));
		assertEquals("drawing_outline_2_on", image(drawing.outlines[2]));
		// A second tap on the same outline hides it with the transparent image.
		drawing.outlines[2].performClick();
		assertEquals("drawing_transparent", image(drawing.outlineView));
	}

	/** Whether ink of the pencil's colour on the page reaches (x, y). */
	private static boolean inked(GameDrawing drawing, int pencil, float x, float y)
	{
		ShadowLegacyCanvas page = Shadow.extract(drawing.drawingImg.pcanvas);
		// Checks every path drawn on the page canvas for a point exactly at (x, y) whose paint has
		// the pencil's colour.
		for (int i = 0; i < page.getPathPaintHistoryCount(); i++)
			for (ShadowPath.Point point : ((ShadowLegacyPath) Shadow.extract(page.getDrawnPath(i))).getPoints())
				if (point.getX() == x && point.getY() == y && page.getDrawnPathPaint(i).getColor() == drawing.pencilColors[pencil])
					return true;
		return false;
	}

	@Test
	public void drawingTapLeavesADotAndAStrokeReachesWhereTheFingerLifts()
	{
		start();
		GameDrawing drawing = open(5);
		drawing.pencils[2].performClick();
		GameDrawing.DrawingImg page = drawing.drawingImg;
		Canvas screen = new Canvas(Bitmap.createBitmap(drawing.screenWidth, drawing.screenHeight, Bitmap.Config.ARGB_8888));
		// A down and up at one point must leave a dot, and a stroke must be inked where the finger
		// lifts.
		touch(page, MotionEvent.ACTION_DOWN, 300, 100);
		touch(page, MotionEvent.ACTION_UP, 300, 100);
		page.draw(screen);
		assertTrue(inked(drawing, 2, 300, 100));

		touch(page, MotionEvent.ACTION_DOWN, 100, 300);
		touch(page, MotionEvent.ACTION_MOVE, 200, 200);
		page.draw(screen);
		touch(page, MotionEvent.ACTION_UP, 200, 200);
		page.draw(screen);
		assertTrue(inked(drawing, 2, 200, 200));
	}

	@Test
	public void drawingPencilsLightOnTheirFirstTapAndOutlinesShowAfterAReturn()
	{
		start();
		GameDrawing drawing = open(5);
		drawing.pencils[0].performClick();
		assertEquals("drawing_pencil_0_on", image(drawing.pencils[0]));
		assertEquals(drawing.pencilColors[0], drawing.drawingImg.paint.getColor());
		drawing.pencils[4].performClick();
		drawing.outlines[5].performClick();

		homeAndReturn();
		// Pencil 4, tapped before leaving, shows off on return; one tap lights it and sets its
		// colour, and one tap shows outline 5.
		assertEquals("drawing_pencil_4_off", image(drawing.pencils[4]));
		drawing.pencils[4].performClick();
		assertEquals("drawing_pencil_4_on", image(drawing.pencils[4]));
		assertEquals(drawing.pencilColors[4], drawing.drawingImg.paint.getColor());
		drawing.outlines[5].performClick();
		assertEquals("drawing_outline_5", image(drawing.outlineView));
		assertEquals("drawing_outline_5_on", image(drawing.outlines[5]));
	}
}
