/*
 * Turns touches on one view into game-world coordinates and passes taps and drags to native
 * handlers. Screen x maps linearly onto [-ScreenWidth, ScreenWidth], y is flipped onto
 * [-ScreenHeight, ScreenHeight], and x is then shifted by the renderer's horizontal offset.
 * Outside code calls the MyOn*Touch methods in start, move, end order. Start records the origin. A
 * move is reported only once it leaves a 2-unit window around the last reported point. End reports
 * a drag end, plus a tap if the release stays within 1 unit of the start. onSingleTapUp also
 * reports a tap, and most other callbacks only return false.
 */
package android.game;

import android.gesture.GestureOverlayView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class MyGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
/**
 * Half-extents of the visible world; while either is left at 0, every position on that axis maps
 * to 0.
 */
public float ScreenHeight;
public float ScreenWidth;
/**
 * Must be assigned before any tap or drag arrives, because each report adds renderer.offsetx and
 * the constructor leaves it null.
 */
OpenGLRenderer renderer;
View mview;

float xprev, yprev; // Position of the previous MoveEvent.
float xstart, ystart; // Position when touch starts.
MotionEvent start;

    // This function converts a position on screen to a position in the "game world".
    float GetPosx(MotionEvent e) {
        // Example: with ScreenWidth 10 on an 800-pixel-wide view, x = 0 gives -10, x = 400 gives 0
        // and x = 800 gives 10.
        float vw = mview.getWidth();
        return 2*ScreenWidth*e.getX()/vw-ScreenWidth;
    }

    float GetPosy(MotionEvent e) {
        // Screen y grows downward and world y upward, so the sign flips: with ScreenHeight 6 on a
        // 600-pixel view, y = 0 gives 6 and y = 600 gives -6.
        float vh = mview.getHeight();
        return -2*ScreenHeight*(e.getY())/vh+ScreenHeight;
    }

		MyGestureDetector(View view){
			mview = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			float x, y;
			x=GetPosx(e);
			y=GetPosy(e);
			// Only x is shifted by the renderer's offset; y goes out in view-relative world units.
			cpp_TapEvent(x+renderer.offsetx,y);
			xprev=x;
			yprev=y;
			return false;
		}

        public void MyOnStartTouch(MotionEvent mye){
            start=mye;
            // xstart/ystart are kept for the tap test in MyOnEndTouch, and xprev/yprev seed the
            // move threshold.
            xstart=GetPosx(start);
            ystart=GetPosy(start);
            cpp_OnDragStart(xstart+renderer.offsetx,ystart);
            xprev=xstart;
            yprev=ystart;
        }

        public void MyOnEndTouch(MotionEvent mye) {
            float x,y;
            x=GetPosx(mye);
            y=GetPosy(mye);
            cpp_OnDragEnd(x+renderer.offsetx,y);

            // A release within 1 unit of the start on both axes also counts as a tap.
            if(!(xstart-x>1||xstart-x<-1||ystart-y>1||ystart-y<-1)) {
                cpp_TapEvent(x+renderer.offsetx,y);
            }
        }

		public void MyOnMoveTouch(MotionEvent mye) {
			float x,y;
			x=GetPosx(mye);
			y=GetPosy(mye);
			// xprev/yprev change only when a report is sent, so small steps add up: from 0, a move
			// to 1.5 sends nothing and a later move to 2.5 sends one report.
			if(xprev-x>2||xprev-x<-2||yprev-y>2||yprev-y<-2) {
				cpp_OnDragMove(x+renderer.offsetx,y);
				xprev=x;
				yprev=y;
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

		}
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		}
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		}
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		}

		public native int cpp_OnDragMove(float x, float y);
		public native int cpp_OnDragEnd(float x, float y);
		public native int cpp_OnDragStart(float x, float y);
		public native int cpp_TapEvent(float x, float y);

}
