package android.game;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Owns the physics thread and the gesture handler, and links the two through the renderer they
 * share.
 */
class PhysicsInterface
{
	Context MainContext;
	Dialog aboutdialog;

	PhysicsThread thread;

	GestureThread Gesturethread;

	public PhysicsThread getThread() {
        return thread;
    }

	public PhysicsInterface( Resources resources, Context MainContext, String packagename, DisplayMetrics displaymetrics, GLSurfaceView view) {
		thread = new PhysicsThread(resources, MainContext, packagename, displaymetrics);

		Gesturethread = new GestureThread(view);

		// This must run after the thread is built, because gestures and physics act on this same
		// renderer object.
		Gesturethread.MyGestures.renderer =  thread.Renderer;
	}

	/**
	 * This is the main thread, it sets up the connection with native code and handles its messages
	 */
	class PhysicsThread extends Thread
	{

		/**
		 * The constructor does not set mresources, mContext or packagename. main assigns them
		 * before start(), and LoadTileSet and the level-status messages need them.
		 */
		public Resources mresources;
		public Context mContext;
		public String packagename;
		public final int STATE_STOP = 1;
		public final int STATE_PAUSE = 2;
		public final int STATE_READY = 3;
		public final int STATE_RUNNING = 4;
		public final int STATE_WIN = 5;
		public final int STATE_INITIALISE = 6;
		public final int STATE_LOADING = 7;
		public final int STATE_OPTIONS = 8;
		/**
		 * AddState becomes SHOW_ADD after message 38 and KILL_ADDTIMER after a tile set load. main
		 * only considers an interstitial in SHOW_ADD.
		 */
		public final int SHOW_ADD = 1;
		public final int KEEP_ADD = 2;
		public final int KILL_ADDTIMER = 3;
		public int AddState;

		private int mMode;
		private boolean mRun;

		public int seq = 0;

		/**
		 * The main Renderer, it draws the display list built by the native code
		 */
		OpenGLRenderer Renderer;
		/** 
		 * Constructs main thread
		 * @param mresources used to load files like textures and sound
		 */
		public PhysicsThread( Resources mresources, Context MainContext, String packagename, DisplayMetrics displaymetrics )
		{
			// Set the thread running mode
			mMode = STATE_INITIALISE;
			// Create the OpenGL ES renderer and pass in all the files it needs
			Renderer = new OpenGLRenderer( mresources, MainContext, packagename, displaymetrics );
			mRun = true;
			seq = 0;
			CurrentWorldID = 2;
			parser = new tilesetparser();

			// This is 1024*1024 ints, so 1,048,576 entries or 4 MiB, allocated once for the tile
			// set parser.
			parser.pixels = new int[1024*1024*1];
			parser.phys = this;

			AddState  = 0;
		}
		/**
		 * Allows the system calls to drive the state of the thread
		 * @param i the new state
		 */
		public void setState( int i )
		{
			// pause and unset_pause already hold this lock when they call here. Java monitors are
			// reentrant, so the nested lock does not block.
			synchronized( this )
			{
				mMode = i;
			}
		}
		public int getPhysState() {
			return mMode;
		 }
		/** Pause the app */
		public void pause()
		{
			synchronized( this )
			{

				// Only RUNNING moves to PAUSE. Any other state, such as LOADING, is left as it is.
				if( mMode==STATE_RUNNING ) setState( STATE_PAUSE );
			}
		}
		/** Unsets previous pause */
		public void unset_pause()
		{
			synchronized( this )	{
				if( mMode==STATE_PAUSE ) setState( STATE_RUNNING );
			}
		}
		/**
		 * 
		 * @param b Called from a system call, usually to stop the app
		 */
		public void setRunning( boolean b )
		{
			mRun = b;
		}
		/** Sets up the current world */
		int CurrentWorldID;
		void SetCurrentWorld( int i)
		{
			CurrentWorldID = i;
		}

		/**
		 *  Sends the screen size to the native code on first start and sets the thread running
		 *  */
		@Override
		public void run()
		{
			// run() executes once: it hands the screen size to native code and returns. The world
			// is stepped in updatePhysics, not in this thread.
			switch( mMode )
			{
			case  STATE_INITIALISE:

				// ScreenWidth and ScreenHeight must be set before start(), or message 50 sends 0
				// and 0.
				cpp_SendMessage(50,ScreenWidth,ScreenHeight);

				setState( STATE_RUNNING );
					seq=0;

			// INITIALISE falls through to here and stops at this break.
			case STATE_LOADING:

				break;

			}
		}
		/** This is the Renderer, but synchronised so it doesn't try to pick up the world as it is being updated
		 * in the physics thread */
		public synchronized void UpdateDisplay()
		{
			// This shares the object's lock with updatePhysics, so a display snapshot never
			// interleaves with a world step.
			cpp_UpdateDisplay();
		}
		//Define interface to our native code
		public native int cpp_AdvanceWorld(float step);

