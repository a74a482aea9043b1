/*
 * Runs a finger-painting screen. Once the fragment's layout has been measured, initialize builds a
 * left column of ten pencils and an eraser, a right column of six outline buttons, and a drawing
 * surface between them, then loads their images through initResources. Pencil clicks set the
 * colour of the inner DrawingImg's shared Paint, and DrawingImg turns touch gestures into smoothed
 * strokes kept on an off-screen bitmap; the eraser swaps in a new bitmap. Outline clicks lay a
 * picture over the surface. onStop drops the images and a later onResume reloads them, and both
 * depend on the posted initialize having run.
 */
package com.lanlazo.toddlermusicgame;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Bundle;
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

public class GameDrawing extends Fragment { 
	private static final String LOG_TAG = "DevLog";
	private Tracker tracker;
	
	/**
	 * resInitialized records whether the images are loaded, so freeResources runs once per load;
	 * firstRun lets the first onResume skip reloading.
	 */
	boolean resInitialized = false , firstRun = true;
	
	Random rand;
	Context context;
	RelativeLayout topLayout;
	/**
	 * Size of topLayout, read in initialize; every view position and the bitmap size come from
	 * these, so they stay zero until the posted initialize runs.
	 */
	int screenHeight, screenWidth;

	//---- custom draw object
	DrawingImg drawingImg ;
	
	//---- package manager resource manager ----//
	Resources resources;
	String thisPackageName;
	//---- package manager resource manager ----//
	
	int level = 0;
	
	/**
	 * Current stroke colour, set by setup and pencilClicked and read by the DrawingImg
	 * constructor.
	 */
	int chosenColor;
	/**
	 * One colour per pencil: pencil i selects pencilColors[i], so the length must match pencils.
	 */
	int[] pencilColors = {1430208319, 1426195066, 1426801115, 1427930433, 
			1441655836, 1442802698, 1442382081, 1442054326, 1441765284, 1435510567};
	RelativeLayout drawingLayout;
	/**
	 * Index of the pencil shown as lit; it starts at 0, so the first click switches pencil 0's
	 * image off even if it was never lit.
	 */
	int lastTag = 0;
	ImageView[] pencils = new ImageView[10];
	ImageView eraserImage; 
	ImageView[] outlines = new ImageView[6];
	/**
	 * lastOutline and outlineVisible tell outlineClicked which button is lit and whether its
	 * picture covers the page, which is how a second click toggles it off.
	 */
	int lastOutline = 0;
	ImageView outlineView;
	boolean outlineVisible = false;

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        
        // The inflated layout is an empty container; every game view is added in code later.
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
	    
