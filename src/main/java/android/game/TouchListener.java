/*
 * Forwards each touch event to the gesture detector, if one was given, and returns false so the
 * event still counts as unhandled.
 */
package android.game;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchListener implements View.OnTouchListener
{
	private GestureDetector mgestures;
	float oldx;
	float oldy;
	public TouchListener( GestureDetector mgestures) {
		this.mgestures = mgestures;
		
	}
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{

		if (mgestures != null) 	mgestures.onTouchEvent(event);  
		return false;
	}
}