		public native float cpp_DequeueMessageData0();

		public native float cpp_DequeueMessageData1();

		public native int cpp_DequeueMessages();

		public native int cpp_DestroyWorld();

		public native int[] cpp_GetDisplayColours();

		public native int[] cpp_GetDisplayData();

		public native int[] cpp_GetDisplayIDs();

		public native int[] cpp_GetDisplayPoints();

		public native int[] cpp_GetDisplayTextures();

		public native float[] cpp_GetDisplayVertices();

		public native int cpp_GetNumberOfDisplayObjects();

		public native int cpp_GetNumberOfDisplayVertices();

		public native float cpp_GetTrackObjectX();

		public native float cpp_GetTrackObjectY();

		public native int cpp_InitWorld(int world);

		public native void cpp_SendMessage(int message, float data0, float data1);

		public native void cpp_SetZoneStatus(int status);

		public native void cpp_UpdateDisplay();

		int tileSetX;
		int tileSetY;
tilesetparser parser;
		public void LoadTileSet(int x, int y)
		{
			
		// Parse errors are dropped, and the caller still switches back to running.
		try { parser.ParseTileSetFile(mresources,packagename, mContext, 5,x,y);
		} catch (XmlPullParserException e) {
		
		
		} catch (IOException e) {
		}

		}
		Vibrator vibrator ;
		
