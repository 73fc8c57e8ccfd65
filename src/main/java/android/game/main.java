package android.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Main activity of the native application framework
 * 
 * It sets up the OpenGL surface view, the PhysicsInterface with its physics
 * thread and gesture thread, and the interstitial ads
 */
public class main extends Activity
{

	private static final int MENU_PAUSE = 4;
	private static final int MENU_RESUME = 5;
	private static final int MENU_START = 6;
	private static final int MENU_STOP = 7;
	private static final int MENU_LEVEL_1 = 8;
	private static final int MENU_LEVEL_2 = 9;

	private PhysicsInterface mPhysicsInterface;
	private PhysicsInterface.PhysicsThread mPhysicsThread;
	boolean Resumed;

	boolean AddPresent ;

	RelativeLayout rl;

	boolean AddRequested ;
	/**
	 * Static, so the timestamp is shared by all instances.
	 */
	public static long adTimerStart;
	int AddRequestState ;

	private InterstitialAd mInterstitialAd;
	
	
	static {
        // Load the native library
        System.loadLibrary("java_top");
    }


    // Always returns true
	public boolean onCreateOptionsMenu( Menu menu )
	{

		super.onCreateOptionsMenu(menu);

		return true;
	}



    // Tells the native code the options menu is being shown
    public boolean onPrepareOptionsMenu( Menu menu )
    {

    	// Message 29 goes to native code each time the menu is about to show.
    	mPhysicsThread.cpp_SendMessage(29,0,0);
        return true;
    }

    // Passes the back press on to the native code
    public void onBackPressed()
    {
    	// super is not called, so back does not finish the activity; native code decides what
    	// happens.
    	mPhysicsThread.cpp_SendMessage(49,0,0);
    	 return;
    }

	/**
	 * Handles the option menu items
	 */
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
		
		
		case MENU_PAUSE:

			mPhysicsThread.pause();
			break;
		case MENU_RESUME:
		{

			mPhysicsThread.unset_pause();

			break;
		}
		
		case MENU_STOP:
		{

			// Ends the process outright.
			System.runFinalizersOnExit(true);
			System.exit(0);
			break;
		}
		case MENU_START:
			return true;
				
