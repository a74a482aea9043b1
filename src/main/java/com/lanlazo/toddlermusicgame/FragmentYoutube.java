/*
 * Shows a grid of 35 playlist thumbnails in shuffled order, each of which opens a video link.
 * After the first layout pass, initialize() makes cells one fifth of the height at a 4:3 ratio,
 * centres a 7-column by 5-row grid horizontally, shuffles yt_incs, and gives each ImageView a
 * playlist index as its tag along with the matching playlist_N drawable. A tap sets touchBlock,
 * looks up yt_urls by that tag, and tries the YouTube app first, then any app that handles the
 * link. touchBlock is cleared again only in onResume.
 */
package com.lanlazo.toddlermusicgame;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class FragmentYoutube extends Fragment
{
	private static final String LOG_TAG = "DevLog";
	Context 			context;
	Resources 			resources;
	RelativeLayout 		topLayout;
	View.OnClickListener 	elementClickListener;
	Random				rand;
	String 				thisPackageName;
	
	/**
	 * touchBlock is set by a click and cleared in onResume, so one tap opens at most one link per
	 * visit.
	 */
	boolean 			resInitialized = false, firstRun = true, touchBlock = false;

	/**
	 * 35 cells, matching 7 columns times 5 rows.
	 */
	ImageView[] 		elements = new ImageView[35];
	int 				screenWidth, screenHeight, elementW, elementH, rows = 5;
	
	/**
	 * A permutation of the indexes into yt_urls and the playlist_N drawables; shuffling it changes
	 * only the screen order, and each tag still pairs a thumbnail with its own link.
	 */
	int[] yt_incs = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
	
	/**
	 * Entry n belongs to drawable playlist_n; it must have the same length as yt_incs.
	 */
	String[] yt_urls = {
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyYdr-2LO0bOw3OpeL3pazOg",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyb7jMgXBiJk51GZLUdADCTT",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyYiPximMDnKiq42EO0Fn7i2",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyaOlroWvl1KnQAM8qEqtHRy",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyaDUWpR6uE1uZG_laJBSrnx",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyap9VVNyRu6Y9HFmy94d9nH",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyYx6sjKT4oA-EuSd2g92_fs",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybS31H7PpzaTFKHDdsA_fGw",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybzrMqS8QXQ-TPUzVmRttBs",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybvX-bFVuqK2QZSE6I5luop",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyYThrayJL6gduLz_kaOlLm8",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybLRjGQuRCU7bEv_wrd0J5Y",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyaB0nq9YHB74S_5D_pcEtgU",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybuutfQPd5PPLqP0kdM3Gmu",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybnKAahu0bZxD2tSRMgmVUA",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyb7BYC8JO1os4yHxuR5c1Cd",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyZGTNI4LI3cMSJ3WPbkK5fy",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyblBe3PWChcyKFWf5G6YMvq",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybq5ZBaYBl0LEV4jnAMWnXR",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyZd1OepIoqn54IGUK4GwwP0",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybUmqVLeeEUpw9-DnZPQrlh",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybVU3QuDewoyQLvWgopPHru",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybfmsBtmKaRoH2Cn1_hdhIc",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyah9qmVTrryp1scPYlx7tD3",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oya-0U2dZTJb1an1ZNDI2eBK",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyal_hpLjqZjeFL8dmWnemUI",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oybqDVRyu0SgEN2i55xVRTLm",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyZFzIlSMc869oYR5_GYDK9A",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyZcAncDdR6nFUBb5PRxUOVE",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyYBEQPKgrthfODjKPzbfOVg",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyYHiqcPWGmUF1zm3sj_LP4P",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyauMTadXikQ-rTp6BEq50_d",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyYo4o1_10ex5pdPcVgz-AUT",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyZG2T9ac0cta30egspR_AM0",
			"http://www.youtube.com/watch?v=ym5LPa0MDWw&list=PLUbSGsyC6oyag1XuVSZxokgcQxRHHK1mG"};
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		View V = inflater.inflate(R.layout.empty_layout, container, false);
		topLayout = (RelativeLayout) V.findViewById(R.id.emptyLayoutTop);
		// Posted so that initialize() runs after layout, when the width and height are known.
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
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The first resume comes before the posted initialize(), which loads resources itself;
		// later resumes reload them here.
		if(!firstRun) initResources();
		firstRun = false;
		// Clears the block set by elementClicked once the user comes back from the opened app.
		touchBlock = false;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(resInitialized)
			freeResources();
	}
	
	public void initResources()
	{
		resInitialized = true;
		setup();
	}
	
	public void freeResources()
	{		
		resInitialized = false;
	}
		
	public void initialize()
	{
		rand = new Random();
		context = getActivity();
		resources = getResources();
		thisPackageName = context.getPackageName();
		screenHeight = topLayout.getHeight();
		screenWidth = topLayout.getWidth();
		
		elementClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				elementClicked(v);
			}
		};

		// Create elements ---------------------------------------
		elementH = (int) Math.ceil((double) screenHeight/rows);
		// ceil makes five rows cover the full height; a height of 720 gives 144-pixel rows and
		// 192-pixel-wide cells.
		elementW = elementH*4/3;
		RelativeLayout.LayoutParams elementLP = new RelativeLayout.LayoutParams(elementW, elementH);
		
		for(int i=0;i<elements.length;i++)
		{
			elements[i] = new ImageView(context);
			elements[i].setLayoutParams(elementLP);
			elements[i].setScaleType(ImageView.ScaleType.FIT_XY);
			elements[i].setPadding(2, 2, 2, 2);
			topLayout.addView(elements[i]);
		}

		initResources();
		mixArray(yt_incs);
		touchBlock = false;
		float setX = 0, setY = 0;
		int divider = 7;
		// Centres the seven columns; at 1280x720, (1280 - 7*192)/2 = -32, so the grid overhangs
		// each side by 32 pixels.
		int offsetX = (screenWidth - elementW*divider)/2;
		// Bounded by both the array length and rows*divider, which are both 35.
		for(int i=0;i<elements.length && i<(rows*divider);i++)
		{
			// Every seventh item starts a new row: at i = 7, setY becomes 144 in the 720 example
			// and setX resets to 0.
			if(i!=0 && i%divider==0)
			{
				setY += elementH;
				setX = 0;
			}
			// The tag holds the shuffled playlist index, not the grid position, so the click
			// handler uses it directly as a yt_urls index.
			elements[i].setTag(yt_incs[i]);
			elements[i].setImageResource(resources.getIdentifier("playlist_"+yt_incs[i], "drawable", thisPackageName));
			elements[i].setX(offsetX + setX);
			elements[i].setY(setY);
			elements[i].setOnClickListener(elementClickListener);
			setX += elementW;
		}
	}
	
	public void elementClicked(View v)
	{
		if(!touchBlock)
		{
			touchBlock = true;
			String url = yt_urls[Integer.parseInt(v.getTag().toString())];
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    // setPackage limits the intent to the YouTube app; if that app is not installed,
			    // startActivity throws ActivityNotFoundException and the catch sends the same link
			    // with no package set.
			    intent.setPackage("com.google.android.youtube");
			    startActivity(intent);
			}
			catch(ActivityNotFoundException e)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    startActivity(intent);
			}
		}
	}
	
	public void setup()
	{
		
	}
	
	// Mix array in place using the Fisher-Yates shuffle algorithm.
	public int[] mixArray(int[] arr)
	{
	    // Walks from the last index down to 1 and swaps each slot with a random one from 0 to i
	    // inclusive; for 35 items the first pick is from 0 to 34. The array is changed in place
	    // and also returned.
	    for(int i=arr.length-1; i>0; i--)
	    {
	    	int index = rand.nextInt(i+1);
	        int a = arr[index];
	        arr[index] = arr[i];
	        arr[i] = a;
	    }
	    return arr;
	}
}