		public float ScreenWidth;
		public float ScreenHeight;
		/**
		 * Each call makes one physics step and handles at most one native message.
		 */
		public synchronized void updatePhysics()
		{

			// Cycle is used to control how many times per frame the physics updates, currently 1
			for ( int cycle = 0; cycle<1; cycle++)
			{	
				// The physics is updated in a separated thread from all the other computations, 
				//only running when cpp_SendMessage hasn't paused the thread
				if(mMode!=STATE_PAUSE)
				{
					// The step is a fixed 0.01 whatever the frame time.
					cpp_AdvanceWorld( 0.01f );
				}
				// seq counts calls, including paused ones.
				seq++;

		int Qcommand = 0;

		int key;

		String filename;
				
		// A requested tile set is loaded here, then the thread returns to running
		if (mMode == STATE_LOADING ) {


			// A load requested by message 10 runs on the next call, before any further message is
			// dequeued.
			LoadTileSet(tileSetX, tileSetY);
			mMode = STATE_RUNNING;
			AddState = KILL_ADDTIMER;
			
		}

		
		key = 0;

		int i  =0;

			// One message from the native code is handled per cycle
			Qcommand =  cpp_DequeueMessages();
			switch (Qcommand) {
		
			case 10:
			{float data0 = cpp_DequeueMessageData0();	float data1 = cpp_DequeueMessageData1();
			// The int cast truncates fractions toward zero.
			tileSetX = (int)data0; tileSetY =  (int)data1;
		
			mMode = STATE_LOADING;
				break;
			}
			
		
			case 11:
			{float data0 = cpp_DequeueMessageData0();	float data1 = cpp_DequeueMessageData1();
			key = (int) data0;
			// data0 packs the sound id in bits 0-7 and the loop count in bits 16-23. For example,
			// 0x030002 gives sound 2 with loop 3.
			int soundId = key&0xff;
			int loop = (key>>16)&0xff;
			key = (int) data1;
			// data1 packs left volume in bits 0-7, right volume in bits 8-15 and pitch in bits
			// 16-23. Volumes are divided by 255 and pitch by 125, so a pitch byte of 125 plays at
			// 1.0.
			float left_volume = (key&0xff)/255.0f;
			float right_volume = ((key>>8)&0xff)/255.0f;
			float sound_pitch = ((key>>16)&0xff)/125.0f;
			float MaxVolume = 0.95f;
			if (right_volume > MaxVolume){
				right_volume = MaxVolume;
			}
			if (left_volume > MaxVolume){
				left_volume = MaxVolume;
			}
			// Pitch bytes above 250 (over 2.0) are pulled back to 1.9. Volumes are capped at 0.95.
			if (sound_pitch > 2.0){
				sound_pitch = 1.9f;
			}
			// Loop counts over 32 become -1, which SoundPool treats as looping forever.
			if (loop>32){
				loop =  -1;
			}
			
			// left_volume and right_volume end up in SoundPool's left and right volume slots. Play
			// indexes arrays of 10 entries, so soundId must be below 10.
			Renderer.GestureSounds.Play(soundId, sound_pitch, loop, left_volume, right_volume, 1);
				break;
			}

			case 15:
			{   
				unset_pause();
			    break;
			}

			case 38:
			{ 
				int bestFromEasy;
			String filetag;
			float data0,data1;
			 
			 bestFromEasy = 0;
			 int status = 0;
			 int bestFromMedium = 0;
			 int bestFromHard = 0;
			 
			 
			 // Reads the stored value for easy, medium and hard from private files. A missing or
			 // empty file counts as 0.
			 for( i =0; i<3;i++){
			 filetag = "";
				if(i==0)filetag = "level_status_easy";
				if(i==1)filetag = "level_status_medium";
				if(i==2)filetag = "level_status";
				
				byte[] buffer = new byte[10];
				FileInputStream input;
				String stored = "";
				
				int bytesread;
				 input = null;
				 try {
					 input = mContext.openFileInput(filetag);
						} catch (FileNotFoundException e1) { }
						if(input!=null) {
	     		
					
					try {
						// Only the last chunk read, up to 10 bytes, is kept, so the stored number
						// must fit in 10 characters.
						while(( bytesread = input.read(buffer) ) != -1){
						stored = ( new String(buffer, 0, bytesread) );
						
										
						} 						
						} catch (IOException e) {
							
						}	
					try
					{
					input.close();
					}
					catch (IOException e)
					{
					}
					// An empty or non-numeric file counts as 0, as a missing one does.
					try { status = Integer.valueOf(stored); } catch (NumberFormatException e) { status = 0; }
				 
				}
				
				else
				{
					status = 0;
				}
				
		
							
				// bestFromEasy ends as the best of all three, bestFromMedium as the best of medium
				// and hard, and bestFromHard as hard alone. For example, easy 5, medium 3, hard 1
				// gives 5, 3, 1; with hard 7 all three become 7.
				if(i==0)bestFromEasy = status;
				if(i==1)if(status>bestFromEasy){bestFromEasy = status; bestFromMedium = bestFromEasy;}else{bestFromMedium = status;}
				if(i==2){
					if(status>bestFromEasy)bestFromEasy = status;
					if(status>bestFromMedium){bestFromMedium = status; bestFromHard = bestFromMedium;}else{bestFromHard = status;}
				}
			 
			 }
		 data0 = cpp_DequeueMessageData0();	 data1 = cpp_DequeueMessageData1();
		 
		 
		 
		 // data1 picks the level: 0 easy, 1 medium, 2 hard. Any other value leaves status holding
		 // the hard file's value.
		 if (data1==0) {status=bestFromEasy;}if (data1==1) {status=bestFromMedium;}
		 if (data1==2) {status=bestFromHard;}
		 
		 
		 // This ORs 0x09990000 into the upper bits. Values written by message 46 are capped at
		 // 2456, so they stay within the low 16 bits.
		 status |= (9<<24)|(9<<20)|(9<<16);
		 
		 AddState = SHOW_ADD;
		 cpp_SetZoneStatus(status);
				break;
			}	

			case 48:{
				
				 vibrator = (Vibrator) mContext.getSystemService(
				    	    Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(100);
				}
					
					
				break;}

			case 46:{
				
				filename = "level_status";
				
				float data0 = cpp_DequeueMessageData0();
				float data1 = cpp_DequeueMessageData1();
				// Any data1 other than 0 or 1 writes the hard file.
				if(data1==0) filename = "level_status_easy";
				if(data1==1) filename = "level_status_medium";
				if(data1==2) filename = "level_status";
			
				// Stored values are capped at 2456.
				if((int)data0>2456) data0 = 2456;

			FileOutputStream fos = null;
			 try {
				 // MODE_PRIVATE replaces the previous file content.
				 fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				} catch (FileNotFoundException e1) { }
	     		try {
					fos.write(Integer.toString((int)data0).getBytes());
					} catch (IOException e) { }
					try {
						fos.close();
					} catch (IOException e) { }
				
				break;}

				case 42:{
					
					Renderer.GestureSounds.ToggleSound();
	
				break;}

				case 41:{
					
					
				// Ends the whole process, so the break below is never reached.
				System.runFinalizersOnExit(true);
				System.exit(0);
				
				break;}
			}

		}}}
	

/**
 * Its constructor installs MyGestures as the view's touch listener.
 */
class GestureThread extends Thread
{
	MyGestureDetector MyGestures;
	GestureDetector Gestures;
	public GestureThread(GLSurfaceView view)
	{
		MyGestures = new MyGestureDetector(view);
		Gestures = new GestureDetector(view.getContext(), MyGestures);
		// Handling of multi touch events, notice MyGestures is here
		view.setOnTouchListener(MyGestures);

	}
	public void run()
	{
	}
}
	
}
