/*
 * Runs a tile puzzle in which eight keys, each with its own image slice and note, are shuffled
 * into a row and must be tapped back into order. Each key's view id is its correct 1-based slot
 * and its tag is its current slot, so a key is in place when tag equals id; keys holds the views
 * in on-screen order, and positioning lays them out from that array. Tapping a misplaced key swaps
 * it into its own slot, while tapping a placed key plays its note. Once all eight match, the
 * current song is played by lighting keys in turn, and after songLength milliseconds setup
 * reshuffles the board.
 */
package com.lanlazo.toddlermusicgame;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Random;

public class GameMosaic extends Fragment {

	private final static String LOG_TAG = "DevLog"; 
	boolean resInitialized = false;
	boolean firstRun = true;
	
	int level = 0;
	/**
	 * Runs the melody steps and the post-song setup on the main thread; freeResources clears
	 * everything still queued on it.
	 */
	final Handler handler = new Handler();
	/**
	 * One player per note, indexed 0 to 7 by sound number, not by on-screen slot.
	 */
	private MediaPlayer[] media = new MediaPlayer[8];
	int finalSongId = 0;
	int songLength = 0;
	
	private Tracker tracker;
	
	ImageView C1;
	ImageView D;
	ImageView E;
	ImageView F;
	ImageView G;
	ImageView A;
	ImageView B;
	ImageView C2;
	/**
	 * Views in left-to-right screen order; index i holds the key whose id is i+1 only when the
	 * board is solved.
	 */
	ImageView[] keys = new ImageView[8];
	
	Random rand;
	
	/**
	 * Each row is {note, divisor}: the note picks media and keys by index 0 to 7, and the divisor
	 * sets the wait before that note, after the first, as 1000/divisor ms, so 2 gives 500 ms and 4
	 * gives 250 ms.
	 */
	int[][] song1 = { {4,2}, {2,2}, {2,2}, {3,2}, {1,2}, {1,2}, {0,2}, {2,4}, {4,4} };
	int[][] song2 = { {4,2}, {2,2}, {2,2}, {3,2}, {1,2}, {1,2}, {0,2}, {2,4}, {0,4} };
	int[][] song3 = { {0,2}, {0,2}, {5,2}, {5,2}, {6,2}, {6,2}, {5,2}, 
			{4,1}, {4,2}, {3,2}, {3,2}, {2,2}, {2,2}, {1,2} };
	int[][] song4 = { {5,2}, {5,2}, {4,2}, {4,2}, {3,2}, {3,2}, {2,2} };
	int[][] song5 = { {5,2}, {5,2}, {4,2}, {4,2}, {3,2}, {3,2}, {2,2},
			{1,1}, {1,2}, {5,2}, {5,2}, {6,2}, {6,2}, {5,2} };
	int[][] song6 = { {4,2}, {4,2}, {3,2}, {3,2}, {2,2}, {2,2}, {1,2} };
	int[][] song7 = { {5,2}, {4,2}, {3,2}, {4,2},
			{5,2}, {5,2}, {5,2}, {4,1}, {4,2}, {4,2}, {5,1}, {5,2}, {5,2} };
	int[][] song8= { {5,2}, {4,2}, {3,2}, {4,2},
			{5,2}, {5,2}, {5,2}, {5,2}, {4,2}, {4,2}, {5,2}, {5,2}, {3,2} };
	
	int[][] song9= { {0,2}, {1,2}, {2,2}, {0,2},
			{0,2}, {1,2}, {2,2}, {0,2}, {2,2}, {3,2}, {4,2}, {2,2}, {3,2}, {4,2} };
	int[][] song10= { {4,2}, {5,4}, {4,4}, {3,4}, {2,2}, {0,2}, {4,2}, {5,4}, {4,4}, {3,4}, {2,2}, {0,2} };
	
	int currentSong = 0;
	
	/**
	 * Songs play in this order, one per solved board, wrapping back to the first after the last.
	 */
	int[][][] songsList = { song1, song2, song3, song4, song5, song6, song7, song8 };
	