	    // Fetched here so the tracker exists before onResume uses it.
	    tracker = EasyTracker.getInstance(getActivity());
	}
	
	public void onResume(){
		super.onResume();
		// The first resume is skipped because the posted initialize() loads resources itself.
		// Later resumes restore what onStop released, which also clears the drawing. A resume
		// without a stop keeps the drawing.
		if(!firstRun && !resInitialized){
			initResources();
		}
		firstRun = false;
		// Sets the screen name to the class name, then sends a screen view on every resume.
		tracker.set("&cd", getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
	}

	/**	called when parent activity stops. 
	 * 
	 */
	public void onStop(){
		super.onStop();
		// A stop with nothing loaded, or a second stop, does nothing.
		if(resInitialized)
			freeResources();
	}
	
	/**
	 * Clears the drawables of every view so their images can be freed while stopped. The views
	 * stay in the layout so initResources can refill them, and the outline is marked hidden to
	 * match.
	 */
	public void freeResources(){
		outlineView.setImageDrawable(null);
		outlineVisible = false;
		drawingImg.setImageDrawable(null);
		eraserImage.setImageDrawable(null);
		
		for(int i=0; i < pencils.length; i++)
			pencils[i].setImageDrawable(null);
		
		for(int i=0; i < outlines.length; i++)
			outlines[i].setImageDrawable(null);
		
		resInitialized = false;
	}
	
	/**
	 * Gives each pencil and outline its "_off" image, building the resource name from the index
	 * (pencil 3 loads drawing_pencil_3_off). It then calls setup for a blank page and a random
	 * colour. It needs initialize to have created the views and set resources.
	 */
	public void initResources(){
		
		int i;
		for(i=0; i < pencils.length; i++)
			pencils[i].setImageResource(resources.getIdentifier("drawing_pencil_"+i+"_off",
					"drawable", thisPackageName));
		
		for(i=0; i< outlines.length; i++)
			outlines[i].setImageResource(resources.getIdentifier("drawing_outline_"+i+"_off",
					"drawable", thisPackageName));
		
		eraserImage.setImageResource(R.drawable.drawing_eraser);
		
		setup();
		
		resInitialized = true;
	}
	/**
	 * first creation of resources
	 * 
	 */
	public void initialize(){
		// Runs once, from the Runnable posted in onCreateView, so topLayout already has its size.
		// It starts the music, creates and positions every view, then loads images through
		// initResources.
		rand = new Random();
		context = getActivity();
		
		//---- package resources manager ----//
		resources = getResources();
		thisPackageName = context.getPackageName();
		
		//---- sound preparations ----//
		if(MainActivity.backgroundSound != null){
			if(MainActivity.backgroundSound.isPlaying())
				MainActivity.backgroundSound.stop();
			MainActivity.backgroundSound.release();
			MainActivity.backgroundSound =  null;
		}
		// Picks one of music_0 to music_7. create returns null on failure, hence the check before
		// looping and starting.
		MainActivity.backgroundSound = MediaPlayer.create(context, 
				getResources().getIdentifier("music_"+ rand.nextInt(8), "raw", thisPackageName));
  	  	if (MainActivity.backgroundSound != null) {
      		MainActivity.backgroundSound.setLooping(true); 
      		MainActivity.backgroundSound.start();
      	}
  	  	
		screenHeight = topLayout.getHeight();
		screenWidth = topLayout.getWidth();
		
		//---- topLayout initializations ----//
		topLayout.setBackgroundColor(Color.WHITE);
		
		//---- left pencils ----//
		int sliceHeight = screenHeight / 11;
		// Height is cut into 11 slices: pencils take slices 0 to 9 and the eraser takes slice 10,
		// each 90 px wide. With a height of 1100 a slice is 100, so pencil 4 sits at y=400 and the
		// eraser at y=1000.
		for(int i = 0; i < pencils.length; i++){
			pencils[i] = new ImageView(context);
			pencils[i].setLayoutParams(new RelativeLayout.LayoutParams(90 , sliceHeight));
			pencils[i].setScaleType(ImageView.ScaleType.FIT_XY);
			pencils[i].setY(i * sliceHeight );
			// pencilClicked parses this index back to pick the pencil and its colour.
			pencils[i].setTag(i);
			topLayout.addView(pencils[i]);
			pencils[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pencilClicked(v);
				}
			});
		}
			
		//---- eraser ----//
		eraserImage = new ImageView(context);
		eraserImage.setLayoutParams(new RelativeLayout.LayoutParams(90 , sliceHeight));
		eraserImage.setScaleType(ImageView.ScaleType.FIT_XY);
		eraserImage.setY( sliceHeight * 10 );
		topLayout.addView(eraserImage);
		eraserImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eraserClicked();
			}
		});
		
		//---- right outlines ----//
		int outlineHeight = screenHeight / 6;
		// Six buttons stack in a 90 px column at the right edge, each a sixth of the height.
		for(int i = 0; i < outlines.length; i++){
			outlines[i] = new ImageView(context);
			outlines[i].setLayoutParams(new RelativeLayout.LayoutParams(90 , outlineHeight) );
			outlines[i].setY(i * outlineHeight );
			outlines[i].setX(screenWidth - 90);
			outlines[i].setTag(i);
			topLayout.addView(outlines[i]);
			outlines[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					outlineClicked(v);
				}
			});
		}
		
		// The drawing area sits between the two 90 px columns: it is screenWidth - 180 wide and
		// shifted 90 right. DrawingImg.setup sizes its bitmap to the same width.
		drawingLayout = new RelativeLayout(context);
		drawingLayout.setLayoutParams(new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		topLayout.addView(drawingLayout);
		
		//---- custom draw object initializations ----//
		drawingImg = new DrawingImg(context);
		drawingImg.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - 180, screenHeight));
		drawingImg.setX(90);
		drawingLayout.addView(drawingImg);
		
		// Covers the whole layout, with 90 px of side padding so the picture fits over the drawing
		// area. It is added last, so it draws above the strokes.
		outlineView = new ImageView(context);
		outlineView.setLayoutParams(new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))  ;
		outlineView.setPadding(90, 0, 90, 0);

		outlineView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		topLayout.addView(outlineView);
		
		// The first image load and blank page happen here, because the first onResume skips them.
		this.initResources();
	}

	public void setup(){
		// Each new page starts with a random pencil colour.
		int initColorInc = rand.nextInt(pencilColors.length);
		chosenColor = pencilColors[initColorInc];
		
		drawingImg.setup();
		drawingImg.paint.setColor(chosenColor);
	}
	
	public void eraserClicked(){
		// Erasing means a new blank bitmap. The colour is kept because DrawingImg.setup does not
		// touch paint.
		drawingImg.setup();
	}
	
	public void outlineClicked(View v){
		// The tag is the outline index set in initialize.
		int tag = Integer.parseInt(v.getTag().toString());
		
		// The old button is switched off before the clicked one is switched on, so a repeat click
		// leaves it lit.
		outlines[lastOutline].setImageResource(resources.getIdentifier
			("drawing_outline_"+lastOutline+"_off", "drawable", thisPackageName));
		outlines[tag].setImageResource(resources.getIdentifier
			("drawing_outline_"+tag+"_on", "drawable", thisPackageName));
		
		// clicking the shown outline again hides it
		if(outlineVisible && tag == lastOutline){
			// Hidden by showing a transparent drawable rather than clearing the view.
			outlineView.setImageResource(R.drawable.drawing_transparent);
			outlineVisible = false;
		} else{
			outlineView.setImageResource(resources.getIdentifier
				("drawing_outline_"+tag, "drawable", thisPackageName));
			outlineVisible = true;
		}
		
		lastOutline = tag;
	}
	
	/**
	 * The previous pencil is switched off before the new one is switched on, so a repeat click
	 * leaves it on.
	 */
	public void pencilClicked(View v){
		int tag = Integer.parseInt(v.getTag().toString());

		pencils[lastTag].setImageResource(resources.getIdentifier
					("drawing_pencil_"+lastTag+"_off", "drawable", thisPackageName));
		pencils[tag].setImageResource(resources.getIdentifier
					("drawing_pencil_"+tag+"_on", "drawable", thisPackageName));
		
		lastTag = tag;

		chosenColor = pencilColors[tag];
		drawingImg.paint.setColor(chosenColor);
	}
	
	/**
	 * Drawing surface. Finished strokes go into bitmap through pcanvas, and the stroke in progress
	 * is kept in mPath. It reads the outer screen size and colour, so it must be created after
	 * initialize has measured the layout.
	 */
	public class DrawingImg extends ImageView {
	    Bitmap  bitmap;
	    Canvas  pcanvas;
	    private Path    mPath;
	    Paint    paint;
	    private float   mX, mY;
	    /**
	     * Pixels a finger must move on either axis before a move adds to the path.
	     */
	    private static final float TOUCH_TOLERANCE = 4;

	    public DrawingImg(Context c) {
	        super(c);

	        paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setDither(true);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeJoin(Paint.Join.ROUND);
	        paint.setStrokeCap(Paint.Cap.ROUND);
	        paint.setStrokeWidth(15);
	        // chosenColor may still be 0 here; GameDrawing.setup sets the real colour afterwards.
	        paint.setColor(GameDrawing.this.chosenColor);
	    }

	    /**
	     * Replaces the path and bitmap with new empty ones sized to the drawing area, dropping all
	     * earlier strokes, and binds pcanvas to the new bitmap for touch_up. It must run before
	     * the first draw or touch, since bitmap and mPath start null.
	     */
	    public void setup(){
	    	mPath = new Path();
	    	bitmap = Bitmap.createBitmap(GameDrawing.this.screenWidth - 180, GameDrawing.this.screenHeight, Bitmap.Config.ARGB_8888);

	        pcanvas = new Canvas();
	        pcanvas .setBitmap(bitmap);
	        invalidate();
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        // The page holds the finished strokes. The live path is shown over it on each frame
	        // until touch_up paints it into the page.
	        canvas.drawBitmap( bitmap, 0 , 0, null);
	        canvas.drawPath( mPath,  paint);
	    }

	    private void touch_start(float x, float y) {
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
	    /**
	     * Moves smaller than the tolerance on both axes are ignored. From mX=10, a move to x=13
	     * with dy=2 is skipped, while x=14 gives dx=4 and adds a segment.
	     */
	    private void touch_move(float x, float y) {
	        float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            // Curves through the previous point toward the midpoint, which smooths the line.
	            // From 10 to 14 the curve ends at 12.
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	        }
	    }
	    private void touch_up() {
	        // Closes the stroke at the last accepted point, since the curves stop at midpoints.
	        mPath.lineTo(mX, mY);
	        // commit the finished stroke to the page, then kill this so we don't double draw
	        pcanvas.drawPath(mPath, paint);
	        mPath.reset();
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float x = event.getX();
	        float y = event.getY();

	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touch_move(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                touch_up();
	                invalidate();
	                break;
	        }
	        // Returning true claims the gesture, so this view keeps getting the MOVE and UP events
	        // after DOWN.
	        return true;
	    }

	}
}
