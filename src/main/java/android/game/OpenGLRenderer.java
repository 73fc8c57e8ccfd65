/*
 * Drives native OpenGL drawing for a GLSurfaceView. When the surface is created, drawables are
 * decoded, padded and uploaded through native LoadTexture. Native init receives the size on each
 * surface change. Each frame pushes objects to the display, copies the tracked object's position
 * into offsetx/offsety, and then advances physics; the gesture detector adds offsetx to touch x.
 * SetPhysics must come before the first frame. The constructor loads seven sound resources, and
 * the static block loads the native library before any native method runs.
 */
package android.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	Context ApplicationContext, PacketContext;
	public float offsetx, offsety; // Used by the renderer in order to know what part to render.
	Sound GestureSounds;
    DisplayMetrics mDisplayMetrics;
    private Resources mresources;
    String PackageName;
	private Bitmap bitmap;
	private PhysicsInterface.PhysicsThread phys; // Used to read object coordinates.

    /**
     * Has to be called before the first onDrawFrame, which dereferences phys without a check.
     */
    public void SetPhysics(PhysicsInterface.PhysicsThread p) {
        phys = p;
    }

    /**
     * Native setup for a surface of w by h pixels, called from onSurfaceChanged.
     */
    public native void init(int w, int h);
	public native void step();

	/**
	 * Pads a bitmap up to power-of-two sides and hands its ARGB pixels to native LoadTexture. Each
	 * side starts at 2 and doubles until it is at least the bitmap size, so a 100 by 30 bitmap
	 * becomes 128 by 32 and a 1 by 1 bitmap becomes 2 by 2.
	 */
	private void LoadBitmapTexture(Bitmap bitmap, int type, int i)
	{
		int bitmapWidth,bitmapHeight,powWidth,powHeight ;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		powWidth = 2; // Set minimum size to 2*2 pixels.
		powHeight = 2;
		while ( powWidth<bitmapWidth)
		{
			powWidth = powWidth*2;
		}
		while ( powHeight<bitmapHeight)
		{
			powHeight = powHeight*2;
		}
		// Java zero-fills the array, and an ARGB value of 0 is fully transparent, so the padding
		// draws as nothing.
		int[] pixels = new int[powWidth*powHeight];
		// Rows are written with stride powWidth, so each image row starts a texture row and the
		// padding right of and below the image stays 0.
		bitmap.getPixels(pixels, 0, powWidth, 0, 0, bitmapWidth, bitmapHeight); // Copies the bitmap's pixels into the array.
		// The texture is reported at its padded size, so the image fills only the first
		// bitmapHeight rows and bitmapWidth columns, for example 100/128 by 30/32 of it.
		LoadTexture(pixels,type,powWidth,powHeight,i);

	}

	/**
	 * Decodes each drawable and uploads it with LoadBitmapTexture, passing the same number as both
	 * type and id in every call. Because it runs from onSurfaceCreated, each surface creation
	 * repeats the whole upload.
	 */
	public void NativeLoadTextures()
	{
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inScaled=false keeps the drawable's own pixel size instead of scaling it to the screen
        // density, so the power-of-two padding is computed from the stored image.
        opts.inScaled=false;
        Bitmap bitmap;

        // decodeResource returns null for an image it cannot decode, and LoadBitmapTexture would
        // then throw on getWidth.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.sheepbody,opts);
        LoadBitmapTexture(bitmap,1,1);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.sheephead,opts);
        LoadBitmapTexture(bitmap,2,2);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.redselect,opts);
		LoadBitmapTexture(bitmap,5,5);
        // The same drawable is decoded a second time so that it is also available under id 6.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.redselect,opts);
		LoadBitmapTexture(bitmap,6,6);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.paw,opts);
        LoadBitmapTexture(bitmap,10,10);

        // Drawables zero through sixteen take the consecutive ids 59 to 75, and colon takes 76
        // right after them.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.zero,opts);
        LoadBitmapTexture(bitmap,59,59);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.one,opts);
        LoadBitmapTexture(bitmap,60,60);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.two,opts);
        LoadBitmapTexture(bitmap,61,61);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.three,opts);
        LoadBitmapTexture(bitmap,62,62);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.four,opts);
        LoadBitmapTexture(bitmap,63,63);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.five,opts);
        LoadBitmapTexture(bitmap,64,64);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.six,opts);
        LoadBitmapTexture(bitmap,65,65);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.seven,opts);
        LoadBitmapTexture(bitmap,66,66);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.eight,opts);
        LoadBitmapTexture(bitmap,67,67);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.nine,opts);
        LoadBitmapTexture(bitmap,68,68);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.ten,opts);
        LoadBitmapTexture(bitmap,69,69);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.eleven,opts);
        LoadBitmapTexture(bitmap,70,70);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.twelve,opts);
        LoadBitmapTexture(bitmap,71,71);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.thirteen,opts);
        LoadBitmapTexture(bitmap,72,72);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.fourteen,opts);
        LoadBitmapTexture(bitmap,73,73);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.fifteen,opts);
        LoadBitmapTexture(bitmap,74,74);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.sixteen,opts);
        LoadBitmapTexture(bitmap,75,75);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.colon,opts);
        LoadBitmapTexture(bitmap,76,76);



        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.slash,opts);
        LoadBitmapTexture(bitmap,21,21);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.zone1,opts);
        LoadBitmapTexture(bitmap,51,51);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.zone2,opts);
        LoadBitmapTexture(bitmap, 52, 52);
        // transparentbutton is uploaded under both 50 and 108, and 108 is uploaded again further
        // down.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.transparentbutton,opts);
        LoadBitmapTexture(bitmap, 50, 50);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.transparentbutton,opts);
        LoadBitmapTexture(bitmap, 108, 108);


        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.back,opts);
        LoadBitmapTexture(bitmap, 18, 18);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.replay,opts);
        LoadBitmapTexture(bitmap, 20, 20);

        // The ids here run from 33 to 38, then 44 and 39; ids 40 to 43 go to the four drawables
        // that follow.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.yellowcar,opts);
        LoadBitmapTexture(bitmap, 33, 33);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.rock,opts);
        LoadBitmapTexture(bitmap, 34, 34);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.bluetruck,opts);
        LoadBitmapTexture(bitmap, 35, 35);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.silvercar,opts);
        LoadBitmapTexture(bitmap, 36, 36);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.whitetruckt,opts);
        LoadBitmapTexture(bitmap, 37, 37);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.redcar,opts);
        LoadBitmapTexture(bitmap, 38, 38);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.greentractor,opts);
        LoadBitmapTexture(bitmap, 44, 44);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.redtractor,opts);
        LoadBitmapTexture(bitmap, 39, 39);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.gooddog1,opts);
        LoadBitmapTexture(bitmap, 40, 40);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.gooddog2,opts);
        LoadBitmapTexture(bitmap, 41, 41);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.gooddog3,opts);
        LoadBitmapTexture(bitmap, 42, 42);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.gooddog4,opts);
        LoadBitmapTexture(bitmap, 43, 43);

        // Also load loading texture;
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.zone1,opts);
        LoadBitmapTexture(bitmap,51,51);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.zone2,opts);
        LoadBitmapTexture(bitmap, 52, 52);
        // Ids 80 to 83 are consecutive here; 84 is skipped and 85 to 87 follow.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.loading,opts);
        LoadBitmapTexture(bitmap, 80, 80);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.levelpassed,opts);
        LoadBitmapTexture(bitmap, 81, 81);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.levelfailed,opts);
        LoadBitmapTexture(bitmap, 82, 82);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.lock,opts);
        LoadBitmapTexture(bitmap, 83, 83);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.soundon,opts);
        LoadBitmapTexture(bitmap, 85, 85);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.soundoff,opts);
        LoadBitmapTexture(bitmap, 86, 86);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.quit,opts);
        LoadBitmapTexture(bitmap, 87, 87);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.zoom_plus,opts);
        LoadBitmapTexture(bitmap, 88, 88);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.zoom_minus,opts);
        LoadBitmapTexture(bitmap, 89, 89);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.snow_flake,opts);
        LoadBitmapTexture(bitmap, 90, 90);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.background,opts);
        LoadBitmapTexture(bitmap, 91, 91);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.start,opts);
        LoadBitmapTexture(bitmap, 92, 92);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.easy,opts);
        LoadBitmapTexture(bitmap, 93, 93);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.medium,opts);
        LoadBitmapTexture(bitmap, 94, 94);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.hard,opts);
        LoadBitmapTexture(bitmap, 95, 95);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.outofbounds,opts);
        LoadBitmapTexture(bitmap, 96, 96);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.star,opts);
        LoadBitmapTexture(bitmap, 97, 97);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.stupidtext,opts);
        LoadBitmapTexture(bitmap, 98, 98);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.sheeptext,opts);
        LoadBitmapTexture(bitmap, 99, 99);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.summertext,opts);
        LoadBitmapTexture(bitmap, 100, 100);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.wintertext,opts);
        LoadBitmapTexture(bitmap, 101, 101);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.sheepelectric1,opts);
        LoadBitmapTexture(bitmap, 102, 102);

        // Id 103 is not uploaded in this method; 104 to 107 take the four variants in up, right,
        // down, left order.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.speedupup,opts);
        LoadBitmapTexture(bitmap, 104, 104);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.speedupright,opts);
        LoadBitmapTexture(bitmap, 105, 105);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.speedupdown,opts);
        LoadBitmapTexture(bitmap, 106, 106);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.speedupleft,opts);
        LoadBitmapTexture(bitmap, 107, 107);

        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.transparentbutton,opts);
        LoadBitmapTexture(bitmap, 108, 108);

        // Ids 109 and 110 are not uploaded in this method.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.hurtsheep,opts);
        LoadBitmapTexture(bitmap, 111, 111);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.wonsheep,opts);
        LoadBitmapTexture(bitmap, 112, 112);

        // Ids 113 to 115 end the list, so sheepelectric2 and sheepelectric3 are not numbered next
        // to sheepelectric1 at 102.
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.home,opts);
        LoadBitmapTexture(bitmap, 113, 113);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.sheepelectric2,opts);
        LoadBitmapTexture(bitmap, 114, 114);
        bitmap = BitmapFactory.decodeResource(mresources,stupidsheepfree.game.R.drawable.sheepelectric3,opts);
        LoadBitmapTexture(bitmap, 115, 115);

    }

	/**
	 * Stores the resources, context, package name and display metrics and zeroes the view offsets.
	 * No GL work happens here, because textures have to wait for onSurfaceCreated.
	 */
	public OpenGLRenderer(Resources res, Context c, String name, DisplayMetrics displayMetrics) {
		super();
        mresources = res;
        offsetx=0;
		offsety=0;
        PacketContext = c;
        PackageName = name;
		mDisplayMetrics = displayMetrics;
	// Sound is created with 8 as its first argument and the music stream, and the seven resources
	// below fill slots 0 to 6.
	GestureSounds = new Sound(8,AudioManager.STREAM_MUSIC,0);
	GestureSounds.LoadRes(0,c,stupidsheepfree.game.R.raw.sheep,1,false);
	// Only the birds resource passes true as the last argument; every other slot passes false.
	GestureSounds.LoadRes(1,c,stupidsheepfree.game.R.raw.birds,1,true);
	GestureSounds.LoadRes(2,c,stupidsheepfree.game.R.raw.electricbuzz,1,false);
	GestureSounds.LoadRes(3,c,stupidsheepfree.game.R.raw.crash,1,false);
	GestureSounds.LoadRes(4,c,stupidsheepfree.game.R.raw.tractor,1,false);
    GestureSounds.LoadRes(5,c,stupidsheepfree.game.R.raw.bark,1,false);
    GestureSounds.LoadRes(6,c,stupidsheepfree.game.R.raw.babysheep,1,false);
	}

	/**
	 * Receives padded ARGB pixels, power-of-two width and height of at least 2, and the type and
	 * id chosen in NativeLoadTextures.
	 */
	public native void LoadTexture(int[] pixels, int type, int width,int height, int id);

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// GLSurfaceView calls this on its render thread once an EGL context exists, and again
		// whenever that context is recreated, so textures are uploaded here rather than earlier.
		NativeLoadTextures();

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The offsets are read after the display update and before updatePhysics, so they come
        // from the same step as the objects just sent.
        phys.UpdateDisplay(); // Send updated objects to display.
		// MyGestureDetector adds offsetx to each touch x, so taps resolve against the offset of
		// the last drawn frame.
		offsetx = phys.cpp_GetTrackObjectX();
		offsety = phys.cpp_GetTrackObjectY();
        phys.updatePhysics();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // GLSurfaceView calls this after onSurfaceCreated and on every later size change, so
        // native init always receives the current pixel size.
        init(w, h);
    }

    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method of this class is called; on Android the name resolves to libjava_top.so.
        System.loadLibrary("java_top");

    }
}
