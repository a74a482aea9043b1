/*
 * Runs a toddler piano game on a grid of eight colored keys, each playing its own sound when
 * touched. Once the layout has a size, the keys are built, their players and images are loaded,
 * and the game demonstrates a song by sending synthetic touch events through the same listener
 * that real touches use, one note at a time on a shared handler. After the demonstration the keys
 * accept touches in learn mode, where the next key to press is highlighted and pressing the last
 * note moves on to the next song after a pause. Stopping the fragment cancels pending notes and
 * releases the players; the next resume reloads them and starts again from the first song.
 */
package com.lanlazo.toddlermusicgame;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Random;

public class GameColorPiano extends Fragment {

	private Tracker tracker;

	private static final String LOG_TAG = "DevLog";
	String thisPackageName;
	boolean resInitialized = false;
	boolean firstRun = true;
	Context context;
	RelativeLayout topLayout;
	/**
	 * One player per key, indexed like keys; entries are null after freeResources until
	 * initResources runs again.
	 */
	private MediaPlayer[] media = new MediaPlayer[8];
	/**
	 * Key views indexed 0 to 7; each view's tag holds its own index, which the listener reads to
	 * find its image and sound.
	 */
	ImageView[] keys = new ImageView[8];
	int screenWidth;
	int screenHeight;
	Resources resources;
	Random rand;

	int pressedKey;
	// Every note and pause of the songs is posted here, so leaving the game can drop them all.
	final Handler handler = new Handler();
	
	
	//Songs: each note is {key index, tempo divisor}
	int [][] song1 = new int [][]{{4,2},{2,2},{2,2},{3,2},{1,2},{1,2},{0,2},{2,4},{4,4}};
	int [][] song2 = new int [][]{{4,2},{2,2},{2,2},{3,2},{1,2},{1,2},{0,2},{2,4},{0,4}};
	int [][] song3 = new int [][]{{0,2},{0,2},{5,2},{5,2},{6,2},{6,2},{5,2},{4,1},{4,2},{3,2},{3,2},{2,2},{2,2},{1,2}};
	int [][] song4 = new int [][]{{5,2},{5,2},{4,2},{4,2},{3,2},{3,2},{2,2}};
	int [][] song5 = new int [][]{{5,2},{5,2},{4,2},{4,2},{3,2},{3,2},{2,2},{1,1},{1,2},{5,2},{5,2},{6,2},{6,2},{5,2}};
	int [][] song6 = new int [][]{{4,2},{4,2},{3,2},{3,2},{2,2},{2,2},{1,2}};
	int [][] song7 = new int [][]{{5,2},{4,2},{3,2},{4,2},{5,2},{5,2},{5,2},{4,1},{4,2},{4,2},{5,1},{5,2},{5,2}};
	int [][] song8 = new int [][]{{5,2},{4,2},{3,2},{4,2},{5,2},{5,2},{5,2},{5,2},{4,2},{4,2},{5,2},{5,2},{3,2},};
	int [][] song9 = new int [][]{{0,2},{1,2},{2,2},{0,2},{0,2},{1,2},{2,2},{0,2},{2,2},{3,2},{4,2},{2,2},{3,2},{4,2}};
	int [][] song10 = new int [][]{{4,2},{5,4},{4,4},{3,4},{2,2},{0,2},{4,2},{5,4},{4,4},{3,4},{2,2},{0,2}};
	