	/**
	 * Index of the next melody row, advanced by playFinalSong's repeating runnable and reset by
	 * freeResources.
	 */
	int noteCounter = 0;
	
	int pressedKey;
	boolean learnMode = false;
	
	Context context;
	Resources resources;
	String thisPackageName;
	RelativeLayout.LayoutParams param;
	RelativeLayout topLayout;
	
	View.OnTouchListener play;
	
	int screenWidth;
	int screenHeight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {	
		
	    super.onCreate(savedInstanceState);
	 
	    View v = inflater.inflate(R.layout.empty_layout, container, false);
	 
	    topLayout = (RelativeLayout) v.findViewById(R.id.emptyLayoutTop);
	    
		// Posted so that initialize, which sizes and places keys from topLayout, runs after this
		// view is attached rather than inside onCreateView.
		topLayout.post(new Runnable() {
		public void run() {	
			initialize();	
		}
		});		
		
	    return v;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    tracker = EasyTracker.getInstance(getActivity());
	}
	
    @Override
    public void onResume() 
    {
        super.onResume();
		// The first resume skips this because the posted initialize loads the resources itself.
		// Later resumes reload what onStop freed; a resume without a stop keeps what is loaded.
		if (firstRun == false && resInitialized == false)
		{
			initResources();
		}
		firstRun = false;	
		
		// Sent on every resume, so each return to this screen is reported as a new view under the
		// class name.
		tracker.set("&cd", getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
    }  	
    
    @Override
    public void onStop() 
    {   
        super.onStop();
        // Skipped when nothing is loaded, such as a stop before the posted initialize has run.
        if (resInitialized == true)
        {
        	freeResources();
        }	
    }
	
	public void freeResources()
	{
		// Players and images are both released, so initResources must run again before any key is
		// tapped or drawn. A melody cut short is dropped and the next one starts at its first note.
		handler.removeCallbacksAndMessages(null);
		noteCounter = 0;
		for (int i=0; i<8; i++)
		{
			if (media[i] != null)
			{
				media[i].release();
				media[i] = null;
			}
			keys[i].setImageDrawable(null);
		}
		
		resInitialized = false;
	}
	
	public void initResources()
	{
		// Restores keys to id order so that image and sound number i go to the view whose id is
		// i+1, even if freeResources left the board shuffled.
		keys[0] = C1;
		keys[1] = D;
		keys[2] = E;
		keys[3] = F;
		keys[4] = G;
		keys[5] = A;
		keys[6] = B;
		keys[7] = C2;
		
		for (int i=0; i<8; i++)
		{
			// Sounds and images are found by name, so raw mosaic_sound_0 to 7 and drawable
			// mosaic_0 to 7 must exist.
			media[i] = MediaPlayer.create(context, 
		    		resources.getIdentifier("mosaic_sound_"+ Integer.toString(i)  , "raw", thisPackageName));
		    keys[i].setImageResource(resources.getIdentifier("mosaic_"+ Integer.toString(i)  , "drawable", thisPackageName));
		}
		
		resInitialized = true;		

		// setup shuffles the freshly loaded board, so every load, including each resume after a
		// stop, starts a new puzzle.
		setup();	}	
	
	public void initialize()
	{
		rand = new Random();
		
		context = getActivity();
		resources = getResources();
		thisPackageName = context.getPackageName();
		
		//Stop intro sound
		if (MainActivity.backgroundSound != null)
		{
			if (MainActivity.backgroundSound.isPlaying())
			{
				MainActivity.backgroundSound.stop();
			}
			// The shared intro player is released and cleared, so other code sees null rather than
			// a released player.
			MainActivity.backgroundSound.release();
			MainActivity.backgroundSound = null;
		}

		
		screenWidth = topLayout.getWidth();
		screenHeight = topLayout.getHeight();

		// Ids 1 to 8 give each key its correct slot number and let positioning anchor a key
		// RIGHT_OF its left neighbour by id.
		C1 = new ImageView(context);
		C1.setTag(1);
		C1.setId(1);
		keys[0] = C1;
		
        D = new ImageView(context);
        D.setTag(2);
        D.setId(2);
		keys[1] = D;
		
        E = new ImageView(context);
        E.setTag(3);
        E.setId(3);
		keys[2] = E;
        
        F = new ImageView(context);    
        F.setTag(4);
        F.setId(4);
        keys[3] = F;
        
        G = new ImageView(context);
        G.setTag(5);
        G.setId(5);
		keys[4] = G;
        
        A = new ImageView(context);
        A.setTag(6);
        A.setId(6);
		keys[5] = A;
        
        B = new ImageView(context);
        B.setTag(7);
        B.setId(7);
		keys[6] = B;
        
        C2 = new ImageView(context);
        C2.setTag(8);
        C2.setId(8);
		keys[7] = C2;
		
		
		for (int i=0; i<8; i++)
		{
			// Added in id order; the visible order comes only from the layout rules set by
			// positioning.
			topLayout.addView(keys[i]);
		}
		
		initResources();
		topLayout.invalidate();
		
	}
	
	public void setup()
	{
		//Length of song mulitplied by notes per second then converted to millisecond plus finale song
		songLength = 2000;
		
		// Puts back the plain images, which also clears the pressed image the melody leaves on its
		// last key; keys is in id order here because setup only follows initResources or a solved
		// board.
		for (int i=0; i<8; i++)
		{
		    keys[i].setImageResource(resources.getIdentifier("mosaic_"+ Integer.toString(i)  , "drawable", thisPackageName));
		}
		
		// For song1, seven rows with divisor 2 add 500 ms each and two with divisor 4 add 250 ms
		// each, so songLength is 2000 + 3500 + 500 = 6000 ms; the melody needs only 100 ms plus
		// the waits of its later notes, so setup comes after the last note has started.
		int i=0;
		while (i < songsList[currentSong].length)
		{
			songLength += 1000/songsList[currentSong][i][1];
			++i;
		}		
		
	
		// The shuffle can leave some or all keys in place; with all eight in place, the next tap
		// on any key completes the board.
		ShuffleArray(keys);
		
		for (int x=0; x<8; x++)
		{
			positioning(x);
			// The tag becomes the key's new slot, so only keys whose tag equals their id count as
			// placed.
			keys[x].setTag(x+1);
			keys[x].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) 
			    {
			    	switchPositions((ImageView)v);
			    }
			});			
		}
		
		topLayout.invalidate();
	}
	
	/**
	 * Fisher–Yates shuffle in place: each step swaps slot i with a random slot from 0 to i, so
	 * every order is equally likely.
	 */
	private void ShuffleArray(ImageView[] array)
	{
	    Random rnd = new Random();
	    for (int i = array.length-1; i>0; i--)
	    {
	        int index = rnd.nextInt(i + 1);
	        ImageView a = array[index];
	        array[index] = array[i];
	        array[i] = a;
	    }
	}
	
	private void switchPositions(ImageView note)
	{
		// The key is already in its slot, so tapping plays its note, restarting it from the
		// beginning if it is still sounding.
		if ((Integer)note.getTag() == note.getId())
		{
			if (media[note.getId()-1] != null && media[note.getId()-1].isPlaying() == false)
			{
				media[note.getId()-1].start();
			}
			else if (media[note.getId()-1].isPlaying())
			{
				// A stopped player must be prepared again before it can start, so a new one is
				// created instead of rewinding.
				media[note.getId()-1].stop();
				media[note.getId()-1].release();
				media[note.getId()-1] = null;
				media[note.getId()-1] = MediaPlayer.create(context, 
			    		resources.getIdentifier("mosaic_sound_"+ Integer.toString(note.getId()-1)  , "raw", thisPackageName));
				media[note.getId()-1].start();
			}
		}
		else 
		{
			// The key holding this key's correct slot (id-1) moves to this key's current slot
			// (tag-1) and takes that slot as its tag; for example, a key with id 3 and tag 6 sends
			// the key at index 2 to index 5, then settles at index 2 with tag 3.
			keys[(Integer)note.getTag()-1] = keys[note.getId()-1];
			keys[(Integer)note.getTag()-1].setTag(note.getTag());			
			keys[note.getId()-1] = note;
			note.setTag(note.getId());
		}
		
		int counter = 0;
		
		for (int i=0; i<keys.length; i++)
		{
			// Every key is laid out again because each is anchored to its left neighbour, so one
			// swap can shift several keys.
			positioning(i);
				
			if ((Integer)keys[i].getTag() == keys[i].getId())
			{
				++counter;
			}
			
			// The counter can reach 8 only at the last index, so this runs once per solved board.
			// Listeners are removed first, and once the melody is over (songLength) setup
			// reshuffles the board and attaches them again.
			if (counter == 8)
			{
				for (int l=0; l<8; l++)
				{
					keys[l].setOnClickListener(null);
				}
				
				playFinalSong();
				handler.postDelayed(new Runnable() {
					public void run() {
						setup();
					}
				}, songLength);
			}
		}
	}
	
	private void positioning(int i)
	{
		// Each key is one eighth of the layout's width, by integer division, and its full height;
		// fresh params are built per key because the rules are stored in them.
		param = new RelativeLayout.LayoutParams((topLayout.getWidth()/8), topLayout.getHeight());
		
		if (i > 0)
		{
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Anchoring to the previous array entry's id is what makes array order the on-screen
			// order.
			param.addRule(RelativeLayout.RIGHT_OF, keys[i-1].getId());
			keys[i].setLayoutParams(param);				
		}
		if (i == 0)
		{
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			keys[i].setLayoutParams(param);
		}
		keys[i].setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private void playFinalSong()
	{
		// The first note sounds after 100 ms; the runnable then posts itself once for each
		// remaining row.
		handler.postDelayed(new Runnable() 
		{	
			public void run() 
			{
				//Play melody notes
				if (media[songsList[currentSong][noteCounter][0]].isPlaying() == false)
				{
					media[songsList[currentSong][noteCounter][0]].start();
				}
				else
				{
					// A repeated note, such as the two 2s early in song1, may still be sounding,
					// so its player is recreated and started again.
					media[songsList[currentSong][noteCounter][0]].stop();
					media[songsList[currentSong][noteCounter][0]].release();
					media[songsList[currentSong][noteCounter][0]] = null;
					media[songsList[currentSong][noteCounter][0]] = MediaPlayer.create(context, resources.getIdentifier("mosaic_sound_"+ Integer.toString(songsList[currentSong][noteCounter][0])  , "raw", thisPackageName));
					media[songsList[currentSong][noteCounter][0]].start();
				}
				
		    	if (noteCounter > 0)
		    	{
		    		// Restores the previous note's key to its plain image before lighting the
		    		// current one, so only one key looks pressed at a time.
		    		keys[songsList[currentSong][noteCounter-1][0]].setImageResource(resources.getIdentifier("mosaic_"+ Integer.toString(songsList[currentSong][noteCounter-1][0])  , "drawable", thisPackageName));
		    	}
				
		    	keys[songsList[currentSong][noteCounter][0]].setImageResource(resources.getIdentifier("mosaic_pressed_"+ Integer.toString(songsList[currentSong][noteCounter][0])  , "drawable", thisPackageName));
		    	
		    	++noteCounter;
		    	
		    	// After the last note nothing more is scheduled, and the last highlighted key
		    	// keeps its pressed image until setup reshuffles the board. The next solved board
		    	// plays the following song.
		    	if (noteCounter == songsList[currentSong].length)
		    	{
		    		noteCounter = 0;
		    		++currentSong;
		    		
		    		if (currentSong==songsList.length)
		    		{
		    			currentSong = 0;
		    		}
		    	}
		    	else if (noteCounter < songsList[currentSong].length)
		    	{
				// The wait uses the divisor of the row about to play; in song3 the row {4,1} waits
				// 1000 ms and the others 500 ms.
				handler.postDelayed(this, 1000/songsList[currentSong][noteCounter][1]);		    		
		    	}		
			}
		}, 100);		
	}
}
