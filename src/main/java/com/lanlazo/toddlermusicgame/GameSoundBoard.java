/*
 * Shows eight picture keys in two rows of four, and each key plays its own sound when tapped.
 * onCreateView inflates an empty layout and posts initialize, so the key size can come from the
 * measured width. initialize stops MainActivity's shared background music, looks up paired
 * drawable and sound ids by name, shuffles the pairs and builds the buttons. It then calls
 * initResources, which loads players and images and runs setup for layout and clicks. onStop frees
 * the players and images through freeResources, and onResume loads them again through
 * initResources.
 */
package com.lanlazo.toddlermusicgame;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Random;

public class GameSoundBoard extends Fragment
{
	private static final String LOG_TAG = "DevLog"; 

	/**
	 * Key i carries tag i, and the click listener uses that tag to pick media[i], so both arrays
	 * share one index.
	 */
	ImageButton[] keys = new ImageButton[8];
	int screenWidth, screenHeight;
	/**
	 * True only while players and images are loaded; onStop and onResume check it so that freeing
	 * and loading alternate.
	 */
	boolean resInitialized = false;
	/**
	 * The first onResume skips initResources because initialize, posted from onCreateView, loads
	 * the resources once the layout has a size. Later resumes reload what onStop freed, and a
	 * resume without a stop keeps what is loaded.
	 */
	boolean firstRun = true;
	/**
	 * Eight rows of {drawable id, sound id}. The shuffle moves whole rows, so each picture keeps
	 * its own sound.
	 */
	int[][] animalsResources;
	
	int level = 0;
	/**
	 * reloadAnimal advances this before using it as a row index and sets it back to 0 once it has
	 * used 71.
	 */
	int nextAnimalId = 8;
	
	/**
	 * One player per key; entries are null after freeResources, and the click handler skips null
	 * entries.
	 */
	private MediaPlayer[] media = new MediaPlayer[8];
	
	RelativeLayout topLayout;
	Context context;
	Random rand;
	Resources resources;
	String thisPackageName;
	
	private Tracker tracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		View view = inflater.inflate(R.layout.empty_layout, container, false);
        topLayout = (RelativeLayout) view.findViewById(R.id.emptyLayoutTop);   
	
		// Wait until the layout is measured before building the keys
		topLayout.post(new Runnable() { 
		    @Override
		    public void run() {
		    	initialize();		    	
		    }
		});
		return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs before onResume, so the tracker exists when onResume sends the
		// screen view.
		tracker = EasyTracker.getInstance(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(!firstRun && !resInitialized)
			initResources();
		
		firstRun = false;
		
		// Names the screen after the class's simple name before sending, so each resume records a
		// view of this screen.
		tracker.set("&cd", this.getClass().getSimpleName());		  	
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();

		if(resInitialized)
			freeResources();
	}

	public void freeResources()
	{
		// Needs the keys from initialize; onStop only calls this when resInitialized is true,
		// which initialize sets after it has built the keys.
		for(int i=0; i<8; i++)
		{
			if(media[i] != null)
			{
				media[i].release();
				media[i] = null;
			}
			keys[i].setImageDrawable(null);
		}
		resInitialized = false;
			
		System.gc();
	}
	
	public void initResources()
	{		
		for(int i=0; i<8; i++)
		{
			// MediaPlayer.create returns null when it cannot build a player, which is why the
			// click handler tests for null.
			media[i] = MediaPlayer.create(context, animalsResources[i][1]);
			keys[i].setImageResource(animalsResources[i][0]);
		}
		
		resInitialized = true;

		// setup runs after every load and reapplies sizes and listeners from the layout's current
		// width.
		setup();
	}
	
