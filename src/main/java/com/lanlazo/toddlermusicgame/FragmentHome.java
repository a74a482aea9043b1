/*
 * Builds the home menu into an empty RelativeLayout at run time and hands off to the chosen game.
 * After the first layout pass, initialize() sizes every element to a third of the layout, replaces
 * the shared looping background music with a random track, creates the background, title, six game
 * buttons, a featured button and a logo, loads their images and sounds, and plays an intro
 * animation. touchBlock stays true until the game buttons finish flying out. A button tap shrinks
 * the other buttons to the centre, then after one second puts that game's fragment in the
 * gameLayout container. onStop frees sounds and images; a later onResume reloads them and replays
 * the fly-out.
 */
package com.lanlazo.toddlermusicgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class FragmentHome extends Fragment
{
	private static final String LOG_TAG = "DevLog";
	/**
	 * touchBlock gates the game buttons and starts true so taps during the intro are ignored;
	 * touchBlock1 separately gates the logo bounce so a tap cannot start it again mid-animation;
	 * firstRun stays true until initResources() first runs.
	 */
	boolean 			resInitialized = false, firstRun = true, paused = false, touchBlock = true, touchBlock1 = false;
	Resources 			resources;
	Context 			context;
	RelativeLayout 		topLayout;
	ImageView 			imageLogo, imageBackground, imageGameName, imageFeatured;
	/**
	 * The index of each button is also its tag and becomes gameID; the position chain and the game
	 * switch only handle indexes 0 to 5.
	 */
	ImageView[] 		gamesButtons = new ImageView[6];
	/**
	 * Each element is one third of the layout in both directions, so the screen is treated as a
	 * 3x3 grid of cells.
	 */
	int 				screenWidth, screenHeight, elementW, elementH;
	MediaPlayer 		soundLanlazo = null, soundGameButtonClicked = null;	
	AnimatorSet 		displayGameButtons;
	/**
	 * Static, so the choice is shared beyond this instance; only gameButtonClicked writes it, from
	 * the button tag.
	 */
	public static int 	gameID;
	String 				thisPackageName;
	Random				rand;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		View V = inflater.inflate(R.layout.empty_layout, container, false);
		topLayout = (RelativeLayout) V.findViewById(R.id.emptyLayoutTop);
		
		// Posting defers initialize() until the layout has been measured; run earlier, getWidth()
		// and getHeight() would return 0 and every size would be zero.
		topLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				initialize();
			}
		});
		
		return V;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Taps stay blocked until the end listener of displayGameButtons clears this again.
		touchBlock = true;
		paused = false;
		MainActivity.homeVisible = true;
		
		// On the first resume the views do not exist yet, because initialize() is still queued.
		// initResources() sets firstRun to false, so later resumes reload what onStop freed, unless
		// no stop came between, and replay the button fly-out.
		if(!firstRun)
		{
			if(!resInitialized)
				initResources();
			displayGameButtons.start();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Images and sounds are dropped while stopped; onResume reloads them through
		// initResources().
		if(resInitialized)
			freeResources();
	}
	
	public void initialize()
	{
		int i;
		float x = 0.0f, y = 0.0f;

		resources = getResources();
		context = getActivity();
		thisPackageName = context.getPackageName();
		rand = new Random();
		
		// The background player is shared through MainActivity, so the old one is stopped and
		// released before its reference is replaced; otherwise it would keep playing with no way
		// to reach it.
		if(MainActivity.backgroundSound!=null)
		{
			if(MainActivity.backgroundSound.isPlaying())
				MainActivity.backgroundSound.stop();
			MainActivity.backgroundSound.release();
			MainActivity.backgroundSound = null;
		}
		
		// nextInt(8) gives 0 to 7, picking music_0 to music_7 by name; create returns null if the
		// resource is missing or cannot be prepared, hence the null check.
		MainActivity.backgroundSound = MediaPlayer.create(context, getResources().getIdentifier("music_"+rand.nextInt(8), "raw", thisPackageName));
		if(MainActivity.backgroundSound!=null)
		{
			MainActivity.backgroundSound.setLooping(true);
			MainActivity.backgroundSound.start();
		}
		
		screenHeight = topLayout.getHeight();
		screenWidth = topLayout.getWidth();
		// For example a 1200x720 layout gives 400x240 cells, and the centre cell starts at (400,
		// 240).
		elementH = screenHeight/3;
		elementW = screenWidth/3;
		
		// Create elements ----------------------------------------------------------------------------------------------------
		
		// Background.
		imageBackground = new ImageView(context);
		imageBackground.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		topLayout.addView(imageBackground);

		// Game name.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(elementW, elementH);		
		imageGameName = new ImageView(context);
		imageGameName.setLayoutParams(lp);
		imageGameName.setX(elementW);
		// Starts one cell above the top edge, off screen, so slideDownGameName can bring it in to
		// y = 0.
		imageGameName.setY(-elementH);
		topLayout.addView(imageGameName);
		
		// Games buttons.
		for(i=0;i<gamesButtons.length;i++)
		{
			gamesButtons[i] = new ImageView(context);
			gamesButtons[i].setLayoutParams(lp);
			gamesButtons[i].setX(elementW);
			gamesButtons[i].setY(elementH);
			// All buttons start stacked in the centre cell at scale 0, which keeps them invisible
			// until the fly-out.
			gamesButtons[i].setScaleX(0.0f);
			gamesButtons[i].setScaleY(0.0f);
			// The tag holds the index that gameButtonClicked parses into gameID.
			gamesButtons[i].setTag(i);
			gamesButtons[i].setPadding(5, 5, 5, 5);
			topLayout.addView(gamesButtons[i]);
			
			gamesButtons[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					gameButtonClicked(v);
				}
			});
		}
		
		// More free apps.
		imageFeatured = new ImageView(context);
		imageFeatured.setLayoutParams(lp);		
		imageFeatured.setX(elementW);
		// Starts just below the bottom edge; slideUpFeatured later lifts it into the bottom-centre
		// cell.
		imageFeatured.setY(screenHeight);
		topLayout.addView(imageFeatured);		
	
		imageFeatured.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Blocks game buttons while the store opens. The resume replay clears the flag
				// again, or at once when no store app can open it.
				touchBlock = true;
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Example%20Studio"));
				try
				{
					startActivity(i);
				}
				catch(ActivityNotFoundException e)
				{
					touchBlock = false;
				}
			}
		});
		
		// Logo.
		imageLogo = new ImageView(context);
		imageLogo.setLayoutParams(lp);
		imageLogo.setX(elementW);
		imageLogo.setY(elementH);
		// Added last, so RelativeLayout draws the logo above the buttons stacked in the same
		// centre cell.
		topLayout.addView(imageLogo);	
		
		// Needs every view above to exist, and clears firstRun so later resumes take the reload
		// path.
		initResources();
		
		imageLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!touchBlock1)
				{
					touchBlock1 = true;
					if(soundLanlazo!=null)
						soundLanlazo.start();
					
				    // REVERSE with one repeat plays 1.0 to 0.75 and back to 1.0, one second in
				    // all, after which the end listener frees the logo.
				    final ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageLogo, "scaleX", 1.0f, 0.75f);
				    scaleX.setRepeatMode(ValueAnimator.REVERSE);
				    scaleX.setRepeatCount(1);
				    scaleX.setDuration(500);
				    final ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageLogo, "scaleY", 1.0f, 0.75f);
				    scaleY.setRepeatMode(ValueAnimator.REVERSE);
				    scaleY.setRepeatCount(1);
				    scaleY.setDuration(500);
				    final AnimatorSet scale = new AnimatorSet();
				    scale.playTogether(scaleX, scaleY);
				    scale.addListener(new AnimatorListenerAdapter()
					{
		                @Override
		                public void onAnimationEnd(Animator animation)
		                {
		                	touchBlock1 = false;
		                }
		            });
				    scale.start();
				}
			}
		});
		
		// Animations ----------------------------------------------------------------------------------------------------------
		
		final ObjectAnimator fadeInBackground = ObjectAnimator.ofFloat(imageBackground, "alpha", 0.0f, 1.0f);
	    fadeInBackground.setDuration(1000);
	    
	    final ObjectAnimator slideDownGameName = ObjectAnimator.ofFloat(imageGameName, "y", -elementH, 0.0f);
	    slideDownGameName.setDuration(500);
	    
		AnimatorSet[] gamesButtonsAnims = new AnimatorSet[gamesButtons.length];
		for(i=0;i<gamesButtons.length;i++)
		{
			// Indexes 0 to 2 fill the left column from top to bottom and 3 to 5 the right column;
			// with 1200x720, button 4 ends at (800, 240).
			if(i==0)
			{
				x = 0.0f;
				y = 0.0f;
			}
			else if(i==1)
			{
				x = 0.0f;
				y = elementH;
			}
			else if(i==2)
			{
				x = 0.0f;
				y = elementH*2;
			}
			else if(i==3)
			{
				x = screenWidth-elementW;
				y = 0.0f;
			}
			else if(i==4)
			{
				x = screenWidth-elementW;
				y = elementH;
			}
			else if(i==5)
			{
				x = screenWidth-elementW;
				y = elementH*2;
			}
			
			// The start values are fixed at the centre cell and scale 0, so each replay from
			// onResume starts from the same state wherever gameButtonClicked left the buttons.
			final ObjectAnimator moveX = ObjectAnimator.ofFloat(gamesButtons[i], "x", elementW, x);
			moveX.setDuration(1500);
			final ObjectAnimator moveY = ObjectAnimator.ofFloat(gamesButtons[i], "y", elementH, y);
			moveY.setDuration(1500);
			final ObjectAnimator scaleX = ObjectAnimator.ofFloat(gamesButtons[i], "scaleX", 0.0f, 1.0f);
			scaleX.setDuration(1000);
		    final ObjectAnimator scaleY = ObjectAnimator.ofFloat(gamesButtons[i], "scaleY", 0.0f, 1.0f);
		    scaleY.setDuration(1000);
	
		    gamesButtonsAnims[i] = new AnimatorSet();
		    gamesButtonsAnims[i].playTogether(moveX, moveY, scaleX, scaleY);
		}

		displayGameButtons = new AnimatorSet();
		// touchBlock is cleared only once all six button animations, the longest being 1500 ms,
		// have ended.
		displayGameButtons.playTogether(gamesButtonsAnims[0], gamesButtonsAnims[1], gamesButtonsAnims[2], gamesButtonsAnims[3], gamesButtonsAnims[4], gamesButtonsAnims[5]);
	    displayGameButtons.addListener(new AnimatorListenerAdapter()
		{
                @Override
                public void onAnimationEnd(Animator animation)
                {
	            	touchBlock = false;
                }
        });
	    
	    final ObjectAnimator slideUpFeatured = ObjectAnimator.ofFloat(imageFeatured, "y", screenHeight, elementH*2);
	    slideUpFeatured.setDuration(1000);

	    final AnimatorSet initSequence = new AnimatorSet();
	    // Played in order: 1000 + 500 + 1500 + 1000 ms, so the buttons are ready after 3000 ms and
	    // the whole intro takes 4000 ms.
	    initSequence.playSequentially(fadeInBackground, slideDownGameName, displayGameButtons, slideUpFeatured);
	    initSequence.start();
	}
	
	public void initResources()
	{
		// create may return null; the click handlers check both sounds before starting them.
		soundGameButtonClicked = MediaPlayer.create(context, R.raw.home_start);
		soundLanlazo = MediaPlayer.create(context, R.raw.home_lanlazo);
		imageLogo.setImageResource(R.drawable.home_logo);
		imageBackground.setImageResource(R.drawable.home_background);
		imageGameName.setImageResource(R.drawable.home_gamename);
		for(int i=0;i<gamesButtons.length;i++)
			gamesButtons[i].setImageResource(resources.getIdentifier("home_gamebutton_"+i, "drawable", thisPackageName));
		imageFeatured.setImageResource(R.drawable.home_morefreegames);
		resInitialized = true;
		firstRun = false;
	}
	
	public void freeResources()
	{
		if(soundLanlazo!=null)
		{
			soundLanlazo.release();
			soundLanlazo = null;
		}
		if(soundGameButtonClicked!=null)
		{
			soundGameButtonClicked.release();
			soundGameButtonClicked = null;
		}
		// Clearing the drawables drops the image references while the views themselves stay in
		// place for the next reload.
		imageLogo.setImageDrawable(null);
		imageBackground.setImageDrawable(null);
		imageGameName.setImageDrawable(null);
		imageFeatured.setImageDrawable(null);
		for(int i=0;i<gamesButtons.length;i++)
			gamesButtons[i].setImageDrawable(null);
		resInitialized = false;
	}
	
	public void gameButtonClicked(View v)
	{		
		if(!touchBlock)
		{		
			touchBlock = true;
			// The tag was set from an int, so parsing its string form gives back 0 to 5.
			gameID = Integer.parseInt(v.getTag().toString());
			
			if(soundGameButtonClicked!=null)
				soundGameButtonClicked.start();
			
			for(int i=0;i<gamesButtons.length;i++)
			{
				if(i!=gameID)
				{
					// Every button except the chosen one slides from its current spot back to the
					// centre cell and shrinks to a quarter of its size.
					final ObjectAnimator moveX = ObjectAnimator.ofFloat(gamesButtons[i], "x", gamesButtons[i].getX(), elementW);
					moveX.setDuration(1000);
					moveX.start();
					final ObjectAnimator moveY = ObjectAnimator.ofFloat(gamesButtons[i], "y", gamesButtons[i].getY(), elementH);
					moveY.setDuration(1000);
					moveY.start();
					final ObjectAnimator scaleX = ObjectAnimator.ofFloat(gamesButtons[i], "scaleX", 1.0f, 0.25f);
					scaleX.setDuration(1000);
					scaleX.start();
				    final ObjectAnimator scaleY = ObjectAnimator.ofFloat(gamesButtons[i], "scaleY", 1.0f, 0.25f);
				    scaleY.setDuration(1000);
				    scaleY.start();
				}
			}
			
			// Delay.
			Handler handler1 = new Handler();
			// The one-second delay matches the 1000 ms shrink animation, so the fragment is
			// swapped only after it has finished.
			handler1.postDelayed(new Runnable(){
			    @Override
			    public void run()
			    {
			    	// If the fragment was paused during the delay, no transaction is made and
			    	// touchBlock stays true until onResume replays the fly-out.
			    	if(!paused)
			    	{
				        FragmentManager fm = getActivity().getFragmentManager();
				        FragmentTransaction ft = fm.beginTransaction();
				 
				        switch(gameID)
				        {
			    			case 0:
					            ft.replace(R.id.gameLayout, new GameMemory());
			    				break;
			    			case 1:
			    	            ft.replace(R.id.gameLayout, new GameColorPiano());
			    				break;
			    			case 2:
			    	            ft.replace(R.id.gameLayout, new GameMusicBubbles());
			    				break;
			    			case 3:
			    	            ft.replace(R.id.gameLayout, new GameMosaic());
			    				break;
			    			case 4:
			    	            ft.replace(R.id.gameLayout, new GameSoundBoard());
			    				break;
			    			case 5:
			    	            ft.replace(R.id.gameLayout, new GameDrawing());
			    				break;
			    		}
				        
				        ft.commit();
				        
				        // Cleared here and set back to true in onResume when the home screen shows
				        // again.
				        MainActivity.homeVisible = false;
				        touchBlock = false;
			    	}
			    }
			}, 1000);
		}
	}
}
