/*
 * Runs an animated live wallpaper in which each engine redraws on a Handler every 60 ms. A frame
 * paints a scrolled backdrop, an obloka layer and, at night, crossfading zvezda sprites, then
 * switches to foreground coordinates for derevo, the eyes, the owl's frame-table animation, and
 * falling snow or leaves. One process-wide ResLoader loads every bitmap into shared static fields
 * on its own thread for a requested theme and screen height, then bumps a generation counter.
 * Engines read those fields only while holding the loader's lock, and rebuild their state when the
 * generation advances. Touch, shaking and preference changes move the eyes, scroll, start owl
 * animations or request a new theme.
 */
package com.jalbedor.dojinc.owl.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Random;

/**
 * Subclasses choose FREEWARE through the constructor, and every engine this service creates
 * receives that flag.
 */
public abstract class OwlWallpaperService extends WallpaperService {

	/**
	 * When true, engines force the summer season and replace every requested owl animation with
	 * PASSIVE.
	 */
	protected final boolean FREEWARE;

	protected OwlWallpaperService(boolean FREEWARE)
	{
		this.FREEWARE = FREEWARE;
	}
	
	public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // Every call builds a new engine. All engines share the static bitmaps, the animation
        // tables and the single ResLoader.
        return new MyWallpaperEngine(this, FREEWARE);
    }

    /**
     * Wallpaper engine that holds the per-engine animation, scroll and particle state and also
     * listens to the default shared preferences.
     */
    static class MyWallpaperEngine extends Engine 
    	implements SharedPreferences.OnSharedPreferenceChangeListener {
    	
        /**
         * One step of an owl animation: Sprite is drawn at X,Y in unscaled foreground units for
         * every frame position from StFrame up to, but not including, EnFrame.
         */
        public static class AnimInstruction
        {
        	public AnimInstruction(int StFrame, int EnFrame,
        			int X, int Y, Bitmap Sprite) {
        		this.StFrame = StFrame;
        		this.EnFrame = EnFrame;
        		this.X = X;
        		this.Y = Y;
        		this.Sprite = Sprite;
        	}
        	
        	public int StFrame;
        	public int EnFrame;
        	public int X;
        	public int Y;
        	public Bitmap Sprite;
        }
        
    	/**
    	 * Per-engine playback state of the owl; the frame tables themselves are static and shared.
    	 */
    	public static class OwlState {
	    	public static enum OwlAnim {
	    		PASSIVE,   // Passive
	    		RAISED_HEAD_FAST, // Raised head (short)
	    		RAISED_HEAD_SLOW, // Raised head (long)
	    		RAISED_EARS, // Raised ears
	    		RAISED_WINGS, // Raised wings
	    	}
	
	    	public static enum LastHeadAnimation {
		    	FAST,
		    	SLOW, 
	    	}
	
	    	/**
	    	 * Animation currently playing; only start_owl_animation sets it.
	    	 */
	    	OwlAnim owlAnimation;
	    	/**
	    	 * Length in frames, taken from the EnFrame of the table's last instruction.
	    	 */
	    	int animationDuration;
	    	/**
	    	 * Frame counter, advanced once per frame by tick_owl_animation while data is loaded.
	    	 */
	    	int animationPosition;
	    	/**
	    	 * Head animation that finished most recently. It stays null until one completes, so
	    	 * the first head tap plays RAISED_HEAD_FAST.
	    	 */
	    	LastHeadAnimation lastHeadAnimation;
	    	
	    	/**
	    	 * Frame tables indexed by OwlAnim ordinal. loadForeground fills all five and unloadAll
	    	 * nulls them, so they are read only while the loader reports data loaded.
	    	 */
	    	static AnimInstruction[][] anims = new AnimInstruction[OwlAnim.values().length][];
    	};
    	
    	/**
    	 * A falling leaf in foreground units. Transform accumulates its spin from frame to frame,
    	 * and CurrentXSpeed eases toward TargetXSpeed.
    	 */
    	public static class Leaf
    	{
    		public Bitmap Bitmap;
    		public PointF Pos;
    		public PointF InitialPos;
    		public int RotationDirection;
    		public Matrix Transform = new Matrix();
    		public float CurrentXSpeed = 0.0f;
    		public float TargetXSpeed = 0.0f;
    	}
    	
    	/**
    	 * A snowflake in a depth-scaled, vertically flipped space where Pos.y counts upward from
    	 * the foreground's bottom. On respawn, Distance is set between 100 and 199 and divides the
    	 * drawing scale.
    	 */
    	public static class Snowflake
    	{
    		public Bitmap Bitmap;
    		public PointF Pos;
    		int Distance;
    	}
    	
    	OwlState owl;
    	/**
    	 * Left edge of the obloka layer in screen-scaled backdrop pixels; tick_cloud advances it
    	 * one pixel per frame.
    	 */
    	int cloud_x;
    	/**
    	 * Last touch point, mapped into foreground coordinates.
    	 */
    	float xt, yt;
    	/**
    	 * Offset of both eyes from their rest position, at most 5 units in each direction.
    	 */
    	int x_eye_shift, y_eye_shift;
    	/**
    	 * Frames left before tickEyes recentres the eyes; adjustEyes sets it to 30.
    	 */
    	int eye_timeout = 0;
    	int hour;
    	/**
    	 * Number of zvezda entries in use in set 1, which fades in, and in set 2, which fades out.
    	 */
    	int zvezdi_cnt1, zvezdi_cnt2;
    	/**
    	 * Scroll position: the left edge of the visible window in screen-scaled backdrop pixels.
    	 * onTouchEvent keeps it between 0 and backgroundWidth minus screen_width.
    	 */
    	float screen_x;
    	/**
    	 * Backdrop width after scaling to the screen height. initMetrics sets it, and it serves as
    	 * the scroll limit and the wrap point for clouds and zvezda rows.
    	 */
    	int backgroundWidth;
    	/**
    	 * Horizontal wind added to every snowflake; tick_flakes evolves it each frame.
    	 */
    	float wind = 0.0f;
    	double eye_rad;
    	/**
    	 * Placement cursor for generating zvezda positions, plus z_r, the countdown of frames left
    	 * in the current crossfade.
    	 */
    	int zx, zy, z_r;
    	/**
    	 * Index, x and y of each zvezda in set 1; the arrays cap a set at 200 entries.
    	 */
    	int[] zvezda_ind1 = new int[200];
    	int[] z_x1 = new int[200];
    	int[] z_y1 = new int[200];
    	/**
    	 * Same layout for set 2, which holds the previous set 1 while it fades out.
    	 */
    	int[] zvezda_ind2 = new int[200];
    	int[] z_x2 = new int[200];
    	int[] z_y2 = new int[200];
    	int build_z_cnt;
    	/**
    	 * True until the first zvezda generation, which builds set 2 from scratch instead of
    	 * copying set 1.
    	 */
    	boolean first_run;
    	boolean touchEnabled = true;
    	/**
    	 * Shared bitmaps written by the loader thread and read while drawing. They are null or
    	 * recycled from unloadAll until the load finishes.
    	 */
    	public static Bitmap backgroundBitmap, obloka, derevo, eye1L, eye1R;
    	public static Bitmap o1,o2,o3,o4,owl1,owl2,owl3,owl4,owl5,owl6,o_t1,o_t2,o_t3,owl1a,owl1b,owl1c,
    						 pov1,pov2,pov3,pov4,pov5,pov5_s,pov5_s2,pov5_s3,pov6,pov7,w1,w2,w3,w4;
    	public static Bitmap[] zvezda = new Bitmap[6];
    	public static Bitmap[] leafBitmaps;
    	public static Bitmap[] snegokBitmaps;
    	Context context;
    	float mAccel;   // acceleration apart from gravity
        float mAccelCurrent; // current acceleration including gravity
        float mAccelLast; // last acceleration including gravity
        
    	/**
    	 * Finger x at the previous touch event, used to turn each move into a scroll delta.
    	 */
    	private float tw_oldx;
        private float tw_fx;
        private SensorManager mSensorManager;
        /**
         * Set false when a preference changes while there is no visible, sized surface;
         * onVisibilityChanged then calls loadPrefs.
         */
        boolean prefsLoaded = true;
        Leaf[] leaves;
        Snowflake[] flakes;
        
        /**
         * Detects a shake by feeding the change in acceleration magnitude into a decaying sum,
         * mAccel = mAccel * 0.9 + delta. From rest, one reading 2.5 above the last gives mAccel
         * 2.5, which exceeds 2 and starts RAISED_WINGS. Small jitter decays away instead of
         * accumulating.
         */
        private final SensorEventListener mSensorListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent se) {
              float x = se.values[0];
              float y = se.values[1];
              float z = se.values[2];
              mAccelLast = mAccelCurrent;
              mAccelCurrent = FloatMath.sqrt(x*x + y*y + z*z);
              float delta = mAccelCurrent - mAccelLast;
              mAccel = mAccel * 0.9f + delta;
              if(mAccel > 2)
              {
            	  // Posting moves the animation start onto the handler's thread, the same one that
            	  // runs draw.
            	  handler.post(new Runnable() {
            		     public void run() {
            		    	 start_owl_animation(OwlState.OwlAnim.RAISED_WINGS);
            		     }
            		  });
              }
            }
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
          };
          
        /**
         * Zero until onSurfaceChanged. Callers check them before requesting a theme, because the
         * loader skips requests with height 0.
         */
        int screen_width = 0;
        int screen_height = 0;
        /**
         * Backdrop bitmap pixels per screen pixel, used to pick the source rectangle; initMetrics
         * sets it.
         */
        float backgroundRendScale = 1.0f;
        /**
         * Screen pixels per pixel of the full-resolution backdrop. It scales fixed backdrop y
         * positions such as the obloka top and the zvezda rows.
         */
        float totBackScale = 1.0f;
        /**
         * Size of derevo in unscaled foreground units. These defaults hold only until initMetrics
         * runs.
         */
        float foregroundHeight = 100.0f;
        float foregroundWidth = 100.0f; 
        /**
         * Maps foreground units to screen pixels: it scales the foreground height to the screen
         * height and right-aligns the result.
         */
        Matrix foregroundCoordTrans = new Matrix();
        final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            public void run() {
                draw();
            }
        };
        /**
         * Cleared when the wallpaper is hidden or its surface goes away; draw reschedules itself
         * only while this is true.
         */
        private boolean visible = true;
        private final boolean FREEWARE;
        SharedPreferences shPrefs;
        
        MyWallpaperEngine(WallpaperService context, boolean FREEWARE) {
        	// Engine is an inner class of WallpaperService, so the outer instance must be given
        	// explicitly.
        	context.super();
        	this.FREEWARE = FREEWARE;
        	
        	this.context = context;
        	// The loader keeps the context of the most recently constructed engine and uses it for
        	// every later load.
        	ResLoader.Instance().SetContext(context);
        	this.setTouchEventsEnabled(true); 
   		    Log.i("owl", "Constructing wallpaper engine");
	        owl = new OwlState();
	        cloud_x = -500;
	        xt=0;
	        yt=0;
	        eye_rad = 0;
	        x_eye_shift = 0;
	        hour = 12;
	        zvezdi_cnt1 = 0;
	        zvezdi_cnt2 = 0;
	        screen_x = 0.0f;
	        backgroundWidth = 0;
	        zx = 0;
	        zy = 0;
	        z_r = 0;
	        build_z_cnt = 0;
	        first_run = true;
	        shPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	        // Registered here and unregistered in onDestroy, so preference changes reach this
	        // engine for its whole lifetime.
	        shPrefs.registerOnSharedPreferenceChangeListener(this);
	        
	        // Particles are built now from the current preferences. Leaf bitmaps stay null if
	        // nothing has loaded yet; initMachines rebuilds both after each load.
	        init_flakes();
	        init_leaves();
        }
        
        /**
         * Picks one of four themes from the season and the time of day. It consults the
         * preferences, the clock and, in automatic season mode, the last network location.
         */
        Theme getDesiredTheme()
        {
        	boolean winter;
        	
        	// FREEWARE skips the season preference entirely, but the time-of-day logic below still
        	// applies.
        	if(FREEWARE)
        	{
        		winter = false;
        		
        	}
        	else 
        	if(shPrefs.getString("season_selection", context.getString(R.string.default_season_selection)).equals("summer"))
        		winter = false;
        else
        	if(shPrefs.getString("season_selection", context.getString(R.string.default_season_selection)).equals("winter"))
        		winter = true;
        else{
        	// In automatic season mode, a null last-known location counts as the northern
        	// hemisphere.
        	LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        	Location l = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	boolean southernHemi = l!=null && l.getLatitude() < 0;
        	int month = Calendar.getInstance().get(Calendar.MONTH);
        	int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        	// Calendar.MONTH is zero-based, so this test is true from 1 January to 21 March and
        	// from 22 September to 31 December. XOR flips it south of the equator. On 10 July at
        	// latitude -33, month is 6, the test is false, and XOR with true gives winter.
        	winter = ((month < 2 || (month == 2 && day < 22)
        					|| month > 8 || (month == 8 && day >= 22))^southernHemi);
        }
        	
        	// Day runs from 06:00 to 17:59 by the local clock.
        	int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        	boolean light = hour>=6&&hour<18;
        	
        	// Any preference value other than "auto" overrides the clock, and only "day" means
        	// light.
        	if(!shPrefs.getString("timeofday_selection", context.getString(R.string.default_timeofday_selection)).equals("auto"))
        		light = shPrefs.getString("timeofday_selection", context.getString(R.string.default_timeofday_selection)).equals("day");
        	
        	Theme theme;
        	if(!winter && light)
        		theme = Theme.SUMMER_DAY;
        	else
    		if(!winter && !light)
    			theme = Theme.SUMMER_NIGHT;
    		else
    		if(winter && light)
    			theme = Theme.WINTER_DAY;
    		else
    		if(winter && !light)
    			theme = Theme.WINTER_NIGHT;
    		else
    			throw new RuntimeException("Wait, what?!");
    		
        	return theme;
        }
        
        /**
         * Both checks read the loader's current theme, not the desired one. While NOT_LOADED, the
         * scene counts as neither night nor winter.
         */
        boolean isItNight()
        {
        	return ResLoader.Instance().GetTheme() == Theme.SUMMER_NIGHT 
        		|| ResLoader.Instance().GetTheme() == Theme.WINTER_NIGHT;
        }
        
        boolean isItWinter()
        {
        	// Decides whether snow or leaves are drawn and ticked.
        	return ResLoader.Instance().GetTheme() == Theme.WINTER_DAY 
        		|| ResLoader.Instance().GetTheme() == Theme.WINTER_NIGHT;
        }
        
        /**
         * The flake count is 512 times the quantity_of_snow preference, truncated, so 0.5 gives
         * 256. Each flake starts at y -20, so tick_flakes respawns it on the first tick and
         * assigns its bitmap. Until then refresh_flakes skips it.
         */
        private void init_flakes()
        {
        	flakes = new Snowflake[(int) (512 * shPrefs.getFloat("quantity_of_snow", loadFloat(R.dimen.default_quantity_of_snow)))];
        	for(int i = 0; i<flakes.length; i++)
        	{
        		flakes[i] = new Snowflake();
        		flakes[i].Bitmap = null;
        		flakes[i].Distance = 1;
        		flakes[i].Pos = new PointF(0,-20);
        	}
        }
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            // The accelerometer listener is registered here and again on every show, and removed
            // whenever the wallpaper is hidden.
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
       	    mSensorManager.registerListener(mSensorListener, 
       			  mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
       			  SensorManager.SENSOR_DELAY_NORMAL);
       	    mAccel = 0.00f;
   	        // Seeding both readings with standard gravity keeps the first real reading from
   	        // looking like a jolt.
   	        mAccelCurrent = SensorManager.GRAVITY_EARTH;
   	        mAccelLast = SensorManager.GRAVITY_EARTH;
   	        super.onCreate(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        	// The theme is requested again on each show so time of day and season stay current;
        	// height is known only after onSurfaceChanged. Settings changed while hidden are
        	// applied now.
        	this.visible = visible;
        	if(visible)
        	{
        		if(screen_height>0)
        			ResLoader.Instance().RequestTheme(getDesiredTheme(), screen_height);
        		if(!prefsLoaded && screen_height>0)
        			loadPrefs();
        		mSensorManager.registerListener(mSensorListener, 
              			  mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
              			  SensorManager.SENSOR_DELAY_NORMAL);
        		// Restarts the redraw loop that hiding stopped.
        		draw();
    		}
            else 
            {
            	mSensorManager.unregisterListener(mSensorListener);
            	// Removing the pending drawRunner ends the 60 ms loop until the wallpaper is shown
            	// again.
            	handler.removeCallbacks(drawRunner);
            }
        }
        
        
        /**
         * Applies every preference in turn: the touch flag, a theme request for the current
         * height, then a full reset of the owl, particles and scroll. The owl restart in that
         * reset takes effect only if this engine's generation matches the loader's. Otherwise draw
         * repeats the reset when it sees the new generation.
         */
        private void loadPrefs()
        {
        	touchEnabled = shPrefs.getBoolean("enable_touch", 
        			context.getResources().getBoolean(R.bool.default_enable_touch));
        	ResLoader.Instance().RequestTheme(getDesiredTheme(), screen_height);
        	prefsLoaded = true;
        	initMachines();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Balances the registration made in the constructor.
            shPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Stops drawing onto a surface that no longer exists; onVisibilityChanged restarts the
            // loop.
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        /**
         * Inverting foregroundCoordTrans maps the touch into foreground units, so the hit boxes
         * below share coordinates with sprite positions.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
        	Matrix realToFore = new Matrix();
        	foregroundCoordTrans.invert(realToFore);
        	float[] pt = new float[] { event.getX(),  event.getY() };
        	realToFore.mapPoints(pt);
        	xt = pt[0];
        	yt = pt[1];
        	// Eyes follow every touch event, even when touch animations are disabled.
        	adjustEyes();
        	
        	if(touchEnabled)
        	{
	        	// A hit in x 200 to 410 and y 590 to 900 raises the ears. A hit in y 450 to 590
	        	// plays a head animation, and the two head animations alternate: after FAST has
	        	// finished, the next tap plays SLOW.
	        	if(xt>200 && yt>590 && xt<410 && yt<900)
	        	{
	        		start_owl_animation(OwlState.OwlAnim.RAISED_EARS);
	        	}
	        	else if(xt>200 && yt>450 && xt<410 && yt<590)
	        		if(owl.lastHeadAnimation == OwlState.LastHeadAnimation.FAST)
	        			start_owl_animation(OwlState.OwlAnim.RAISED_HEAD_SLOW);
	        		else
	        			start_owl_animation(OwlState.OwlAnim.RAISED_HEAD_FAST);
        	}
        	Log.w("owl","Touch!");
           // Dragging scrolls opposite to the finger at a third of its speed. With screen_x at 100
           // and a 60 pixel move to the right, x becomes 100 - 60 * 0.333 = 80.02.
           if(event.getPointerCount() >= 1)
           {
        	   Log.w("owl","Touch with pointer!");
        	   float xstep = 0.333f;
        	   float x, xinc;
        	   switch(event.getAction())
        	   {
	        	   case MotionEvent.ACTION_DOWN:
	               {
	                   // A press only records the start point and returns, without scrolling or
	                   // passing the event on.
	                   tw_fx = event.getX(0);
	                   tw_oldx = tw_fx;
	                   return;
	               }
	               case MotionEvent.ACTION_UP:
	               {
	                   xinc = event.getX(0) - tw_oldx;
	                   x = screen_x - xinc * xstep;
	                   tw_oldx = event.getX(0);
	                   
	                   // snap to a multiple of xstep
	                   x /= xstep;
	                   // For example, 80.02 / 0.333 is about 240.3, which rounds to 240 and gives
	                   // x of about 79.92.
	                   x = Math.round(x);
	                   x *= xstep;
	                   break;
	               }
	               case MotionEvent.ACTION_MOVE:
	               {
	                   xinc = event.getX(0) - tw_oldx;
	                   x = screen_x - xinc * xstep;
	                   tw_oldx = event.getX(0);
	                   break;
	               }
	               // Other actions return before the clamp, so only moves and releases change
	               // screen_x.
	               default: return;
        	   }
        	   
        	   Log.w("own",String.format("Width %d,  screen width %d", backgroundWidth,screen_width));
        	   // Clamps the window inside the backdrop. The right-edge check runs last, so it wins
        	   // if both bounds apply.
        	   if(x<0)
        		   x=0;
        	   if(screen_width+x>backgroundWidth)
        		   x=backgroundWidth-screen_width;
        	   
        	   screen_x = x;
        	   // Only move and release events reach the base engine.
        	   super.onTouchEvent(event);
           }
        }
        

		/**
		 * Launcher offsets are only logged; horizontal position comes from the touch drag in
		 * onTouchEvent.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
				float yStep, int xPixels, int yPixels) {
			Log.i("owl", String.format("Offset %fx%f, step %fx%f - %dx%d", 
					xOffset, yOffset, xStep,yStep,xPixels,yPixels));
		}
		
        /**
         * Records the new size, then loadPrefs requests the theme for this height, which starts
         * the loader thread on first use. initMetrics reads derevo and the backdrop, so it runs
         * here only if data is already loaded. Otherwise draw calls it once the loader's
         * generation advances.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
       	 Log.i("owl", String.format("Resolution %dx%d", width, height));
      	  
          screen_width = width;
          screen_height = height;
      	 
      	  Log.i("owl", String.format("Virtual size %dx%d", backgroundWidth, height));
      	  loadPrefs();
      	  if(ResLoader.Instance().IsDataLoaded())
      	  {
      	  	initMetrics();
      	  }
          draw();
        }
        
		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			Log.i("owl", String.format("Virtual size %dx%d (desired call)", desiredWidth,desiredHeight));
		}

        
        /**
         * The source rectangle is the visible window times backgroundRendScale, clipped to the
         * bitmap, and the destination is the whole screen. With backgroundRendScale 0.8, screen_x
         * 100 and a 600 by 1000 screen, bitmap columns 80 to 560 and rows 0 to 800 fill the
         * screen.
         */
        void refresh_background(Canvas c)
        {
	    	if(backgroundBitmap != null)
	    	{
		    	c.drawBitmap(backgroundBitmap,
		    			new Rect((int)Math.max(screen_x * backgroundRendScale, 0), 0, 
		    					(int)Math.min((screen_x + screen_width) * backgroundRendScale, backgroundBitmap.getWidth()), 
		    					(int)Math.min(screen_height * backgroundRendScale, backgroundBitmap.getHeight())),
		    			new Rect(0, 0, screen_width, screen_height),
		    			null);
	    	}
	        
	    	// obloka was decoded with the backdrop's sample size, so its size is divided by
	    	// backgroundRendScale to match. Its top sits 79 full-resolution backdrop pixels down,
	    	// scaled by totBackScale.
	    	c.drawBitmap(obloka, new Rect(0, 0, obloka.getWidth(), obloka.getHeight()), 
	    			new RectF(cloud_x - screen_x, totBackScale * 79, cloud_x - screen_x + obloka.getWidth() / backgroundRendScale,  
	    					 		  totBackScale * 79 + obloka.getHeight() / backgroundRendScale), null);
	        
	        // Zvezda sprites are drawn only when the loaded theme is a night theme.
	        if(isItNight())
	        	refresh_stars(c);
        }

        /**
         * Keeps two zvezda sets and crossfades them over 200 frames. Set 1 alpha is 255 - z_r *
         * 1.25, rising from 5 at z_r 200 to 255 at 0; set 2 alpha is z_r * 1.25, falling from 250
         * to 0. When z_r reaches 0, set 1 becomes set 2 and a fresh set 1 is generated.
         */
        void refresh_stars(Canvas c)
        {
        	Random rand1 = new Random();
        	if(z_r==0)
        	{
        	
        		if(first_run)
        		{
        			// On the first call only, set 2 is generated directly, so both sets start
        			// populated.
        			zx = 0;
        			zy = 0;
        			z_r = 200;
        			
        			zvezdi_cnt2 = 0;
        			do
        			{
        				zvezda_ind2[zvezdi_cnt2] = rand1.nextInt(6);
        				zx+=rand1.nextInt(200)+50;
        				if(zx>backgroundWidth)
        				{
        					zx-=backgroundWidth;
        					zy+=50;
        				}
        				z_x2[zvezdi_cnt2] = zx;
        				z_y2[zvezdi_cnt2] = zy+rand1.nextInt(81)-40;
        				if(zvezdi_cnt2==199)
        					break;
        				zvezdi_cnt2++;
        			}
        			while(zy<451);
        			first_run = false;
        		}
        		else
        		{
        			// Copies set 1 into set 2, so the old zvezda set fades out while the new one
        			// fades in.
        			zvezdi_cnt2 = zvezdi_cnt1;
        			build_z_cnt=0;
        			while(build_z_cnt<zvezdi_cnt2)
    				{
    					zvezda_ind2[build_z_cnt] = zvezda_ind1[build_z_cnt];
    					z_x2[build_z_cnt] = z_x1[build_z_cnt];
    					z_y2[build_z_cnt] = z_y1[build_z_cnt];
    					build_z_cnt++;
    				}
        		}
        		
        		zx = 0;
				zy = 0;
				z_r = 200;
        			
        		zvezdi_cnt1 = 0;
        		do
        		{
        			// Each entry lands 50 to 249 pixels right of the previous one. Passing
        			// backgroundWidth wraps to the next row 50 pixels lower, and y jitters by -40
        			// to 40. Generation stops once the row reaches 451 or the arrays fill.
        			zvezda_ind1[zvezdi_cnt1] = rand1.nextInt(6);
        			zx+=rand1.nextInt(200)+50;
        			if(zx>backgroundWidth)
        			{
        				zx-=backgroundWidth;
        				zy+=50;
        			}
        			z_x1[zvezdi_cnt1] = zx;
        			z_y1[zvezdi_cnt1] = zy+rand1.nextInt(81)-40;
        			if(zvezdi_cnt1==199)
        				break;
        			zvezdi_cnt1++;
        		}
        		while(zy<451);
        	
        	}
        
    		Paint p = new Paint();        	
    		
			build_z_cnt  = 0;
			while(build_z_cnt<zvezdi_cnt1)
			{
				p.setAlpha(255 - (int)Math.round(z_r * 1.25));
				// x is shifted by the scroll position, and y rows are in full-resolution backdrop
				// pixels scaled by totBackScale.
				c.drawBitmap(zvezda[zvezda_ind1[build_z_cnt]], z_x1[build_z_cnt]-screen_x, z_y1[build_z_cnt] * totBackScale, p);
				build_z_cnt++;
			}
        	
			Paint p2 = new Paint();
			build_z_cnt  = 0;
        	while(build_z_cnt<zvezdi_cnt2)
			{
				p2.setAlpha((int)Math.round(z_r * 1.25));
				c.drawBitmap(zvezda[zvezda_ind2[build_z_cnt]], z_x2[build_z_cnt]-screen_x, z_y2[build_z_cnt] * totBackScale, p2);
				build_z_cnt++;
			}
	        // Counts down once per drawn frame; at 0 the next call regenerates the sets.
	        z_r--;
        }
        
        /**
         * Sprites were shrunk by the owl scale when loaded, so scaling the canvas by its inverse
         * brings them back to foreground units, and x and y are unscaled positions. actualSize
         * keeps fractional sizes: at scale 0.5 a 101 pixel wide sprite is stored 51 wide but drawn
         * 50.5 wide, which the canvas scale turns back into exactly 101.
         */
        void drawOwlBitmap(Canvas c, Bitmap bmp, int x, int y, PointF actualSize)
        {
        	c.save();
        	c.translate(x, y);
			c.scale(1.0f / ResLoader.Instance().GetOwlScale(), 1.0f / ResLoader.Instance().GetOwlScale());
			if(actualSize == null)
				c.drawBitmap(bmp, 0,0, null);
			else
				c.drawBitmap(bmp, new Rect(0,0, bmp.getWidth(), bmp.getHeight()), 
							      new RectF(0,0, actualSize.x, actualSize.y), null);
			c.restore();
        }
        
        /**
         * Draws derevo, then the eyes, then the owl sprites, so later sprites paint over earlier
         * ones. Frame ranges in each table are contiguous and never overlap, so one instruction is
         * drawn per frame.
         */
        void refresh_owl(Canvas c)
        {
        	if(derevo != null)
        		drawOwlBitmap(c, derevo, 0, 0, null);
        	// Eyes rest at x 256 and 307, y 505 in foreground units, and both shift by the same
        	// offset.
        	drawOwlBitmap(c, eye1L, 256 + x_eye_shift, 505 + y_eye_shift, null);
        	drawOwlBitmap(c, eye1R, 307 + x_eye_shift, 505 + y_eye_shift, null);

        	// Draw owl
        	AnimInstruction[] anim = OwlState.anims[owl.owlAnimation.ordinal()];
        	for(int instr = 0; instr < anim.length; instr++)
        	{
        		if(owl.animationPosition >= anim[instr].StFrame &&
        						owl.animationPosition < anim[instr].EnFrame)
        		{
        			drawOwlBitmap(c, anim[instr].Sprite, anim[instr].X, anim[instr].Y,
        					ResLoader.Instance().GetSpriteSize(anim[instr].Sprite));
        		}
        	}
        }
        
        /**
         * Touching inside the owl box (x 200 to 410, y 450 to 900) recentres the eyes at once. A
         * touch elsewhere shifts them 5 units toward the touch, measured from (302, 505), for 30
         * frames. A touch at (402, 605) gives atan(1), 45 degrees, so both shifts round to 4. At
         * (202, 605) the angle is negated and x flipped, giving (-4, 4).
         */
        private void adjustEyes()
        {
        	if(xt>200 && yt>450 && xt<410 && yt<900)
        	{
        		x_eye_shift = 0;
        		y_eye_shift = 0;
        	}
        	else
        	{
        		eye_timeout = 30;
        		if(xt>302)
        		{
        			eye_rad = Math.atan((yt - 505) / (xt - 302));
        			x_eye_shift = (int)Math.round(Math.cos(eye_rad) * 5);            			
        			y_eye_shift = (int)Math.round(Math.sin(eye_rad) * 5);
        		}
        		else
        		{
        			eye_rad = -Math.atan((yt - 505) / (xt - 302));
        			x_eye_shift = -(int)Math.round(Math.cos(eye_rad) * 5);            			
        			y_eye_shift = (int)Math.round(Math.sin(eye_rad) * 5);
        		}
        	}
        }
        
        Random leaves_rand = new Random();
        /**
         * Each frame, every leaf falls 10 times the gravity preference and drifts by
         * CurrentXSpeed, which steps 0.1 toward TargetXSpeed. Once the two are within 0.11, each
         * frame has a 0.4 percent chance of picking a new target between -3.5 and 3.5. A leaf past
         * the foreground's bottom restarts at its initial position.
         */
        void tick_leaves()
        {
        	float gravity = shPrefs.getFloat("gravity", loadFloat(R.dimen.default_gravity));
        	for(Leaf l : leaves)
        	{
        		l.Pos.y += 10 * gravity;
        		l.Pos.x += l.CurrentXSpeed;
        		
        		if(l.CurrentXSpeed - l.TargetXSpeed > 0.11)
        			l.CurrentXSpeed -= 0.1f;
        		else
        		if(l.TargetXSpeed - l.CurrentXSpeed > 0.11)
        			l.CurrentXSpeed += 0.1f;
        		else
        			if(leaves_rand.nextDouble() < 0.004)
        				l.TargetXSpeed = (float) leaves_rand.nextDouble() * 7 - 3.5f; 
        		
        		
        		if(l.Pos.y > foregroundHeight)
        		{
        			l.Pos.y = l.InitialPos.y;
        			l.Pos.x = l.InitialPos.x;
        		}
        	}
        }
        
        Random flakesRnd = new Random();
        /**
         * Reference depth: a flake at Distance 100 draws at full scale, and one at 200 draws at
         * half scale.
         */
        float SNOW_CAM_DEPTH = 100.0f;
        /**
         * Advances every flake and the shared wind once per frame, using the gravity and
         * wind_speed preferences.
         */
        void tick_flakes()
        {
        	float SNOW_SPEED = 25.0f * shPrefs.getFloat("gravity", loadFloat(R.dimen.default_gravity));
        	double speedOfWind = shPrefs.getFloat("wind_speed", loadFloat(R.dimen.default_wind_speed)) *5.0f;
        	for(Snowflake s : flakes)
        	{
        		// On respawn, the depth ratio d = Distance / 100 lies between 1 and 1.99. In the
        		// flipped space, screen y = foregroundHeight - Pos.y / d, so a starting Pos.y of
        		// at least 50 + d * foregroundHeight puts the flake above the top edge. x spans
        		// the visible width at that depth, widened and shifted by the wind speed.
        		if(s.Pos.y < 0)
        		{
        			s.Distance = (int) (SNOW_CAM_DEPTH + flakesRnd.nextInt(100));
        			s.Bitmap = snegokBitmaps [ flakesRnd.nextInt(snegokBitmaps.length) ];
        			s.Pos.y = 50 + (int)(s.Distance / SNOW_CAM_DEPTH * foregroundHeight) + flakesRnd.nextInt((int) (s.Distance / SNOW_CAM_DEPTH * foregroundHeight));
        			s.Pos.x = (int) ((flakesRnd.nextDouble() * (1.0 + speedOfWind * 0.4) - speedOfWind * 0.2) * (s.Distance / SNOW_CAM_DEPTH * screen_width * foregroundHeight / screen_height)); 
        		}
        		
        		// Each flake takes 50 to 100 percent of the current wind.
        		s.Pos.x += (0.5 * flakesRnd.nextDouble() + 0.5) * wind;
        		// Falling speed is 25 times gravity, randomised by plus or minus 20 percent per
        		// frame.
        		s.Pos.y -= SNOW_SPEED * (0.8 + flakesRnd.nextDouble() * 0.4);
        	}
        	// Wind is multiplied by a random factor, capped at plus or minus speedOfWind, then
        	// given a random kick between -0.5 and 0.5. With speedOfWind 5 the factor ranges from
        	// 0.8 to 1.4.
        	wind *= (1.0 - 1.0/speedOfWind + flakesRnd.nextDouble() * 0.6);
        	if(Math.abs(wind) > speedOfWind)
        		wind /= (Math.abs(wind) / (speedOfWind));
        	wind += 1.0 * flakesRnd.nextDouble() - 0.5;
        }
        
        /**
         * Undoes the foreground transform applied in draw and rescales by screen height, so flake
         * x 0 maps to the screen's left edge rather than the right-aligned foreground. Each flake
         * then gets its own depth scale, with y flipped about the foreground's bottom.
         */
        void refresh_flakes(Canvas c)
        {
        	c.save();
        	
        	Matrix invForeTrans = new Matrix();
        	foregroundCoordTrans.invert(invForeTrans);
        	c.concat(invForeTrans);
        	c.scale(screen_height / foregroundHeight, screen_height / foregroundHeight);
        	for(Snowflake s : flakes)
        	{
        		if(s.Bitmap != null)
        		{
        			c.save();
        			c.translate(0, foregroundHeight);
        			c.scale(SNOW_CAM_DEPTH / s.Distance, -SNOW_CAM_DEPTH / s.Distance);
        			c.drawBitmap(s.Bitmap, s.Pos.x, s.Pos.y, null);
        			c.restore();
        		}
        	}
        	c.restore();
        }
        
        /**
         * Each frame adds 0 or RotationDirection degrees of spin about the bitmap's centre to the
         * leaf's accumulated Transform. It then draws a freshly transformed copy at Pos in
         * foreground units.
         */
        void refresh_leaves(Canvas c)
        {
        	for(Leaf l : leaves)
        	{
        		if(l.Bitmap != null)
        		{
	        		l.Transform.postRotate(l.RotationDirection * leaves_rand.nextInt(2), l.Bitmap.getWidth()/2, 
	        				l.Bitmap.getHeight()/2);
	        		Bitmap transLeaf = Bitmap.createBitmap(l.Bitmap, 0, 0, 
	        				l.Bitmap.getWidth(), l.Bitmap.getHeight(), l.Transform, true);
	        		c.drawBitmap(transLeaf,  l.Pos.x, l.Pos.y, null);
        		}
        	}
        }
        
        /**
         * Loader generation that this engine last initialised against.
         */
        int resetGeneration = 0;
        
        /**
         * True when the loader has finished a load this engine has not yet reset for.
         */
        boolean stateMachinesShouldBeReset()
        {
        	return ResLoader.Instance().IsDataLoaded()
        			&& ResLoader.Instance().GetResetGeneration() > resetGeneration;
        }
        
        /**
         * True only when the engine's state matches the loaded data. start_owl_animation uses it
         * so it never reads tables from a different or unfinished load.
         */
        boolean stateMachinesActive()
        {
        	return ResLoader.Instance().IsDataLoaded()
        			&& ResLoader.Instance().GetResetGeneration() == resetGeneration;
        }
        
        /**
         * Foreground size is derevo's size before owl downscaling. For example, derevo at 800 by
         * 1280 loaded at scale 0.75 on a 540 by 960 screen gives foreScale 0.75 and a 600 pixel
         * wide foreground. The offset is ceil(540 - 600) = -60, so the foreground is right-aligned
         * and 60 pixels are cut off on the left.
         */
        void initMetrics()
        {
        	foregroundWidth = derevo.getWidth() / ResLoader.Instance().GetOwlScale();
        	foregroundHeight = derevo.getHeight() / ResLoader.Instance().GetOwlScale();
        	float foreScale = screen_height / foregroundHeight;
        	float fore_x_offset = (float)Math.ceil(screen_width - foregroundWidth * foreScale); 
        	foregroundCoordTrans.setTranslate(fore_x_offset, 0);
        	foregroundCoordTrans.preScale(foreScale, foreScale);

        	// Backdrop example: a 2400 pixel tall source on a 1000 pixel screen is decoded with
        	// sample size 3 to 800 rows. scaling is then 1000 / 2400, about 0.417,
        	// backgroundRendScale is 1 / (3 * 0.417) = 0.8, and backgroundWidth is 1.25 times the
        	// decoded width.
        	float scaling = screen_height / ((float)backgroundBitmap.getHeight()
        		* ResLoader.Instance().GetSampleSize());
        	backgroundWidth = (int)Math.floor(backgroundBitmap.getWidth()
        		* scaling * ResLoader.Instance().GetSampleSize());
        	backgroundRendScale = 1.0f / (ResLoader.Instance().GetSampleSize() * scaling);
        	totBackScale = scaling;
        }
        
        /**
         * One frame: under the loader's lock, reset if a new load has finished, draw the scene or
         * the loading screen, and advance the animations. Then schedule the next frame 60 ms
         * later.
         */
        void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            // With no surface holder yet, the frame is retried in 200 ms.
            if(holder == null)
            {
            	handler.postDelayed(drawRunner, 200);
            	return;
            }
            Canvas c = null;
            // Holding the loader's lock for the whole frame means the loader cannot mark a load in
            // progress while this frame uses the bitmaps, so it cannot start recycling them yet.
            synchronized (ResLoader.Instance()) {
            	if(stateMachinesShouldBeReset())
            	{
            		// Adopting the generation before initMachines lets the owl restart inside it
            		// pass stateMachinesActive.
            		resetGeneration = ResLoader.Instance().GetResetGeneration();
            		initMachines();
            		initMetrics();
            	}
                try {
                	c = holder.lockCanvas();
                    if (c != null) {
                        c.save();
                        
                        if(ResLoader.Instance().IsDataLoaded())
                        {
	                        refresh_background(c);
	                        // Everything drawn after this point is in foreground units.
	                        c.concat(foregroundCoordTrans);
	                        refresh_owl(c);
	                        
	                        if(isItWinter())	                        	
	                        	refresh_flakes(c);
	                        else
	                        	refresh_leaves(c);
	                        
	                        // Nonzero while the loader fades around a theme change.
	                        int op = ResLoader.Instance().GetChangeOpacity();
	                        if(op>0)
	                        	drawPartialAnimationTransition(c, op);
                        }
                        else
                        	drawFullAnimationTransition(c);
                        
                        c.restore();
                    }
                } finally {
                    if (c != null)
                        holder.unlockCanvasAndPost(c);
                }

                // State advances only after the frame is posted, and only while data is loaded.
                if(ResLoader.Instance().IsDataLoaded())
                	tickMachines();
            }
            // Reschedule the next redraw
            handler.removeCallbacks(drawRunner);
            // Together with the removal above, this keeps a single redraw pending even when
            // lifecycle callbacks also call draw directly.
            if (visible) {
                handler.postDelayed(drawRunner, 60);
            }
        }

		private void drawPartialAnimationTransition(Canvas c, int op) {
			// Grey wash whose alpha is op percent of 255; op 50 gives alpha 128, since
			// Math.round(127.5) is 128.
			c.drawColor(0xCCCCCC | (int)Math.round(op * 255.0 / 100.0) << 24);
		}

		/**
		 * Shown while no theme is loaded or a load is running. Text alpha pulses between 55 and
		 * 255 along a sine of wall-clock time, completing one cycle about every 2.1 seconds.
		 */
		private void drawFullAnimationTransition(Canvas c) {
			Paint msgPaint = new Paint();
			msgPaint.setTextAlign(Paint.Align.CENTER);
			double msgOp = Math.sin(Calendar.getInstance().getTimeInMillis() * 0.003);
			msgPaint.setColor(0xFFFF00 | (int)(155 + 100 * msgOp) << 24);
			msgPaint.setTextSize(32.0f);
			c.drawColor(0xFFCCCCCC);
			c.drawText("Loading wallpaper...", c.getWidth() / 2, c.getHeight() / 2, msgPaint);
		}
		
		/**
		 * Reads the raw float value of a dimen resource; the results serve as preference defaults.
		 */
		float loadFloat(int id)
		{
			TypedValue tv = new TypedValue();
		    context.getResources().getValue(id, tv, true);
		    return tv.getFloat();
		}
		
		/**
		 * Leaf count is the number of configured x positions times quantity_of_leaves, rounded.
		 * Ten positions at 0.5 give 5 leaves, which use the first 5 positions. The leaf at index i
		 * takes leafBitmaps[i], or null before any load.
		 */
		private void init_leaves()
		{
			TypedArray leafXPos = context.getResources().obtainTypedArray(R.array.leave_xpos);
			TypedArray leafYPos = context.getResources().obtainTypedArray(R.array.leave_ypos);
			TypedArray leafRotDirections = context.getResources().obtainTypedArray(R.array.leave_rotation_dir);
			
			leaves = new Leaf[Math.round(leafXPos.length() * shPrefs.getFloat("quantity_of_leaves", loadFloat(R.dimen.default_quantity_of_leaves)))];
			for(int i = 0; i<leaves.length; i++)
			{
				leaves[i] = new Leaf();
				leaves[i].Bitmap = leafBitmaps!=null?leafBitmaps[i]:null;
				leaves[i].InitialPos = new PointF(leafXPos.getInt(i, 0), leafYPos.getInt(i, 0));
				leaves[i].Pos = new PointF(leaves[i].InitialPos.x, leaves[i].InitialPos.y);
				leaves[i].RotationDirection = leafRotDirections.getInt(i, 0);
			}
			
			leafXPos.recycle();
			leafYPos.recycle();
			leafRotDirections.recycle();
		}
		
		/**
		 * Restarts the owl at PASSIVE, rebuilds the particles with the current preferences and
		 * bitmaps, and scrolls back to the left edge.
		 */
		private void initMachines() {
			start_owl_animation(OwlState.OwlAnim.PASSIVE);
			init_flakes();
			init_leaves();
			screen_x = 0.0f;
			Log.i("owl", "Initialized machines");
		}
		
		/**
		 * One animation step per drawn frame; only the current season's particles move.
		 */
		private void tickMachines() {
			tick_cloud();
			
			if(isItWinter())
				tick_flakes();
			else
				tick_leaves();
			
			tick_owl_animation();
			tickEyes();
		}

		/**
		 * Eyes stay shifted while eye_timeout counts down, then snap back to centre.
		 */
		private void tickEyes() {
			if(eye_timeout > 0)
			{
				eye_timeout--;
			}
			else
			{
				y_eye_shift = 0;
				x_eye_shift = 0;
			}
		}

		/**
		 * When an animation ends, a head animation records itself, so the next head tap plays the
		 * other one. Every finished animation, PASSIVE included, restarts PASSIVE, so the 296
		 * frame idle loop repeats.
		 */
		private void tick_owl_animation() {
			owl.animationPosition++;
		    if(owl.animationPosition >= owl.animationDuration)
		    {
		    	if(owl.owlAnimation == OwlState.OwlAnim.RAISED_HEAD_FAST)
		    		owl.lastHeadAnimation = OwlState.LastHeadAnimation.FAST;
		    	else
		    		if(owl.owlAnimation == OwlState.OwlAnim.RAISED_HEAD_SLOW)
		    			owl.lastHeadAnimation = OwlState.LastHeadAnimation.SLOW;
		    	start_owl_animation(OwlState.OwlAnim.PASSIVE);
		    }
		}
		
		/**
		 * Restarts playback at frame 0, with the duration taken from the last instruction's
		 * EnFrame. RAISED_WINGS, for instance, runs 16 frames, roughly a second at the 60 ms
		 * cadence. The request is ignored unless stateMachinesActive holds, which also keeps it
		 * away from tables that an unfinished load has cleared.
		 */
		final void start_owl_animation(OwlState.OwlAnim anim)
        {
			// With FREEWARE set, only PASSIVE is accepted.
			if(FREEWARE && anim != OwlState.OwlAnim.PASSIVE)
				anim = OwlState.OwlAnim.PASSIVE;
			
			synchronized(ResLoader.Instance())
			{
				if(stateMachinesActive())
				{
			    	owl.animationDuration = OwlState.anims[anim.ordinal()][OwlState.anims[anim.ordinal()].length-1].EnFrame;
			    	owl.animationPosition = 0;
			    	owl.owlAnimation = anim;
				}
			}
        }
		
		/**
		 * The obloka layer moves right one pixel per frame. Once it passes the backdrop's right
		 * edge, it restarts at -500 full-resolution pixels scaled by totBackScale.
		 */
		private void tick_cloud()
		{
			if(this.cloud_x>this.backgroundWidth) 
		    {
		    	this.cloud_x = (int)(-500 * this.totBackScale);
		    }
		    this.cloud_x++;
		}

		
		/**
		 * NOT_LOADED is the loader's state until its first load completes.
		 */
		public static enum Theme
        {
        	NOT_LOADED,
        	SUMMER_DAY,
        	SUMMER_NIGHT,
        	WINTER_DAY,
        	WINTER_NIGHT,
        };
        
        /** Resource loader. Note that there is exactly ONE loader per process. */
        static class ResLoader
        {
        	/**
        	 * Created eagerly. Every public method synchronizes on this instance, the same monitor
        	 * that draw and start_owl_animation hold.
        	 */
        	private static final ResLoader instance = new ResLoader();
        	
        	public static ResLoader Instance()
        	{
        		return instance;
        	}

        	public synchronized void SetContext(Context context) { this.context = context; }
        	public synchronized int GetResetGeneration() { return resetGeneration; }
        	/**
        	 * Signals the worker only for a new theme or a taller screen, so a shorter height
        	 * keeps the larger assets. After a request at 1280, a request for 720 with the same
        	 * theme does nothing.
        	 */
        	public synchronized void RequestTheme(Theme theme, int height)
        	{
        		// The loader thread is started on the first request
        		if(worker == null)
        		{
        			worker = new Thread(this.new LoaderWorker());
        			worker.start();
        		}
        		if(theme != this.requestedTheme || height > requestedHeight)
        		{
        			this.requestedTheme = theme;
        			this.requestedHeight = height;
        			thereIsWorkToDo.set();
        		}
        	}
        	public synchronized int GetScreenHeight() { return this.screenHeight; }
        	public synchronized Theme GetTheme() { return this.currentTheme; }
        	public synchronized int GetChangeOpacity() { return this.currentOpacity; }
        	public synchronized int GetSampleSize() { return  this.sampleSize; }
        	public synchronized float GetOwlScale() { return this.scale; }
        	/**
        	 * Exact pre-rounding size that scaleBmp recorded for a sprite, keyed by the bitmap
        	 * object it returned.
        	 */
        	public synchronized PointF GetSpriteSize(Bitmap sprite) { return this.spriteSize.get(sprite); }
        	/**
        	 * False before the first load, and during every reload from the unload step until the
        	 * new theme is published.
        	 */
        	public synchronized boolean IsDataLoaded() { return this.currentTheme != Theme.NOT_LOADED && !loadInProgress; }
        	
        	private Context context = null;
        	/**
        	 * screenHeight is the height of the last completed load; requestedHeight is the latest
        	 * accepted request.
        	 */
        	private int screenHeight = 0; 
        	private int requestedHeight = 0; 
        	private boolean loadInProgress = false;
        	/**
        	 * Fade level from 0 to 100, which draw turns into the grey overlay.
        	 */
        	private int currentOpacity = 0;
        	/**
        	 * Incremented after each completed load; each engine compares it with its own copy.
        	 */
        	private int resetGeneration = 0;
        	private int sampleSize = 1;
        	private Theme currentTheme = Theme.NOT_LOADED;
        	private Theme requestedTheme = Theme.NOT_LOADED;
        	private Thread worker = null;
        	private float scale = 1.0f;
        	private Dictionary<Bitmap, PointF> spriteSize = new Hashtable<Bitmap, PointF>();
        	
            /**
             * Auto-reset signal: several set calls before a waitOne collapse into one wake-up, and
             * the worker then reads only the newest request.
             */
            class Event {

                boolean isSet = false;

                public synchronized void set() {
                    isSet = true;
                    this.notify();
                }

                public synchronized void waitOne() throws InterruptedException {
                    // Looping until isSet is true keeps a wake-up without a set from being taken
                    // as work.
                    while (!isSet)
                        this.wait();
                    isSet = false;
                }
            }
            
            Event thereIsWorkToDo = new Event();
            
        	public class LoaderWorker implements Runnable
            {
        		/**
        		 * Downscales only when scale is below 0.999 and records the exact fractional size
        		 * for drawOwlBitmap. At scale 1, the decoded bitmap is kept as it is.
        		 */
        		private Bitmap scaleBmp(Bitmap bmp, float scale)
        		{
        			Bitmap r;
        			if( scale < 0.999 )
        			{
        				r = Bitmap.createScaledBitmap(
        					bmp, 
	                        Math.round(bmp.getWidth() * scale), 
                            (int)(bmp.getHeight() * scale), false);
        				spriteSize.put(r, new PointF(
        						bmp.getWidth() * scale,
        						bmp.getHeight() * scale
        						));
        			}
        			else
        			{
        				r = bmp;
        				spriteSize.put(r, new PointF(
        						bmp.getWidth(),
        						bmp.getHeight()
        						));
        			}
        			return r;
        		}
        		
        		/**
        		 * Recycles the bitmap and returns null, so callers clear the shared field in the
        		 * same statement.
        		 */
        		private Bitmap unload(Bitmap bmp)
        		{
        			if(bmp != null)
        				bmp.recycle();
        			return null;
        		}
        		
        		/**
        		 * Recycles every shared bitmap, nulls the animation tables and replaces the size
        		 * map. It runs after loadInProgress is set, so frames no longer read these fields.
        		 */
        		private void unloadAll()
        		{
        			if(zvezda != null)
    		        	for(int i = 0; i< zvezda.length; i++)
    		        		zvezda[i] = unload(zvezda[i]);
        			
        			o1  = unload (o1);
        			o2  = unload (o2);
        			o3  = unload (o3);
        			o4  = unload (o4);
        			eye1L = unload (eye1L);
        			eye1R = unload (eye1R);
        			owl1  = unload (owl1);
        			owl2  = unload (owl2);
        			owl3  = unload (owl3);
        			owl4  = unload (owl4);
        			owl5  = unload (owl5);
        			owl6  = unload (owl6);
        			o_t1 = unload (o_t1);
        			o_t2 = unload (o_t2);
        			o_t3 = unload (o_t3);
        			owl1a = unload (owl1a);
        			owl1b = unload (owl1b);
        			owl1c = unload (owl1c);
        			pov1  = unload (pov1);
        			pov2  = unload (pov2);
        			pov3  = unload (pov3);
        			pov4  = unload (pov4);
        			pov5_s= unload (pov5_s);
        			pov5_s2 = unload (pov5_s2);
        			pov5_s3 = unload (pov5_s3);
        			pov5  = unload (pov5);
        			pov6  = unload (pov6);
        			pov7  = unload (pov7);
        			w1    = unload (w1);
        			w2    = unload (w2);
        			w3    = unload (w3);
        			w4    = unload (w4);
        			
        			if(leafBitmaps != null)
        				for(int i = 0; i< leafBitmaps.length; i++)
			        		leafBitmaps[i] = unload(leafBitmaps[i]);

        			if(snegokBitmaps != null)
        				for(int i = 0; i< snegokBitmaps.length; i++)
			        		snegokBitmaps[i] = unload(snegokBitmaps[i]);

        			derevo = unload(derevo);
        			
        			if(OwlState.anims != null)
        				for(int i = 0; i<OwlState.anims.length; i++)
        					OwlState.anims[i] = null;
        			spriteSize = new Hashtable<Bitmap, PointF>();
        			
        			// -- background
           		 	backgroundBitmap = unload (backgroundBitmap);
           		 	obloka = unload (obloka);
        		}
        		
        		/**
        		 * The owl scale is the screen height over 1280, capped at 1: a 960 pixel screen
        		 * gives 0.75, and a 1920 pixel screen gives 1. Zvezda, leaf and snegok bitmaps are
        		 * decoded without this scaling.
        		 */
        		private void loadSprites(int screen_height, Context context) {
        			
        			// Zvezda
        			BitmapFactory.Options unscaled = new BitmapFactory.Options();
        		    unscaled.inScaled = false;
        			zvezda[0]=BitmapFactory.decodeResource(context.getResources(),
	        	   				   R.drawable.zvezda1, unscaled);
	        	    zvezda[1]=BitmapFactory.decodeResource(context.getResources(),
	        	   				   R.drawable.zvezda2, unscaled);
	        	    zvezda[2]=BitmapFactory.decodeResource(context.getResources(),
	        	   				   R.drawable.zvezda3, unscaled);
	        	    zvezda[3]=BitmapFactory.decodeResource(context.getResources(),
	        	   				   R.drawable.zvezda4, unscaled);
	        	    zvezda[4]=BitmapFactory.decodeResource(context.getResources(),
	        	   				   R.drawable.zvezda5, unscaled);
	        	    zvezda[5]=BitmapFactory.decodeResource(context.getResources(),
	        	   				   R.drawable.zvezda6, unscaled);

	        	    scale = (float) Math.min(screen_height / 1280.0f, 1.0);
	        	    o1=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
					 	     				   R.drawable.o1, unscaled), scale);
					o2=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
								   			   R.drawable.o2, unscaled), scale);
					o3=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
								   			   R.drawable.o3, unscaled), scale);
					o4=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
			   				   R.drawable.o4, unscaled), scale);
					eye1L=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
	   				   R.drawable.eye1l, unscaled), scale);
					eye1R=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
	   				   R.drawable.eye1r, unscaled), scale);
					owl1=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
	   				   R.drawable.owl1, unscaled), scale);
					owl2=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl2, unscaled), scale);
					owl3=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl3, unscaled), scale);
					owl4=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl4, unscaled), scale);
					owl5=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl5, unscaled), scale);
					owl6=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl6, unscaled), scale);
					o_t1=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.o_t1, unscaled), scale);
					o_t2=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.o_t2, unscaled), scale);
					o_t3=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.o_t3, unscaled), scale);
					owl1a=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl1a, unscaled), scale);
					owl1b=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl1b, unscaled), scale);
					owl1c=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.owl1c, unscaled), scale);
					pov1=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov1, unscaled), scale);
					pov2=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov2, unscaled), scale);
					pov3=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov3, unscaled), scale);
					pov4=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov4, unscaled), scale);
					pov5_s = scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov5_s, unscaled), scale);
					pov5_s2 = scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov5_s2, unscaled), scale);
					pov5_s3 =scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov5_s3, unscaled), scale);
					pov5=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov5, unscaled), scale);
					pov6=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov6, unscaled), scale);
					pov7=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.pov7, unscaled), scale);
					w1=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.w1, unscaled), scale);
					w2=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.w2, unscaled), scale);
					w3=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.w3, unscaled), scale);
					w4=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
		   				   R.drawable.w4, unscaled), scale);
					
					TypedArray imgs = context.getResources().obtainTypedArray(R.array.leave_imgs);
					leafBitmaps = new Bitmap[imgs.length()];
					for(int i = 0; i<leafBitmaps.length; i++)
					{
						leafBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), 
								imgs.getResourceId(i, -1), unscaled);	
					}
					imgs.recycle();
					imgs = context.getResources().obtainTypedArray(R.array.flake_imgs);
					snegokBitmaps = new Bitmap[imgs.length()];
					for(int i = 0; i<snegokBitmaps.length; i++)
					{
						snegokBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), 
								imgs.getResourceId(i, -1), unscaled);	
					}
					imgs.recycle();
        		}
        		
        		/**
        		 * Picks the derevo variant for the theme, with both winter themes sharing one, and
        		 * builds the frame tables from the sprite fields, so loadSprites must run first.
        		 * Coordinates in the tables are unscaled foreground units.
        		 */
        		private void loadForeground(Theme theme, int screen_height, Context context) {
        			BitmapFactory.Options unscaled = new BitmapFactory.Options();
        		    unscaled.inScaled = false;
					scale = (float) Math.min(screen_height / 1280.0f, 1.0);
					derevo=scaleBmp(BitmapFactory.decodeResource(context.getResources(),
			 				   (theme==Theme.SUMMER_DAY?
		   					 				  R.drawable.derevo_l_blur:
	     					    				(theme==Theme.SUMMER_NIGHT?
		 					    					R.drawable.derevo_n:
	     					    					R.drawable.derevo_w)), unscaled), scale);

					// Six frames in total.
					OwlState.anims[OwlState.OwlAnim.RAISED_HEAD_FAST.ordinal()] = new AnimInstruction[] {
						new AnimInstruction(0, 1, 196, 443, o1),
						new AnimInstruction(1, 2, 218, 447, o2),
						new AnimInstruction(2, 3, 182, 441, o3),
						new AnimInstruction(3, 5, 188, 437, o4),
						new AnimInstruction(5, 6, 196, 443, o1)
					};

					// Eleven frames, holding owl1c for frames 2 through 8.
					OwlState.anims[OwlState.OwlAnim.RAISED_HEAD_SLOW.ordinal()] = new AnimInstruction[] {
						new AnimInstruction(0, 1, 213, 459, owl1a),
						new AnimInstruction(1, 2, 182, 438, owl1b),
						new AnimInstruction(2, 9, 190, 440, owl1c),
						new AnimInstruction(9, 10, 182, 438, owl1b),
						new AnimInstruction(10, 11, 213, 459, owl1a)
					};

					// Thirty-four frames, holding o_t3 for 30 of them.
					OwlState.anims[OwlState.OwlAnim.RAISED_EARS.ordinal()] = new AnimInstruction[] {
						new AnimInstruction(0, 1, 216, 455, o_t1),
						new AnimInstruction(1, 2, 220, 448, o_t2),
						new AnimInstruction(2, 32, 220, 439, o_t3),
						new AnimInstruction(32, 33, 220, 448, o_t2),
						new AnimInstruction(33, 34, 216, 455, o_t1)
					};

					// Sixteen frames, alternating w3 and w4 in the middle.
					OwlState.anims[OwlState.OwlAnim.RAISED_WINGS.ordinal()] = new AnimInstruction[] {
						new AnimInstruction(0, 1, 190, 442, w1),
						new AnimInstruction(1, 3, 0, 436, w2),
						new AnimInstruction(3, 5, -181, 465, w3),
						new AnimInstruction(5, 7, -55, 208, w4),
						new AnimInstruction(7, 9,  -181, 465, w3),
						new AnimInstruction(9, 11, -55, 208, w4),
						new AnimInstruction(11, 13, -181, 465, w3),
						new AnimInstruction(13, 15, 0, 436, w2),
						new AnimInstruction(15, 16, 190, 442, w1)
					};					

					// PASSIVE loop of 296 frames, which restarts whenever it ends.
					OwlState.anims[OwlState.OwlAnim.PASSIVE.ordinal()] = new AnimInstruction[] {
						new AnimInstruction(0, 20, 213, 461,  owl1),
						new AnimInstruction(20, 21, 213, 461, owl2),
						new AnimInstruction(21, 22, 213, 461, owl3),
						new AnimInstruction(22, 23, 213, 461, owl4),
						new AnimInstruction(23, 24, 213, 461, owl5),
						new AnimInstruction(24, 25, 213, 461, owl6),
						new AnimInstruction(25, 26, 213, 461, owl5),
						new AnimInstruction(26, 27, 213, 461, owl4),
						new AnimInstruction(27, 28, 213, 461, owl3),
						new AnimInstruction(28, 29, 213, 461, owl2),
						new AnimInstruction(29, 49, 213, 461,  owl1),
						new AnimInstruction(49, 50, 213, 461, owl2),
						new AnimInstruction(50, 51, 213, 461, owl3),
						new AnimInstruction(51, 52, 213, 461, owl4),
						new AnimInstruction(52, 53, 213, 461, owl5),
						new AnimInstruction(53, 54, 213, 461, owl6),
						new AnimInstruction(54, 55, 213, 461, owl5),
						new AnimInstruction(55, 56, 213, 461, owl4),
						new AnimInstruction(56, 57, 213, 461, owl3),
						new AnimInstruction(57, 58, 213, 461, owl2),
						new AnimInstruction(58, 78, 213, 461,  owl1),
						new AnimInstruction(78, 79, 213, 461, owl2),
						new AnimInstruction(79, 80, 213, 461, owl3),
						new AnimInstruction(80, 81, 213, 461, owl4),
						new AnimInstruction(81, 82, 213, 461, owl5),
						new AnimInstruction(82, 83, 213, 461, owl6),
						new AnimInstruction(83, 84, 213, 461, owl5),
						new AnimInstruction(84, 85, 213, 461, owl4),
						new AnimInstruction(85, 86, 213, 461, owl3),
						new AnimInstruction(86, 87, 213, 461, owl2),
						new AnimInstruction(87, 107, 213, 461, owl1),
						new AnimInstruction(107, 108, 218, 460, pov1),
						new AnimInstruction(108, 109, 218, 460, pov2),
						new AnimInstruction(109, 110, 218, 460, pov3),
						new AnimInstruction(110, 111, 218, 460, pov4),		
						new AnimInstruction(111, 112, 218, 460, pov5),
						new AnimInstruction(112, 113, 218, 460, pov4),
						new AnimInstruction(113, 114, 218, 460, pov3),
						new AnimInstruction(114, 115, 218, 460, pov2),
						new AnimInstruction(115, 145, 218, 460, pov1),
						// semiended
						new AnimInstruction(145, 146, 218, 460, pov5_s),
						new AnimInstruction(146, 147, 218, 460, pov5_s2),
						new AnimInstruction(147, 148, 218, 460, pov5_s3),
						new AnimInstruction(148, 149, 218, 460, pov5_s2),
						new AnimInstruction(149, 150, 218, 460, pov5_s),
						new AnimInstruction(150, 180, 218, 460, pov1),
						// semiended
						new AnimInstruction(180, 181, 218, 460, pov5_s),
						new AnimInstruction(181, 182, 218, 460, pov5_s2),
						new AnimInstruction(182, 183, 218, 460, pov5_s3),
						new AnimInstruction(183, 184, 218, 460, pov5_s2),
						new AnimInstruction(184, 185, 218, 460, pov5_s),
						new AnimInstruction(185, 215, 218, 460, pov1),
						// last step
						new AnimInstruction(215, 275, 210, 441, pov6),
						new AnimInstruction(275, 285, 202, 450,  pov7),
						new AnimInstruction(285, 290, 210, 441, pov6),
						new AnimInstruction(290, 296, 218,460 , pov1)
					};
					/* END OF ANIMATION TABLE */
        		}

				/**
				 * Chooses the backdrop for the theme, reads only its dimensions, then requests a
				 * sample size of ceil(source height / screen height) and decodes at 16 bits per
				 * pixel with dithering. A 2400 pixel source on a 1000 pixel screen requests 3. The
				 * obloka bitmap is decoded with the same options.
				 */
				void loadBackground(Theme theme, int screen_height, Context context) {
					BitmapFactory.Options backdrop = new BitmapFactory.Options();
					backdrop.inDither = true;
					backdrop.inPreferredConfig = Bitmap.Config.RGB_565;
					
					int resId;
					if(theme==Theme.SUMMER_DAY)
        				resId = R.drawable.foni3a;
        			else
        				if(theme==Theme.SUMMER_NIGHT)
        					resId = R.drawable.foni3a_na;
        				else
        					if(theme==Theme.WINTER_DAY)
        						resId = R.drawable.fon3_w;
        					else
        						resId = R.drawable.fon3_w_n_ph;
					
        			BitmapFactory.Options backdropDim = new BitmapFactory.Options();
					backdropDim.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(context.getResources(), resId, backdropDim);
					Log.i("owl", String.format("Background's full resolution is (%d,%d)", 
							backdropDim.outWidth, backdropDim.outHeight));
					 
					float scaling = (float)screen_height / backdropDim.outHeight;
					
					backdrop.inScaled = false;

		        	sampleSize = backdrop.inSampleSize = (int)Math.ceil(1.0/scaling);

		        	 // -- background
		        	 backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), 
			    			 resId, backdrop);
		 
	        	     // -- Cloud
		        	 obloka =  BitmapFactory.decodeResource(context.getResources(),
		        	   				(theme==Theme.WINTER_NIGHT||theme==Theme.SUMMER_NIGHT?
		        	   							R.drawable.obloka_n:
		        	   							R.drawable.obloka), backdrop);
				}
        		
        		
	        	/**
	        	 * Worker loop: wait for a signal, snapshot the request under the lock, and fade
	        	 * the overlay in if a theme was already shown. It then loads with loadInProgress
	        	 * set, publishes the result with a new generation, and fades the overlay out. An
	        	 * interrupt ends the loop, and a RuntimeException is logged and also ends it.
	        	 */
	        	@Override
				public void run() {
	        		int stashedHeight;
	        		Theme stashedTheme, oldTheme;
	        		Context stashedContext;
	        		
	        		try{
	        			while(true)
		        		{
		        			thereIsWorkToDo.waitOne();
		        			Log.i("owl", "Loading started");
		        			synchronized(ResLoader.this)
		        			{
		        				// Incomplete requests, such as height 0 or no context, are skipped
		        				// until the next signal.
		        				if(requestedTheme!=Theme.NOT_LOADED && requestedHeight>0 && context!=null)
		        				{
		        					stashedHeight = requestedHeight;
		        					stashedTheme = requestedTheme;
		        					stashedContext = context;
		        					oldTheme = currentTheme;
		        				}
		        				else
		        					continue;
		        			}
		        			
		        			// Twenty-one steps of 50 ms, about a second, raise the overlay from 0
		        			// to 100 before the old bitmaps go away.
		        			if(oldTheme != Theme.NOT_LOADED)
		        				for(int i = 0; i<=100; i+=5)
		        				{
		        					synchronized(ResLoader.this) {
		        						currentOpacity = i;
		        					}
		        					Thread.sleep(50);
		        				}
		
		        			synchronized(ResLoader.this) {
		        				// Taking the lock makes this wait for any frame in progress; later
		        				// frames see no data and draw the loading screen.
		        				loadInProgress = true;
		        			}
		        			// Loading runs outside the lock, so the loading screen keeps redrawing
		        			// during it.
		        			this.unloadAll();
		        			this.loadSprites(stashedHeight, stashedContext);
		        			this.loadForeground(stashedTheme, stashedHeight, stashedContext);
		        			this.loadBackground(stashedTheme, stashedHeight, stashedContext);
		        			
		        			synchronized(ResLoader.this)
		        			{	
		        				loadInProgress = false;
		        				screenHeight = stashedHeight;
		        				currentTheme = stashedTheme;
		        				// Publishing the theme and the generation together makes each
		        				// engine reset on its next frame.
		        				resetGeneration++;
		        			}
		        			Log.i("owl", "Loading done");
		        			// Fades the overlay back to 0 over the new scene.
		        			for(int i = 100; i>=0; i-=5)
		        			{
		        				synchronized(ResLoader.this) {
		        					currentOpacity = i;
		        				}
		        				Thread.sleep(50);
		        			}
		        		}
	        		} catch(InterruptedException ex) {
	        		}
	        		catch(RuntimeException rex) {
	        			Log.e("owl", rex.getMessage());
	        		}
						
				}
            }
        }

		/**
		 * Settings changed while hidden or before the surface has a size are marked not loaded
		 * instead of applied; they are applied when the wallpaper is shown again.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// loadPrefs re-reads the touch and theme settings and rebuilds the particles, so
			// quantity changes apply at once while the wallpaper is visible.
			if(!visible || screen_width <=0 || screen_height <= 0)
				prefsLoaded = false;
			else
				loadPrefs();
			Log.i("owl", "Reloading settings");
		}
    }
}