	public void initialize()
	{
		rand = new Random();
		
		context = getActivity();
		resources = getResources();
		thisPackageName = context.getPackageName();

		// Stops and releases the home music so it does not play over the keys. Setting the shared
		// field to null makes MainActivity's resume, pause and destroy checks skip it.
		if(MainActivity.backgroundSound != null)
		{
			if(MainActivity.backgroundSound.isPlaying())
				MainActivity.backgroundSound.stop();
			
			MainActivity.backgroundSound.release();
			MainActivity.backgroundSound = null;
		}
		
		screenWidth = topLayout.getWidth();
		screenHeight = topLayout.getHeight();

		animalsResources = new int[8][2];
		
		// [i][0] = drawable id, [i][1] = sound id
		for(int i=0; i<8; i++)
		{			
			// For i = 3 both lookups use the name soundboard_3, one in drawable and one in raw;
			// getIdentifier gives 0 when no such resource exists.
			animalsResources[i][0] = resources.getIdentifier("soundboard_" + i, "drawable", thisPackageName);
			animalsResources[i][1] = resources.getIdentifier("soundboard_" + i, "raw", thisPackageName);
		}
		
		// Tags give the media index, and the ids are what the RIGHT_OF and BELOW rules in setup
		// refer to. Key 0 gets id 9, and keys 1 to 7 use their index.
		ImageButton btn1 = new ImageButton(context);
		btn1.setTag(0);
		btn1.setId(9);
		keys[0] = btn1;
		
		ImageButton btn2 = new ImageButton(context);
		btn2.setTag(1);
		btn2.setId(1);
		keys[1] = btn2;
		
		ImageButton btn3 = new ImageButton(context);
		btn3.setTag(2);
		btn3.setId(2);
		keys[2] = btn3;
		
		ImageButton btn4 = new ImageButton(context);
		btn4.setTag(3);
		btn4.setId(3);
		keys[3] = btn4;
		
		ImageButton btn5 = new ImageButton(context);
		btn5.setTag(4);
		btn5.setId(4);
		keys[4] = btn5;
		
		ImageButton btn6 = new ImageButton(context);
		btn6.setTag(5);
		btn6.setId(5);
		keys[5] = btn6;
		
		ImageButton btn7 = new ImageButton(context);
		btn7.setTag(6);
		btn7.setId(6);
		keys[6] = btn7;
		
		ImageButton btn8 = new ImageButton(context);
		btn8.setTag(7);
		btn8.setId(7);
		keys[7] = btn8;
			
		for(int i=0; i<8; i++)
			topLayout.addView(keys[i]);
		
		// Shuffling before initResources puts the pictures in a new order on each session.
		ShuffleArray(animalsResources);
		initResources();
		
		topLayout.invalidate();
    }


	public void setup()
	{
		View.OnClickListener play = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MediaPlayer.OnCompletionListener soundCompleted = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
					}
				};
				
				// The tag was stored as a boxed Integer, so the cast unboxes it back to the key
				// index.
				int keyNb = (int) v.getTag();	 
			    
				if(media[keyNb] != null)
				{
					// A key whose sound is still playing ignores taps, so quick repeat taps do not
					// restart it.
					if(!media[keyNb].isPlaying())
					{
						media[keyNb].setOnCompletionListener(soundCompleted);
						media[keyNb].start();
					}
				}
			}
		};
			
		// Two rows of four square keys
		for(int i=0; i<8; i++)
		{					
			// Keys are square at a quarter of the layout width, so a width of 800 gives 200 by 200
			// keys and four fill a row.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(topLayout.getWidth()/4, topLayout.getWidth()/4);

			// Key 0 sits top-left, and keys 1 to 3 follow right of the key before them. Key 4 goes
			// below key 0, and keys 5 to 7 sit right of the key before and below the key four
			// places back. For example, key 6 is right of key 5 and below key 2.
			if(i == 0)
	        {
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				keys[i].setLayoutParams(param);
	        }
			
			if(i > 0 && i < 4)
			{
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.addRule(RelativeLayout.RIGHT_OF, keys[i-1].getId());
				keys[i].setLayoutParams(param);
			}
			
			if(i == 4)
			{
				param.addRule(RelativeLayout.BELOW, keys[i-4].getId());
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				keys[i].setLayoutParams(param);
			}
			
			if(i > 4)
			{
				param.addRule(RelativeLayout.RIGHT_OF, keys[i-1].getId());
				param.addRule(RelativeLayout.BELOW, keys[i-4].getId());
				keys[i].setLayoutParams(param);
			}
			
			keys[i].setScaleType(ImageView.ScaleType.FIT_XY);			
		    keys[i].setOnClickListener(play);   
		}
		
		topLayout.invalidate();
	}
	
	private void ShuffleArray(int[][] array)
	{
	    Random random = new Random();
	    // Fisher–Yates shuffle: from the last row down, row i is swapped with a random row in
	    // 0..i. Swapping whole int[] rows keeps each drawable with its sound.
	    for (int i = array.length - 1; i > 0; i--)
	    {
	      int index = random.nextInt(i + 1);
	    
	      int[] temp = array[index];
	      array[index] = array[i];
	      array[i] = temp;
	    }
	  }
	
	/**
	 * Gives the button the picture from the row at the advanced counter and a new player from the
	 * same row, stored at the button's tag index.
	 */
	public void reloadAnimal(ImageButton btn)
	{	
		nextAnimalId++;
		btn.setImageResource(animalsResources[nextAnimalId][0]);
		media[(int) btn.getTag()] = MediaPlayer.create(context, animalsResources[nextAnimalId][1]);
		
		if(nextAnimalId == 71)
			nextAnimalId = 0;
	}
	
}