		case MENU_LEVEL_2:
			return true;
		case MENU_LEVEL_1:
			return true;
		default:
			return false;
		}
		return true;
	}

	GLSurfaceView view;
	@Override
	public void onCreate(Bundle icicle)
	{
		
		Resumed = false;

		AddRequestState  = 0;
		AddRequested = false;
		ViewRemoved = false;

		AddPresent = false;

		super.onCreate(icicle);
		
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    mInterstitialAd.setAdListener(new AdListener() {
	       

	    	public void onAdLoaded() {
	    	}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Code to be executed when an ad request fails.
			AddRequested = false;
			AddPresent = false;
			adTimerStart = System.currentTimeMillis();
			// The first load can fail before any touch has been saved.
			if (event_saved != null) {
				HandleEvents(event_saved);
			}
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when an ad opens an overlay that
			// covers the screen.
			
			
			AddPresent = true;
			

		}

		@Override
		public void onAdLeftApplication() {
			// Code to be executed when the user has left the app.
			
			
		}

		@Override
		public void onAdClosed() {
			// Code to be executed when the ad is closed
			
			AddPresent = false;
			AddRequested = false;
			
			
			
			adTimerStart = System.currentTimeMillis();
			// Preloads the next ad so one is ready when the timer next expires.
			mInterstitialAd.loadAd(new AdRequest.Builder().build()); // load the next ad
			
			HandleEvents(event_saved);
			event_saved = null;
		}
	    });
	    mInterstitialAd.loadAd(new AdRequest.Builder().build());


		// Full screen without a title bar
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow()
		.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );

		view = new GLSurfaceView(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        float pixelW = metrics.widthPixels;
        float pixelH = metrics.heightPixels;
        float dpiW = metrics.xdpi;
        float dpiH = metrics.ydpi;
        float inchH = pixelH / dpiH;
        float inchW = pixelW / dpiW;
        float GameMinDim = 16;
        // Converts physical size to game units at 16 units per 2.5 inches, so a 2.5 inch side maps
        // to 16.
        float actW = inchW * GameMinDim / 2.5f;
        float actH = inchH * GameMinDim / 2.5f;
        // Width is capped at 32 units and height is scaled by the same ratio to keep the aspect.
        // For example, 40 by 70 becomes 32 by 56.
        if ( actW > 32 )
        {
            actH = actH * 32 / actW;
            actW = 32;
        }

        mPhysicsInterface = new PhysicsInterface(getResources(), getBaseContext(), getPackageName(), metrics, view);
        mPhysicsThread = mPhysicsInterface.getThread();

        // Must be set before start(), because run() sends these to native code once.
        mPhysicsThread.ScreenWidth = actW;
        mPhysicsThread.ScreenHeight = actH;

        mPhysicsInterface.Gesturethread.MyGestures.ScreenWidth = actW;
        mPhysicsInterface.Gesturethread.MyGestures.ScreenHeight = actH;

        this.mPhysicsThread.Renderer.SetPhysics( this.mPhysicsThread );

        mPhysicsInterface.MainContext = getBaseContext();

        view.setRenderer(mPhysicsThread.Renderer);
        // Must follow requestWindowFeature, since requesting a window feature after content is set
        // throws.
        setContentView(view);

        view.setFocusable(true);

		// Grabs the reference to the current thread from the interface

        mPhysicsThread = mPhysicsInterface.getThread();

        // Also set before start(), because the physics thread uses these to read resources and
        // files.
        mPhysicsThread.mresources = getResources();
        mPhysicsThread.mContext = getBaseContext();
        mPhysicsThread.packagename = getPackageName();

        mPhysicsThread.start();

		this.mPhysicsThread.Renderer.ApplicationContext = getApplicationContext();

	
		// Starts the ad timer, so no interstitial appears during the first minute.
		adTimerStart = System.currentTimeMillis();

	}


	MotionEvent event_saved;
	
	public void HandleEvents(MotionEvent event)
	{
	
			// Only MOVE, DOWN and UP are forwarded; other actions are ignored.
			switch( event.getAction() )
			{
				case MotionEvent.ACTION_MOVE:
					mPhysicsInterface.Gesturethread.MyGestures.MyOnMoveTouch( event );
					break;
				case MotionEvent.ACTION_DOWN:
					mPhysicsInterface.Gesturethread.MyGestures.MyOnStartTouch( event );
					break;
				case MotionEvent.ACTION_UP:

					mPhysicsInterface.Gesturethread.MyGestures.MyOnEndTouch( event );
					break;
			}
	}
	
	boolean ViewRemoved;
	@Override
	public boolean  onTouchEvent( MotionEvent event )
	{
		long elapsed;
		
		elapsed = System.currentTimeMillis()-adTimerStart;
		// After more than 10 minutes (600000 ms), the timer restarts instead of showing an ad at
		// once.
		if (elapsed > 600000){
			elapsed = 0;
			adTimerStart = System.currentTimeMillis();
		}
		// An ad is considered only in SHOW_ADD and after at least one minute (60000 ms). The touch
		// is not passed on here either way, and the timer restarts.
		if (mPhysicsThread.AddState==mPhysicsThread.SHOW_ADD && elapsed > 60000){

			
			
			if(mInterstitialAd.isLoaded()) {
				// The touch is replayed through HandleEvents when the ad closes.
				// A copy, since the framework recycles the event once this call returns.
				event_saved = MotionEvent.obtain(event);
				mInterstitialAd.show();
			}
			else {
				// The last load failed, so a new one is asked for.
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
			
			adTimerStart = System.currentTimeMillis();
			
			
			AddRequested = true;
			
			return false;
		}
	

		if( mPhysicsInterface.Gesturethread.MyGestures == null )
			return false;

		HandleEvents(event);
		
				

		return false; // We don't handle any other events, it is assumed
					  // those handled by sub objects take care of themselves
	}
	
	

	@Override
	 protected void onPause() {
	 super.onPause();
	 }
	 
	@Override
	 protected void onResume() {
	 super.onResume();
	 }
	 
	 public void onSaveInstanceState(Bundle savedInstanceState) {
		      // Save UI state changes to the savedInstanceState.
		      // This bundle will be passed to onCreate if the process is
		      // killed and restarted.
		      savedInstanceState.putBoolean("Resumed", true);
		      
		      super.onSaveInstanceState(savedInstanceState);
		    }
	 
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
		 
		 super.onRestoreInstanceState(savedInstanceState);
		 
		 // Restores the flag written in onSaveInstanceState.
		 Resumed = savedInstanceState.getBoolean("Resumed");
		 
		 }
	 
	 
	 @Override
		public void onDestroy()
		{
			super.onDestroy();
	 } 
}
