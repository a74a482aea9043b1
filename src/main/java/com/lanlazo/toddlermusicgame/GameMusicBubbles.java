/*
 * Shows seven bubbles in a row across the top of the screen, each over an object image and tied to
 * its own sound; they pop in, slowly sink and shrink, then pop in again at the top. Tapping a
 * bubble that has finished popping in swaps its bubble image for musicbubbles_trans, plays its
 * sound and spins it off the bottom before it pops in anew. showBubbles starts the bubbles one
 * after another; each pop-in hands over to standbyMove, and the end listener of each bubble's
 * current animation set starts its next phase. Fall durations come from the shared speeds array,
 * read in turn through currentSpeed and reshuffled after every seven falls.
 */
package com.lanlazo.toddlermusicgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Random;

public class GameMusicBubbles extends Fragment {

	private final static String LOG_TAG = "DevLog"; 
	boolean resInitialized = false;
	boolean firstRun = true;
	boolean paused = false;
	private Tracker tracker;
	
	Random rand;
	Context context;
	Resources resources;
	String thisPackageName;
	RelativeLayout topLayout;
	
	int screenWidth;
	int screenHeight;
	int side;
	int bubbleInc = 0;
	/**
	 * Fall durations in milliseconds, shared by all bubbles; through currentSpeed, each run of
	 * seven consecutive falls, by any bubbles, uses every value once before mixPositions reorders
	 * them.
	 */
	int[] speeds = new int[] {10000, 15000, 20000, 25000, 30000, 35000, 40000};
	int currentSpeed = 0;
	
	/**
	 * Created once in initialize and kept across stops; freeResources releases only their sounds,
	 * animations and images.
	 */
	Bubble[] bubbles = new Bubble[7];
	final Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {	
		
	    super.onCreate(savedInstanceState);
	 
	    View v = inflater.inflate(R.layout.empty_layout, container, false);
	 
	    topLayout = (RelativeLayout) v.findViewById(R.id.emptyLayoutTop);
	    
		// Posted so that initialize, which sizes bubbles from topLayout's width, runs after this
		// view is attached.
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
		// The first resume skips this because the posted initialize calls initResources itself. A
		// resume without a stop keeps what is loaded.
		if (firstRun == false && resInitialized == false)
		{
			initResources();
		}
		firstRun = false;	
		
		tracker.set("&cd", getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
    }  	
    
    @Override
    public void onStop() 
    {   
        super.onStop();
		paused = true;
		
        // Skipped when nothing is loaded, such as a stop before the posted initialize has run.
        if (resInitialized == true)
        {
        	freeResources();
        }			
    }
	
	public void freeResources()
	{
		topLayout.setBackgroundDrawable(null);	
		// Also stops a showBubbles chain that is still starting bubbles.
		handler.removeCallbacksAndMessages(null);
		
		for (int i=0; i<bubbles.length; i++)
		{
			// Without its listeners the cancelled animation starts no next one.
			if (bubbles[i].move != null)
			{
				bubbles[i].move.removeAllListeners();
				bubbles[i].move.cancel();
			}
			if (bubbles[i].sound != null)
			{
				bubbles[i].sound.release();
				bubbles[i].sound = null;
			}				
			bubbles[i].setBackgroundDrawable(null);	
			bubbles[i].setImageDrawable(null);	
		}
		
		resInitialized = false;
	}
	
	public void initResources()
	{
		topLayout.setBackgroundResource(R.drawable.musicbubbles_background);	
		
		// Restarts the staggered pop-in from the first bubble; setup creates each sound again
		// because freeResources set it to null.
		bubbleInc = 0;
		showBubbles();
		
		resInitialized = true;
	}
	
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
			MainActivity.backgroundSound.release();
			MainActivity.backgroundSound = null;
		}
		
		screenWidth = topLayout.getWidth();
		screenHeight = topLayout.getHeight();
		// Seven equal columns: bubble i is side pixels square at x = side*i, so a 1080-pixel-wide
		// layout gives side 154 and a row of 1078 pixels.
		side = screenWidth/7;
		
		for (int i=0; i<bubbles.length; i++)
		{
			bubbles[i] = new Bubble(context, i);
		}		
		
