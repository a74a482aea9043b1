/*
 * Plays the memory, colour piano and music bubbles games through their fragments' fields and
 * AppRun's stepped clock. Each game is checked for an analytics screen view and then played. Some
 * tests leave mid-play, with homeAndReturn or Back, to check what the game deals or plays
 * afterwards.
 */
package com.lanlazo.toddlermusicgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.animation.Animator;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MemoryPianoBubblesTest extends AppRun
{
	/**
	 * True when a line logged under the Analytics tag is an appview hit whose cd parameter holds
	 * the game's name.
	 */
	private static boolean sentScreenView(String game)
	{
		return ShadowLog.getLogsForTag("Analytics").stream()
				.anyMatch(log -> log.msg.contains("&t=appview") && log.msg.contains("&cd=" + game));
	}

	/** The other card with the same picture. */
	private static ImageView twin(GameMemory memory, ImageView card)
	{
		// Cards pair when their tags are equal; the card itself is skipped by identity.
		for (ImageView other : memory.imageViews)
			if (other != card && other.getTag().equals(card.getTag()))
				return other;
		throw new AssertionError("no twin");
	}

	@Test
	public void memoryTurnsCardsMatchesPairsTurnsBackMismatchesAndDealsAgain()
	{
		start();
		GameMemory memory = open(0);
		assertTrue(sentScreenView("GameMemory"));
		Set<Integer> columns = new HashSet<>(), rows = new HashSet<>();
		for (ImageView card : memory.imageViews)
		{
			assertEquals("memory_reverse", image(card));
			// Four distinct left margins and three distinct top margins give a 4 by 3 grid, the
			// six pairs matched below.
			columns.add(((android.widget.RelativeLayout.LayoutParams) card.getLayoutParams()).leftMargin);
			rows.add(((android.widget.RelativeLayout.LayoutParams) card.getLayoutParams()).topMargin);
		}
		assertEquals(4, columns.size());
		assertEquals(3, rows.size());

		// Only one card is first's twin, so card 2 is a safe choice when card 1 is it.
		ImageView first = memory.imageViews[0], other = memory.imageViews[1];
		if (other == twin(memory, first))
			other = memory.imageViews[2];
		first.performClick();
		// The picture index is the tag halved, so tags 6 and 7 both map to memory_sound_3 and
		// memory_picture_3.
		assertEquals("memory_sound_" + (Integer) first.getTag() / 2, sound(memory.pictureSound));
		idle(700);
		assertEquals("memory_picture_" + (Integer) first.getTag() / 2, image(first));
		first.performClick();
		idle(1000);
		assertEquals("memory_picture_" + (Integer) first.getTag() / 2, image(first));
		// With two mismatched cards up, first's twin is refused: it stays face down, the false
		// sound plays and both cards turn back.
		other.performClick();
		idle(700);
		twin(memory, first).performClick();
		idle(300);
		assertEquals("memory_reverse", image(twin(memory, first)));
		assertTrue(memory.falseSound.isPlaying());
		idle(700);
		assertEquals("memory_reverse", image(first));
		assertEquals("memory_reverse", image(other));

		int firstId = first.getId();
		matchPairs(memory, 6);
		assertTrue(memory.finalizeSound.isPlaying());
		for (ImageView card : memory.imageViews)
			assertEquals("memory_reverse", image(card));
		// The last pair deals a new board: every card shows its back and first gets a different
		// id.
		assertTrue(first.getId() != firstId);
	}

	/** Turns up the first card still on the board, then the card shown second. */
	private static ImageView turnUp(GameMemory memory, boolean twin)
	{
		// Matched cards lose their drawable, so a card with one is still on the board.
		for (ImageView card : memory.imageViews)
			if (card.getDrawable() != null)
			{
				card.performClick();
				idle(700);
				if (twin)
					twin(memory, card).performClick();
				return card;
			}
		throw new AssertionError("no card left");
	}

	/** Matches pairs one by one; the board stays until the last of the six. */
	private static void matchPairs(GameMemory memory, int pairs)
	{
		for (int pair = 0; pair < pairs; pair++)
		{
			ImageView card = turnUp(memory, true);
			idle(1000);
			assertTrue(memory.correctSound.isPlaying());
			if (pair < pairs - 1)
				assertNull(card.getDrawable());
		}
	}

	@Test
	public void memoryLeftMidRoundDealsACleanRoundOnReturnAndBackWhileAPairResolvesIsSafe()
	{
		start();
		GameMemory memory = open(0);
		matchPairs(memory, 1);
		// One pair matched and one card up, then the app leaves; on return every card, the matched
		// pair included, is face down and six pairs can be matched again.
		turnUp(memory, false);
		homeAndReturn();
		for (ImageView card : memory.imageViews)
			assertEquals("memory_reverse", image(card));
		matchPairs(memory, 6);
		assertTrue(memory.finalizeSound.isPlaying());

		// Back while a matched pair is still resolving must still land on home.
		turnUp(memory, true);
		idle(300);
		back();
		idle(1000);
		assertTrue(screen() instanceof FragmentHome);
	}

	@Test
	public void colorPianoPlaysTheSongThenTeachesItKeyByKey()
	{
		start();
		GameColorPiano piano = open(1);
		assertTrue(sentScreenView("GameColorPiano"));
		int[][] song = piano.songsList[0];
		// Keys run 0 to 7, so otherKey wraps round: key 7 gives 0.
		int firstKey = song[0][0], otherKey = (firstKey + 1) % 8;
		waitFor(() -> ("colorpiano_pressed_" + firstKey).equals(image(piano.keys[firstKey])), 2000);
		assertEquals("colorpiano_sound_" + firstKey, sound(media(piano, firstKey)));
		touch(piano.keys[otherKey], MotionEvent.ACTION_DOWN);
		assertEquals("colorpiano_" + otherKey, image(piano.keys[otherKey]));

		// The topress picture marks learn mode: a wrong key lights and plays, but the cue stays on
		// the key to press.
		waitFor(() -> ("colorpiano_topress_" + firstKey).equals(image(piano.keys[firstKey])), 8000);
		touch(piano.keys[otherKey], MotionEvent.ACTION_DOWN);
		assertEquals("colorpiano_pressed_" + otherKey, image(piano.keys[otherKey]));
		assertTrue(media(piano, otherKey).isPlaying());
		touch(piano.keys[otherKey], MotionEvent.ACTION_UP);
		assertEquals("colorpiano_topress_" + firstKey, image(piano.keys[firstKey]));

		for (int n = 0; n < song.length; n++)
		{
			// A wrong tap before the last note keeps learn mode; the right last note clears every
			// key, and 1500 ms later the next song's demo starts on its first key.
			if (n == song.length - 1)
			{
				tap(piano.keys[otherKey]);
				idle(200);
				assertTrue(piano.learnMode);
			}
			assertEquals("colorpiano_topress_" + song[n][0], image(piano.keys[song[n][0]]));
			tap(piano.keys[song[n][0]]);
		}
		idle(200);
		for (int k = 0; k < 8; k++)
			assertEquals("colorpiano_" + k, image(piano.keys[k]));
		int nextKey = piano.songsList[1][0][0];
		idle(1500);
		assertEquals("colorpiano_" + nextKey, image(piano.keys[nextKey]));
		waitFor(() -> ("colorpiano_pressed_" + nextKey).equals(image(piano.keys[nextKey])), 1000);
	}

	/** Lets the piano play; returns the keys that it presses, in turn. */
	private List<Integer> demo(GameColorPiano piano, int ms)
	{
		List<Integer> pressed = new ArrayList<>();
		// down keeps each key's state from the last 5 ms step, so a key counts once per press
		// however long it stays lit.
		boolean[] down = new boolean[8];
		for (int t = 0; t < ms; t += 5)
		{
			for (int k = 0; k < 8; k++)
			{
				boolean now = ("colorpiano_pressed_" + k).equals(image(piano.keys[k]));
				if (now && !down[k])
					pressed.add(k);
				down[k] = now;
			}
			idle(5);
		}
		return pressed;
	}

	@Test
	public void colorPianoLeftDuringTheDemoPlaysItWholeOnReturn()
	{
		start();
		GameColorPiano piano = open(1);
		// Leaving 800 ms into the demo must not cut it: on return the whole first song is played
		// in order, ending on the first key's cue.
		idle(800);
		homeAndReturn();
		List<Integer> song = new ArrayList<>();
		for (int[] note : piano.songsList[0])
			song.add(note[0]);
		assertEquals(song, demo(piano, 5200));
		int firstKey = song.get(0);
		assertEquals("colorpiano_topress_" + firstKey, image(piano.keys[firstKey]));
	}

	@Test
	public void musicBubbleTappedBeforeItPopsInIgnoresTheTap()
	{
		start();
		((FragmentHome) screen()).gamesButtons[2].performClick();
		// Bubble 6 is tapped as soon as it exists, before its pop-in ends; it must keep its own
		// picture rather than turn into the popped one.
		waitFor(() -> screen() instanceof GameMusicBubbles && ((GameMusicBubbles) screen()).bubbles[6] != null, 1500);
		GameMusicBubbles game = (GameMusicBubbles) screen();
		tap(game.bubbles[6]);
		idle(2500);
		assertEquals("musicbubbles_bubble_6", image(game.bubbles[6]));
	}

	@Test
	public void musicBubblesLeftMidPlayPopInOnceEachOnTheReturn()
	{
		start();
		GameMusicBubbles game = open(2);
		// Bubble 0 falls, the next ones pop in, the last ones wait for showBubbles.
		waitFor(() -> !game.bubbles[0].block, 1500);
		tap(game.bubbles[0]);
		homeAndReturn();
		idle(4000);
		// One chain per bubble: seven falls, none cut short by a pop-in from before the stop.
		assertEquals(7, AnimationHandler.getAnimationCount());
	}

	@Test
	public void musicBubblesFallAndATappedBubbleSingsAndComesBack()
	{
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start();
		GameMusicBubbles game = open(2);
		assertTrue(sentScreenView("GameMusicBubbles"));
		GameMusicBubbles.Bubble bubble = game.bubbles[0];
		idle(300);
		Animator popIn = bubble.move;
		tap(bubble);
		assertSame(popIn, bubble.move);
		idle(3500);
		Set<Long> durations = new HashSet<>();
		for (int i = 0; i < 7; i++)
		{
			assertEquals("musicbubbles_bubble_" + i, image(game.bubbles[i]));
			// Bubble i sits side * i from the left, so with side 100 bubble 3 is at x 300.
			assertEquals(game.side * i, game.bubbles[i].getX(), 0.5f);
			durations.add(game.bubbles[i].move.getChildAnimations().get(3).getDuration());
		}
		// Child animation 3 of each bubble's move set must have a different duration for each of
		// the seven bubbles.
		assertEquals(7, durations.size());
		float y = bubble.getY();
		idle(1000);
		assertTrue(bubble.getY() > y);
		assertTrue(bubble.getScaleX() < 1.0f);

		// A tap on a falling bubble plays its sound, shows the trans picture and starts a new
		// move, which a second tap 100 ms later leaves in place.
		tap(bubble);
		assertTrue(bubble.sound.isPlaying());
		assertEquals("musicbubbles_trans", image(bubble));
		Animator away = bubble.move;
		idle(100);
		tap(bubble);
		assertSame(away, bubble.move);
		idle(1300);
		// About 1400 ms on the bubble is below 80% of the screen height; 300 ms later it is back
		// in the top half with its picture and silent.
		assertTrue(bubble.getY() > game.screenHeight * 0.8f);
		idle(300);
		assertEquals("musicbubbles_bubble_0", image(bubble));
		assertTrue(bubble.getY() < game.screenHeight / 2);
		assertFalse(bubble.sound.isPlaying());

		// Leaving releases every player that the pop-ins made.
		back();
		for (MediaPlayer player : players)
			if (sound(player).startsWith("musicbubbles_sound_"))
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
