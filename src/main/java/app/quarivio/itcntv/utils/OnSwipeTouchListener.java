/*
 * Passes every touch event on its view to a GestureDetector, whose listener calls the overridable
 * no-argument onTouch() when a single tap is lifted.
 */
package app.quarivio.itcntv.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a tap on its view into a call to onTouch().
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN makes the view's onTouch return true, so the rest of the
                // gesture arrives and a tap can be detected; with false, the up event would never
                // reach the detector.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTouch();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Does nothing by default; a subclass overrides it to act on a tap.
     */
    public void onTouch() {
    }
}
