/*
 * Runs a memory card game of twelve cards in a 4 by 3 grid, holding six pictures twice each.
 * initialize fills collection with (tag, drawable) pairs once, and showCards shuffles it, gives
 * the card views fresh ids and wires their clicks. A first click uncovers a card; a second,
 * different card is accepted only after the first flip ends. One second later correct clears the
 * pair or cover turns it back. The clicked and flipped flags gate clicks across these steps. Six
 * matches deal a new round, and each resume after a pause deals one too.
 */
package com.lanlazo.toddlermusicgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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

import java.util.HashMap;
import java.util.Random;

public class GameMemory extends Fragment {
	private static final String LOG_TAG = "DevLog";
	private Tracker tracker;
	
	/**
	 * resInitialized keeps freeResources to one run per load; firstRun lets the first onResume
	 * skip initResources, which initialize calls itself.
	 */
	boolean resInitialized = false , firstRun = true;
	
	Random rand;
	RelativeLayout topLayout;
	RelativeLayout centerLayout;
	
	//---- package manager resource manager ----//
	Resources resources;
	String thisPackageName;
	Context context;
	//---- package manager resource manager ----//
	
	MediaPlayer falseSound = null, 
				correctSound = null,
				finalizeSound = null,
				pictureSound = null;
	
	int rotation = 0;
	boolean flipped = false;
	/**
	 * Cards per row; correct also derives the pair count from it (4 * 3 / 2 = 6).
	 */
	final int Size = 4;
	/**
	 * Each row is (tag, drawable id). Picture k sits at tag 2k in two rows, and rows are shuffled
	 * as whole pairs each round.
	 */
	int[][] collection = new int[12][2];

	/**
	 * clicked means the first card of a pair is chosen; flipped means the last uncover has
	 * finished its animation. Together they decide which click is accepted.
	 */
	boolean clicked = false;
	int correctCount = 0;
	/**
	 * First view id of the next deal; it grows by 12 each round, and the ids serve findViewById
	 * and resourceIds lookups.
	 */
	int nextViewId = 1331;
	/**
	 * Maps a card's view id, as a string, to its picture drawable; uncover reads it to show the
	 * face.
	 */
	HashMap resourceIds = new HashMap();
	ImageView[] imageViews = new ImageView[12];
	
	int clickedTag;
	int clickedId;
	/**
	 * Runs the delayed pair checks; freeResources clears its queue.
	 */
	final Handler h = new Handler();
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        
        View view = inflater.inflate(R.layout.empty_layout, container, false);
        topLayout = (RelativeLayout)view.findViewById(R.id.emptyLayoutTop);
        