		initResources();
	}
	
	public void showBubbles()
	{
		// Starts one bubble per call and posts the next 300 ms later, so the seventh starts about
		// 1800 ms after the first.
		if (bubbleInc < bubbles.length)
		{
			bubbles[bubbleInc].setup();
			bubbleInc++;
			
			handler.postDelayed(new Runnable() 
			{
				public void run() 
				{
					showBubbles();
				}
			}, 300);			
		}		
	}
	
	public void mixPositions()
	{
		// Fisher–Yates shuffle of speeds in place, using the fragment's shared rand.
		for (int i = speeds.length-1; i>0; i--)
		{
		    int index = rand.nextInt(i + 1);
		    int a = speeds[index];
		    speeds[index] = speeds[i];
		    speeds[i] = a;
		}		
	}
	
	/**
	 * While block is true (before and while popping in, or after a tap), touches are ignored.
	 */
	public class Bubble extends ImageView 
	{
		/**
		 * Column index, which picks the x position and the names of the sound and images.
		 */
		int inc;
		boolean clicked = false;
		boolean block = true;
		/**
		 * The animation set now running for this bubble, replaced at each phase and cancelled by
		 * clicked and freeResources.
		 */
		AnimatorSet move;
		MediaPlayer sound;
		
	    public Bubble(Context context, int incC) 
	    {
	        super(context);
	        this.inc = incC;
	        
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(side, side);
	        this.setLayoutParams(lp);
	        
	        // x is set once; later animations change only y, scale and rotation.
	        this.setX(side*inc);
	        topLayout.addView(this);
	    }
	    
	    public void setup()
	    {
	    	// block stays true until the pop-in ends, so clicked() cannot cancel it before then.
	    	this.block = true;
	    	this.clicked = false;

			//Set sound, once: each pop-in after a fall or a tap keeps the bubble's player
	    	if (this.sound == null)
	    		this.sound = MediaPlayer.create(context,
	    			this.getResources().getIdentifier("musicbubbles_sound_"+ inc, "raw", thisPackageName));

	    	//Set image
			this.setBackgroundResource(resources.getIdentifier("musicbubbles_object_"+inc+"_"+rand.nextInt(5), "drawable", thisPackageName));
			// rand.nextInt(5) above picks one of five object images, 0 to 4, as the background
			// behind this bubble image.
			this.setImageResource(resources.getIdentifier("musicbubbles_bubble_"+inc, "drawable", thisPackageName));
			
			//Start animation
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0, 1);
			scaleX.setDuration(1500);
			scaleX.setInterpolator(new BounceInterpolator());
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0, 1);
			scaleY.setDuration(1500);  
			scaleY.setInterpolator(new BounceInterpolator());  
			// Drops from one side above the top edge to y 0 in 750 ms, while scaling runs 1500 ms,
			// so the set ends after 1500 ms.
			ObjectAnimator moveY = ObjectAnimator.ofFloat(this, "y", -side, 0);
			moveY.setDuration(750);
			move = new AnimatorSet();
			move.playTogether(scaleX, scaleY, moveY);
			
			move.addListener(new AnimatorListenerAdapter() 
			{
				@Override
				public void onAnimationEnd(Animator animation) 
		        {
					// Taps count only from here until the next tap or the next pop-in.
					block = false;
					standbyMove();
				}
			});
			move.start();
	    }
	    
	    public void standbyMove()
	    {	    	
	    	// currentSpeed is shared, so this bubble's duration depends on how many falls any
	    	// bubble began before it.
	    	int duration = speeds[currentSpeed];
	    	currentSpeed++;
	    	
	    	if (currentSpeed == 7)
	    	{
	    		currentSpeed = 0;
	    		mixPositions();
	    	}
	    	
	    	//Random rotation direction
    		int rotateDir = 1;
    		if (rand.nextBoolean())
    		{
    			rotateDir = -1;
    		}
	    	
			//Start animation
			ObjectAnimator moveY = ObjectAnimator.ofFloat(this, "y", getY(),screenHeight-side);
			moveY.setInterpolator(new DecelerateInterpolator (1.5f));
			moveY.setDuration(duration);
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1, 0);
			scaleX.setDuration(duration);
			scaleX.setInterpolator (new AccelerateInterpolator (2.5f));
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1, 0);
			scaleY.setDuration(duration);  
			scaleY.setInterpolator (new AccelerateInterpolator (2.5f));  
			// Tilts up to 24 degrees either way; four alternating passes of duration/6 end back at
			// 0 after two thirds of the fall, for example 4 × 1666 ms in a 10000 ms fall.
			ObjectAnimator rotate = ObjectAnimator.ofFloat(this, "rotation", 0, rand.nextInt(25)*rotateDir);
			rotate.setInterpolator (new AnticipateOvershootInterpolator ());  
			rotate.setDuration(duration/6);
			rotate.setRepeatCount(3);
			rotate.setRepeatMode(ValueAnimator.REVERSE);			
			
			move = new AnimatorSet();
			move.playTogether(rotate, scaleX, scaleY, moveY);
			
			move.addListener(new AnimatorListenerAdapter() 
			{
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					// Cancelling a set also delivers onAnimationEnd, so clicked, set before the
					// cancel in clicked(), keeps a tapped bubble from being set up twice.
					if (clicked == false)
					{
						Bubble.this.setup();
					}
				}
			});			
			
			move.start();
	    }
	    
	    public void clicked()
	    {
			this.clicked = true;
			this.block = true;
	    	move.cancel();
			// Only the foreground changes; the object background set in setup stays and falls with
			// the view.
			this.setImageResource(R.drawable.musicbubbles_trans);
			if (this.sound != null)
			{
				this.sound.start();
			}

			// Falls to screenHeight, fully below the bottom edge, making one full turn in 1500 ms.
			ObjectAnimator moveY = ObjectAnimator.ofFloat(this, "y", getY(), screenHeight);
			moveY.setDuration(1500);
			ObjectAnimator rotate = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
			rotate.setInterpolator (new AccelerateInterpolator (0.75f));
			rotate.setDuration(1500);	
			
			move = new AnimatorSet();
			move.playTogether(rotate, moveY);		
			
			move.addListener(new AnimatorListenerAdapter() 
			{
				@Override
				public void onAnimationEnd(Animator animation) 
		        {
					// Re-enters with a fresh pop-in; setup resets clicked and reuses the existing
					// sound player.
					Bubble.this.setup();
				}
			});
			move.start();
	    }
	    
	    
        @Override
        public boolean onTouchEvent (MotionEvent event)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
            	if(this.block == false)
            	{
            		clicked();
            	}
            	break;
            	
            default:
            	break;
            }
			// Returning true for every event keeps the whole gesture here, but only an ACTION_DOWN
			// on an unblocked bubble counts as a tap.
			return true;
        }
	}
}