	/**
	 * Index into songsList of the song being demonstrated or learned.
	 */
	int currentSong = 0;
	/**
	 * Order in which songs are demonstrated; learnSong steps through it and wraps back to index 0.
	 */
	int [][][] songsList = new int [][][]{song1,song2,song3,song4,song5,song6,song7,song8};
	/**
	 * Position within the current song, shared by playback and learn mode; each resets it to 0
	 * before handing over to the other.
	 */
	int noteCounter = 0;
	/**
	 * True while the player is expected to copy the song; the listener then checks each press and
	 * highlights the next key.
	 */
	boolean learnMode = false;
	
	
	//main listener for the notes
	View.OnTouchListener play;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.empty_layout, container, false);
		topLayout = (RelativeLayout) view.findViewById(R.id.emptyLayoutTop);

		// Initialization waits for this post because key sizes come from the layout's width, which
		// is 0 before the first layout pass.
		topLayout.post(new Runnable() {
			public void run() {
				initialize();
			}
		});

		return (view);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public void onResume (){
		super.onResume();
		// The first resume is skipped because the posted initialize loads resources; later resumes
		// reload what onStop released, and a resume without a stop keeps what is loaded.
		if(!firstRun && !resInitialized){
			initResources();
		}
		firstRun = false;
		
		// Reports the screen view under the class's simple name.
		tracker.set("&cd", this.getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop (){
		super.onStop();
		if ( resInitialized )
		{
			freeResources();
		}
	}
	
	public void freeResources() 
	{ 
		// Cancelling pending runnables first stops a playing song or a pending song change from
		// reaching players released below.
		handler.removeCallbacksAndMessages(null);
		play = null;
		for ( int i= 0 ; i < 8 ; i++ )
		{
			if ( media[i] != null )
			{
				if (media[i].isPlaying()) {
					media[i].stop();
				}
				media[i].release();
				media[i] = null;
			}
			keys[i].setImageDrawable(null);
			keys[i].setOnTouchListener(null);
		}

		resInitialized = false;
		System.gc();
	}

	public void initResources() 
	{
		for ( int i= 0 ; i < 8 ; i++ )
		{
			// Sounds are looked up by each key's tag and images by loop index; both run from 0 to
			// 7 here, so key 3 gets colorpiano_sound_3 and colorpiano_3.
			media[i] = MediaPlayer.create(context, resources.getIdentifier("colorpiano_sound_"+keys[i].getTag(), "raw", thisPackageName));
			keys[i].setImageResource(resources.getIdentifier("colorpiano_"+Integer.toString(i), "drawable", thisPackageName));
		}

		resInitialized = true;
		
		// setup resets the song state, so each reload restarts from the first song.
		setup();
	}
	
	
	public void initialize(){

		rand = new Random();
		context = getActivity();
		resources = getResources();

		thisPackageName = context.getPackageName();


		//Free resources of MainActivity on create
		if (MainActivity.backgroundSound != null){
			if (MainActivity.backgroundSound.isPlaying()) {
				MainActivity.backgroundSound.stop();
			}
			MainActivity.backgroundSound.release();
			MainActivity.backgroundSound = null;
		}

		screenWidth = topLayout.getWidth();
		screenHeight = topLayout.getHeight();
	
		
		//Create ImageViews
		ImageView C1 = new ImageView(context);
		C1.setTag(0);
		// Ids 1 to 8 give each key a distinct id for the RIGHT_OF and BELOW layout rules in setup
		// to refer to.
		C1.setId(1);
		keys[0] = C1;
		
		ImageView D = new ImageView(context);
		D.setTag(1);
		D.setId(2);
		keys[1] = D;
		
		ImageView E = new ImageView(context);
		E.setTag(2);
		E.setId(3);
		keys[2] = E;
		
		ImageView F = new ImageView(context);
		F.setTag(3);
		F.setId(4);
		keys[3] = F;
		
		ImageView G = new ImageView(context);
		G.setTag(4);
		G.setId(5);
		keys[4] = G;
		
		ImageView A = new ImageView(context);
		A.setTag(5);
		A.setId(6);
		keys[5] = A;
		
		ImageView B = new ImageView(context);
		B.setTag(6);
		B.setId(7);
		keys[6] = B;
		
		ImageView C2 = new ImageView(context);
		C2.setTag(7);
		C2.setId(8);
		keys[7] = C2;

		// Views are added only here; later reloads reuse them and only swap players, images and
		// listeners.
		for ( int i= 0 ; i < 8 ; i++ ){
			topLayout.addView(keys[i]);
		}

		initResources();

		topLayout.invalidate();
	}

	public void setup () {

		currentSong = 0;
		noteCounter = 0;
		learnMode = false;
		
		// One listener serves both the demonstration, which dispatches synthetic events to a key,
		// and real touches once the song ends.
		play = new View.OnTouchListener() {

			@SuppressWarnings("unused")
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				int keyNb = (Integer) v.getTag();

				switch (action) {

				case MotionEvent.ACTION_DOWN:
					keys[keyNb].setImageResource(resources.getIdentifier("colorpiano_pressed_"+Integer.toString(keyNb), "drawable", thisPackageName));

					//Play sounds
					pressedKey = keyNb;
					// A player that is still sounding is replaced by a fresh one, because a
					// stopped MediaPlayer cannot start again without being prepared; this lets a
					// key retrigger its note from the start.
					if (media[keyNb] != null){
						if (media[keyNb].isPlaying()){
							media[keyNb].stop();
							media[keyNb].release();
							media[keyNb] = null;
							media[keyNb] = MediaPlayer.create(context, resources.getIdentifier("colorpiano_sound_"+v.getTag(), "raw", thisPackageName));
						}
					}
					media[keyNb].start();
					if(learnMode){
						learnSong(songsList[currentSong], keyNb);
					}

					// Returning true on down keeps the rest of the gesture coming to this key, so
					// its up event restores the plain image.
					return true;

				case MotionEvent.ACTION_UP:
					keys[keyNb].setImageResource(resources.getIdentifier("colorpiano_"+Integer.toString(keyNb), "drawable", thisPackageName));
					// learnSong has already advanced noteCounter on the down press, so the
					// highlight lands on the note after the one just played; a wrong key leaves
					// the counter, and so the highlight, unchanged.
					if(learnMode){
						//Highlight the next key to press
						keys[songsList[currentSong][noteCounter][0]].setImageResource(resources.getIdentifier("colorpiano_topress_"+Integer.toString(songsList[currentSong][noteCounter][0]), "drawable", thisPackageName));
					}
					break;

				case MotionEvent.ACTION_MOVE:

				case MotionEvent.ACTION_CANCEL:
					break;

				default:
					keys[keyNb].setImageResource(resources.getIdentifier("colorpiano_"+Integer.toString(keyNb), "drawable", thisPackageName));
					break;
				}
				return false;
			}

		};
		
		for ( int i= 0 ; i < 8 ; i++ ){
			//Setting up the piano layout
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(topLayout.getWidth()/4, topLayout.getWidth()/4);
			keys[i].setScaleType(ImageView.ScaleType.FIT_XY);
			keys[i].setImageResource(resources.getIdentifier("colorpiano_"+Integer.toString(i), "drawable", thisPackageName));
			// Keys 0 to 3 form the top row from left to right; keys 4 to 7 form the row beneath,
			// each placed below the key four indices before it.
			if (i == 0){
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				keys[i].setLayoutParams(param);
			}
			if (i > 0 && i < 4){
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.addRule(RelativeLayout.RIGHT_OF, keys[i-1].getId());
				keys[i].setLayoutParams(param);
			}
			if (i == 4){
				param.addRule(RelativeLayout.BELOW, keys[i-4].getId());
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				keys[i].setLayoutParams(param);
			}
			if (i > 4){
				param.addRule(RelativeLayout.RIGHT_OF, keys[i-1].getId());
				param.addRule(RelativeLayout.BELOW, keys[i-4].getId());
				keys[i].setLayoutParams(param);
			}
		}
		
		//Start the first song
		playSong(songsList[0]);
		
		
		topLayout.invalidate();
	}
	
	//Plays a song
	public void playSong(final int [][] song){

		// Each call schedules one note after 1000/divisor ms, so 500 ms for divisor 2 and 250 ms
		// for 4; the note's up event runs 100 ms later and schedules the next call, so notes never
		// overlap.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				long downTime = SystemClock.uptimeMillis();
				long eventTime = SystemClock.uptimeMillis() + 100;
				long upTime = SystemClock.uptimeMillis() + 150;
				long evTime = SystemClock.uptimeMillis() + 250;
				float x = 0.0f;
				float y = 0.0f;
				int metaState = 0;
				final MotionEvent EventDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState );
				final MotionEvent EventUp = MotionEvent.obtain(upTime, evTime, MotionEvent.ACTION_UP, x, y, metaState );
				
				// The listener is attached only to this note's key and removed on up, so no key
				// reacts while the song is being demonstrated.
				keys[song[noteCounter][0]].setOnTouchListener(play);
				keys[song[noteCounter][0]].dispatchTouchEvent(EventDown);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// noteCounter still points at the same note here, since during playback
						// only this runnable advances it.
						keys[song[noteCounter][0]].dispatchTouchEvent(EventUp);
						keys[song[noteCounter][0]].setOnTouchListener(null);
						if ((noteCounter + 1) < song.length){
							noteCounter ++;
							playSong(song);
						}
						else if((noteCounter + 1) == song.length){
							
							// Learning checks start again from the first note.
							noteCounter = 0;
							for (int i = 0; i< 8; i++){
								keys[i].setOnTouchListener(play);
							}
							// -1 matches no key index, so this only switches learn mode on.
							learnSong(song,-1);
							keys[song[0][0]].setImageResource(resources.getIdentifier("colorpiano_topress_"+Integer.toString(song[0][0]), "drawable", thisPackageName));
						}
					}
				}, 100);
				
			}
		}, 1000/song[noteCounter][1]);
	}
	
	/**
	 * Compares a press with the note at noteCounter: a match advances the counter, and a match on
	 * the last note finishes the song; any other key only switches learn mode on.
	 */
	public void learnSong(int[][] song,int keyNb){
		learnMode = true;
		// The highlighted key on the last note ends the song, then moves to the next song in the
		// list, wrapping to the first.
		if ((noteCounter + 1) == song.length && keyNb == song[noteCounter][0]){
			
			// After 100 ms every key returns to its plain image and loses its listener, so nothing
			// can be played until the next demonstration attaches listeners again.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					for (int i = 0; i < 8; i++){
						keys[i].setImageResource(resources.getIdentifier("colorpiano_"+Integer.toString(i), "drawable", thisPackageName));
						keys[i].setOnTouchListener(null);
					}
				}
			}, 100);
			// Learn mode is switched off right away, so the up event of this press does not
			// highlight a key.
			learnMode = false;
			noteCounter = 0;
			// With eight songs in the list, index 7 wraps back to 0.
			if((currentSong+1) != songsList.length ){
				currentSong ++;
			}
			else{
				currentSong = 0;
			}
			
			// The next demonstration starts after a 2000 ms pause.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					playSong(songsList[currentSong]);
				}
			}, 2000);
		}
		else if(keyNb == song[noteCounter][0] ){
			if ((noteCounter + 1) < song.length){
				noteCounter ++;
			}
		}
	}
	
}