        // build the game once the layout has its size
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        });
        
        return view;
    }
	
	
	@Override
	public void onActivityCreated(Bundle bundle) {
	    super.onActivityCreated(bundle);
	    
	    tracker = EasyTracker.getInstance(getActivity());
	}
	/**	called when parent activity pauses. 
	 */
	public void onPause(){
		super.onPause();
		// Frees only what a load created, and only once.
		if(resInitialized)
			freeResources();
	}
	
	/**	called when parent activity resumes. 
	 * 
	 */
	public void onResume(){
		super.onResume();
		// Later resumes reload sounds and deal a new shuffled round, replacing what onPause
		// dropped.
		if(!firstRun){
			initResources();
		}
		firstRun = false;
		
		tracker.set("&cd", getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
	}
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Runs once, from the Runnable posted in onCreateView, after layout. It stops the shared
	 * background music, builds the centred container and the twelve views, fills collection, then
	 * deals the first round through initResources.
	 */
	public void initialize(){
		context = getActivity();
		thisPackageName = context.getPackageName();
		//---- package resources manager ----//
		resources = getResources();
		
		rand = new Random(); 
		
		//---- sound preparations ----//
		if(MainActivity.backgroundSound != null){
			if(MainActivity.backgroundSound.isPlaying())
				MainActivity.backgroundSound.stop();
			MainActivity.backgroundSound.release();
			MainActivity.backgroundSound =  null;
		}
		
		//---- topLayout preparations ----//
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        
		centerLayout = new RelativeLayout(context);
		centerLayout.setLayoutParams(lp);
		
		topLayout.addView(centerLayout);
		
		
		for (int ii = 0; ii < 12 ; ++ii) {
			imageViews[ii] = new ImageView(context);
			// Click sounds are off so only the game's own sounds play.
			imageViews[ii].setSoundEffectsEnabled(false);
		}
		
		//---- initializing collection: each picture twice ----//
		int inc = 0;
		// Steps i = 0, 2, …, 10 while inc counts 0 to 5. Rows 4 and 5 both get tag 4 and
		// memory_picture_2, so tag / 2 gives the picture index that uncover uses for its sound.
		for (int i = 0; i < 12; i += 2) {
			int tag = i;
			int drawableResourceId = getResources().getIdentifier("memory_picture_"+inc, "drawable", thisPackageName );
			inc++;
			
			collection[i][0] = tag;
			collection[i][1] = drawableResourceId;
			
			collection[i + 1][0] = tag;
			collection[i + 1][1] = drawableResourceId;
		}
		this.initResources();
	}
	
	public void initResources(){
		// Resetting the flags keeps a round cut off mid-pair from blocking clicks in the new deal.
		clicked = false;
		flipped = false;
		correctCount = 0;
		// Only these two sounds are made up front; the correct and picture sounds are created each
		// time they play.
		falseSound = MediaPlayer.create(context, R.raw.memory_false);
		finalizeSound = MediaPlayer.create(context, R.raw.memory_finalize);
		
		topLayout.setBackgroundResource(R.drawable.memory_background_graphic);
		
		this.showCards();
		resInitialized = true;
	}
	
	
	public void freeResources(){
		// Drops pending pair checks so none run while paused.
		h.removeCallbacksAndMessages(null);
		if(falseSound != null){
			falseSound.release();
			falseSound = null;
		}
		if(correctSound != null){
			correctSound.release();
			correctSound = null;
		}
		if(finalizeSound != null){
			finalizeSound.release();
			finalizeSound = null;
		}
		if(pictureSound != null){
			pictureSound.release();
			pictureSound = null;
		}
		
		
		for(int i =0; i < imageViews.length; i++)
			imageViews[i].setImageDrawable(null);
		
		topLayout.setBackgroundDrawable(null);
		resInitialized = false;
	}
	/**
	 * Fisher–Yates shuffle: each step swaps row i with a random row from 0 to i. Whole rows move,
	 * so each tag stays with its drawable.
	 */
	private void ShuffleArray(int[][] ar)
	  {
	    Random rnd = new Random();
	    for (int i = ar.length - 1; i > 0; i--)
	    {
	    	int index = rnd.nextInt(i + 1);
	    	
	      int[] temp = ar[index];
	      ar[index] = ar[i];
	      ar[i] = temp;
	    }
	  }

	public void showCards(){

		centerLayout.removeAllViews();
		ShuffleArray(collection);
		
		// Ids run from nextViewId to nextViewId + 11. The first deal uses 1331 to 1342, and
		// nextViewId ends at 1343.
		int counter = nextViewId + 12;
		int helper = 0;
		int row = 0;
		int inc = 0;

		
		for (int i = nextViewId; i < counter; i++) {
			final ImageView img = imageViews[inc];
			inc++;

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// A card is width/4.5 by height/3.5; a 900 by 700 layout gives 200 by 200 cards.
			param.width = (int) Math.ceil(topLayout.getWidth() / 4.5);
			param.height = (int) Math.ceil(topLayout.getHeight() / 3.5);

			img.setId(i);
			img.setImageResource(R.drawable.memory_reverse);
			img.setTag(collection[helper][0]);
			resourceIds.put(Integer.toString(i), collection[helper][1]);
			
			// The row steps up at helper 4 and 8, giving three rows of Size cards.
			if ((helper % Size) == 0 && helper > 0)
				row++;

			// Left margin is column times card width, top margin is row times height/3. With 900
			// by 700, helper 5 is column 1, row 1: left 200, top 233.
			param.setMargins((int) ((helper % Size) * Math.ceil(topLayout.getWidth() / 4.5)),
					((topLayout.getHeight() / 3) * row), 0, 0);

			img.setLayoutParams(param);
			centerLayout .addView(img);
			
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// First card: accepted only when no pair is pending and no flip is marked
					// done.
					if (clicked == false && flipped == false) {
						clicked = true;
						clickedTag = Integer.parseInt(img.getTag().toString());
						clickedId = img.getId();
						uncover(img);
					} else if (clicked == true && flipped == true && clickedId != img.getId()) {
						clicked = false;
						uncover(img);

						// Equal tags mean the same picture.
						if (clickedTag == Integer.parseInt(img.getTag().toString()) && clickedId != Integer.parseInt(img.getTag().toString())) {
							
							final int idd = img.getId();
							// After a second, clears both cards and plays the correct sound;
							// resetting flipped reopens clicks.
							h.postDelayed(new Runnable() {
								public void run() {

									correct((ImageView) getView().findViewById(clickedId),
											(ImageView) getView().findViewById(idd), Size);

									if(correctSound != null){
										correctSound.release();
										correctSound = null;
									}
									correctSound = MediaPlayer.create(context, 
											resources.getIdentifier("memory_correct","raw", thisPackageName));
									if(correctSound != null)
										correctSound.start();
									
									flipped = false;
								}
							}, 1000);

						} else {
							final int idd = img.getId();
							// After a second, turns both cards back; cover resets flipped when its
							// animation ends.
							h.postDelayed(new Runnable() {
								public void run() {
									
								cover((ImageView) getView().findViewById(clickedId),
										(ImageView) getView().findViewById(idd));
								
								
								if(falseSound != null)
									falseSound.start();
								
								}
							}, 1000);
						}
					}
				}
			});
			helper++;
			nextViewId++;
		}
		topLayout.invalidate();
	}

	/**
	 * Blanks both cards and removes their listeners so they can't be picked again. After size * 3
	 * / 2 = 6 matches it plays the finale and deals a new round.
	 */
	public void correct(ImageView img1, ImageView img2, int size) {
		img1.setBackgroundColor(Color.TRANSPARENT);
		img2.setBackgroundColor(Color.TRANSPARENT);
		img1.setImageDrawable(null); 
		img2.setImageDrawable(null); 
		img1.setOnClickListener(null);
		img2.setOnClickListener(null);
		correctCount++;
		if (correctCount == size * 3 / 2) {
			
			if(finalizeSound != null)
				finalizeSound.start();
			
			clicked = false;
			correctCount = 0;
			showCards();
		}
	}

	/**
	 * Plays the picture's sound (tag / 2 picks memory_sound_0 to 5), rotates the card edge-on,
	 * swaps in its face at 90° and rotates back. flipped turns true only when the second half
	 * ends, which is what unlocks the second click.
	 */
	public void uncover(final ImageView card) {
		if(pictureSound != null){
			pictureSound.release();
			pictureSound = null;
		}
		pictureSound = MediaPlayer.create(context, resources.getIdentifier
				("memory_sound_"+ Integer.parseInt(card.getTag().toString())/2,"raw", thisPackageName ) );
		if(pictureSound != null)
			pictureSound.start();
		
		rotation = 0;
		ObjectAnimator animation = ObjectAnimator.ofFloat(card, "rotationY", 0.0f, 90f);
		animation.setDuration(300);
		animation.setRepeatCount(0);
		
		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				card.setImageResource((Integer)resourceIds.get(Integer.toString(card.getId())));
				ObjectAnimator animation2 = ObjectAnimator.ofFloat(card, "rotationY", 90f, 0f);
				animation2.setDuration(300);
				animation2.setRepeatCount(0);
				
				animation2.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						flipped = true;
					}
				});
				animation2.start();
			}
		});
		animation.start();
	}

	/**
	 * Rotates both cards edge-on together. The first card's animation end swaps both to the back
	 * image, and flipped clears when the first card's return rotation ends.
	 */
	public void cover(final ImageView img1, final ImageView img2) {
		rotation = 180;
		ObjectAnimator animation = ObjectAnimator.ofFloat(img1, "rotationY", 0.0f, 90f);
		ObjectAnimator animationSecond = ObjectAnimator.ofFloat(img2, "rotationY", 0.0f, 90f);
		animation.setDuration(300);
		animation.setRepeatCount(0);
		animationSecond.setDuration(300);
		animationSecond.setRepeatCount(0);
		
		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				img1.setImageResource(R.drawable.memory_reverse);
				img2.setImageResource(R.drawable.memory_reverse);
				ObjectAnimator animation2 = ObjectAnimator.ofFloat(img1, "rotationY", 90f, 0f);
				ObjectAnimator animation2Second = ObjectAnimator.ofFloat(img2, "rotationY", 90f, 0f);
				animation2.setDuration(300);
				animation2.setRepeatCount(0);
				animation2Second.setDuration(300);
				animation2Second.setRepeatCount(0);
				
				animation2.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						flipped = false;
					}
				});
				animation2.start();
				animation2Second.start();
			}
		});
		animation.start();
		animationSecond.start();
	}
}
