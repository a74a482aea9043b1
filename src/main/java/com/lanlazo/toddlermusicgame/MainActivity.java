/*
 * Hosts the game screens in gameLayout and a scrolling strip of icons for other apps in adsLayout.
 * On the first window focus it reads the layout width to size the ad bar, then posts initialize.
 * initialize checks connectivity, shows FragmentHome and posts initializeAds, which counts
 * sessions in preferences, shuffles the package list and fills the icon strip. Tapping an icon
 * launches that app if it is installed and otherwise opens its store listing, while touchBlock
 * stops repeat taps. The back key goes from a game to home, then to FragmentYoutube, and finishes
 * only after readyToExit is set.
 */
package com.lanlazo.toddlermusicgame;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class MainActivity extends Activity
{
	/**
	 * When false, back shows FragmentHome again and sets this to true.
	 */
	public static boolean homeVisible = true;
	
    private static final String LOG_TAG = "DevLog";
    private AdView adView;

	LinearLayout topLayout;
	RelativeLayout adsLayout;
	LinearLayout houseAdsLinearLayout;
	HorizontalScrollView houseAdsScrollView;
	Context context;
	Random rand;
	Resources resources;
	String thisPackageName;
	
	boolean initialized = false;
	/**
	 * Set 2500 ms after the video screen appears; after that, back finishes the activity.
	 */
	boolean readyToExit = false;
	/**
	 * Once true, back on the home screen does nothing until readyToExit is set.
	 */
	boolean ytVisible = false;
	boolean isTablet = false;
	boolean hasInternet = false;
	
	int sessionsCount = 0;
	
	/**
	 * Shared with fragments. GameSoundBoard releases it and sets it to null, so every use here
	 * checks for null first.
	 */
	public static MediaPlayer backgroundSound = null;
	
	/**
	 * True from an icon tap until the next resume or a failed store open; while true, icon taps
	 * are ignored.
	 */
	boolean touchBlock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Installs Crash as the handler for uncaught exceptions on any thread.
        Thread.setDefaultUncaughtExceptionHandler(new Crash(this));
        setContentView(R.layout.activity_main);
        // The volume keys then change the music stream even while no sound is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
        if (adView != null)
        {
            adView.resume();
        }
        if(backgroundSound != null)
        	backgroundSound.start();
        
        // Coming back from a launched app or store page makes the icons respond to taps again.
        touchBlock = false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// By the first focus the views are measured, so getWidth is not zero. The flag stops later
		// focus changes from building everything again.
		if(!initialized)
		{
			initialized = true;
			
			topLayout = (LinearLayout) findViewById(R.id.topLayout);
			adsLayout = (RelativeLayout) findViewById(R.id.adsLayout);
		    adView = new AdView(this);
		    
		    float scale = getResources().getDisplayMetrics().density;
		    
		    // Wide screens get a taller ad bar
		    if((topLayout.getWidth() / scale) > 729)
		    {
		    	isTablet = true;
		    	
		    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(91 * scale));
		    	adsLayout.setLayoutParams(layoutParams);  	
			    
			    topLayout.invalidate();
		    }
		    
		    Handler handler = new Handler();
		    // Posting with a 1 ms delay makes initialize run after this callback returns instead
		    // of inside it.
		    handler.postDelayed(new Runnable() { 
		         public void run() {
		        	
		 	    	initialize();
		         }
		    }, 1);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	
        if (adView != null)
        {
            adView.pause();
        }
        
        if(backgroundSound != null)
        	backgroundSound.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		 if (adView != null)
	     {
	            adView.destroy();
	     }
		 
		 if(backgroundSound != null)
		 {
			 backgroundSound.release();
			 backgroundSound = null;
		 }
	}

	public void initialize()
	{
		context = getApplicationContext();
		rand = new Random();
		
		resources = getResources();
		thisPackageName = getPackageName();		
		
		ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork=cm.getActiveNetworkInfo();
		
		// Only an active network that is connected or connecting counts as internet.
		if (activeNetwork != null)
			if(activeNetwork.isConnectedOrConnecting())
				hasInternet = true;
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		Fragment frag = new FragmentHome();
		ft.replace(R.id.gameLayout, frag);
		ft.commit();
		
	    Handler handler = new Handler();
	    // Posting lets the home transaction and a layout pass run first, so the adsLayout height
	    // read for the icon size is already measured.
	    handler.postDelayed(new Runnable() { 
	         public void run()
	         {
	        	initializeAds();
	         }
	    }, 1);
	}
	
	public void initializeAds()
	{
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		// The stored count is sent as the event label, then increased and saved: the first launch
		// sends 0 and stores 1.
		sessionsCount = sharedPref.getInt("SESSIONS_COUNT", 0);
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);		
		easyTracker.send(MapBuilder.createEvent("sessionsCounter", thisPackageName, Integer.toString(sessionsCount), null).build());
				
		if (hasInternet && sessionsCount > 1 && sessionsCount%2 == 0)
		{
		}
		
		sessionsCount++;
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("SESSIONS_COUNT", sessionsCount);
		editor.commit();
		
		// House ads are always shown; the banner branch below is not reached
		boolean displayingHouse = true;
		
		if(displayingHouse)
		{  
			// Shuffles the package names in place with Fisher–Yates. Icon tags index this shuffled
			// array, so it must not be reordered after the icons are built, or taps would open the
			// wrong app.
			for (int i = packages.length - 1; i > 0; i--)
			{
			      int index = rand.nextInt(i + 1);
			      String a = packages[index];
			      packages[index] = packages[i];
			      packages[i] = a;
			}
			
			houseAdsScrollView = new HorizontalScrollView(context);
			houseAdsScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			adsLayout.addView(houseAdsScrollView);
			
			houseAdsLinearLayout = new LinearLayout(context);
			houseAdsLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			houseAdsScrollView.addView(houseAdsLinearLayout);
			
			for(int i=0; i<packages.length; i++)
			{
				// Icons are square with a side equal to the ad bar height, so a 136 px bar gives
				// 136 by 136 icons.
				int size = adsLayout.getHeight();
				
				ImageView imgView = new ImageView(context);
				imgView.setTag(i);
				imgView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				// The drawable is looked up by the name icon_ plus the package entry;
				// getIdentifier returns 0 if no drawable has that name.
				imgView.setImageResource(resources.getIdentifier("icon_" + packages[i], "drawable", thisPackageName));
				
				houseAdsLinearLayout.addView(imgView);
				imgView.setOnClickListener(houseAdClickListener);
			}
		}
		else
		{
			adView = new AdView(this);
			adsLayout.addView(adView);
			
		    if(isTablet)
		    	adView.setAdSize(AdSize.LEADERBOARD);
		    else
		    	adView.setAdSize(AdSize.FULL_BANNER);
	            
		    adView.setAdUnitId(getString(R.string.adID));
		    AdRequest adRequest = new AdRequest.Builder().addTestDevice("D0CFD2C434A173A0DADD858E44B8A457").build();
		    adView.loadAd(adRequest);
		}
	}
	
	String packages[] = {
			"babybubbles",
			"aeroplanetrip",
			"planesrocketsshapes",
			"racingnumbers",
			
			"abcanimalsmemory",
			"abclearnletters",
			"toddleranimalsounds",
			"animalsoundsscratch",
			
			"carcitystickers",
			"toddlercarpuzzle",
			"carquiz",
			"carshapespuzzle",
			
			"toddlercoloringcars",
			"toddlersketchdoodledraw",
			"drawingcoloring",	
			
			"findtheway",
			"freegamesforkids",
			"horsesimulator",
			
			"matchshapes",
			"matchthecar",
			"carprofessions",
			"memorygame",
			"toddlermusicgame",
			
			"olaolochase",
			"pirateship",
			
			"fruitconnect",
			"surpriseeggs",	
			"surpriseeggsgames",
			
			"gamesforboys",
			"gamesforgirls",		
			"toddlercars",
			"trafficlights",
			"watertheplant",
			
			"professionspuzzle",
			"moletunnel",	
			"piratesandmermaidsstickers",
			"animalsquiz"	
	};
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		// Back always returns true, so the system's default back handling never runs. Other keys
		// go to the superclass.
		boolean ret = true;		 
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is pressed within 2500 ms of the video screen appearing finds ytVisible and
			// homeVisible both true, so nothing happens.
			if(readyToExit)
			{
				finish();
			}
			else
			{
				if(!homeVisible)
				{
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					
					Fragment frag = new FragmentHome();
					ft.replace(R.id.gameLayout, frag);
					ft.commit();
					
					homeVisible = true;
				}
				else if(!ytVisible)
				{
					ytVisible = true;
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					
					Fragment frag = new FragmentYoutube();
					ft.replace(R.id.gameLayout, frag);
					ft.commit();
				    
					Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
				         public void run() {
				        	readyToExit = true;		        	
				         }
				    }, 2500);
				}
			}
		}
		else 
			ret = super.onKeyDown(keyCode, event);		
		return ret;
	}
	
	View.OnClickListener houseAdClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
			// Only the first tap goes through, which keeps several launches or store pages from
			// opening at once.
			if(!touchBlock)
			{
				touchBlock = true;
				iconClicked(v);
			}
		}
	};
	  
	public void iconClicked(View v)
	{
		// The tag is an index into the shuffled packages. The package name is formed as
		// com.lanlazo. plus that entry.
		String appName = "com.lanlazo." + packages[Integer.parseInt(v.getTag().toString())];
		
		if (isAppInstalled(appName))	
		{
			try
			{
			    // getLaunchIntentForPackage returns null for a package with no launcher activity,
			    // and throwing sends that case to the catch.
			    Intent i = getPackageManager().getLaunchIntentForPackage(appName);
			    if (i == null)
			        throw new PackageManager.NameNotFoundException();

			    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    i.addCategory(Intent.CATEGORY_LAUNCHER);
			    startActivity(i);
			    
			    // Closes this app after the other one has been started.
			    finish();
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}			    

		else 
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Apps that are not installed open their store listing through the market scheme. With
			// no store app to open it the tap does nothing, and the icons take taps again.
			i.setData(Uri.parse("market://details?id=" + appName));
			try
			{
				startActivity(i);
			}
			catch (ActivityNotFoundException e)
			{
				touchBlock = false;
			}
		}
	 }
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which gives
	 * false; any result it returns means true.
	 */
	private boolean isAppInstalled(String uri)
	{
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try
	    {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        app_installed = false;
	    }
	    return app_installed ;
	}
}
