package it.evnetor.android.aicexpo.activities;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map to notice the end of user gestures. A touch held longer than SCROLL_TIME ms, from
 * down to up, asks AfcMap to refresh.
 */
class TouchableWrapper extends FrameLayout {
	
    private static final long SCROLL_TIME = 200;
	private long lastTouched = 0;
	
    /*
        * Definition of the delegate interface - This can be done as an
        * interface, abstract class or base class, but for this purpose
        * it makes most sense defining a interface
        */
        public interface UpdateMapAfterUserInteraction {
            public void onUpdateMapAfterUserInteraction();
        }
        private UpdateMapAfterUserInteraction updateMapAfterUserInteraction;

        TouchableWrapper(Context context) {
            super(context);
            try {
                // The context must be an AfcMap; any other context throws ClassCastException.
                updateMapAfterUserInteraction = (AfcMap) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInteraction");
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
        	switch (ev.getAction()) {
        		case MotionEvent.ACTION_DOWN:
        			lastTouched = SystemClock.uptimeMillis();
        			break;
        		case MotionEvent.ACTION_UP: {
        			long now = SystemClock.uptimeMillis();
        			if (now - lastTouched > SCROLL_TIME) {
        				// touch lasted long enough to be a drag: refresh the map
        				updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
        			}
        			break;
        		}
        	}
            
            // Events are always passed on, so the map still handles them. E.g. down at 1000 and up
            // at 1250 gives 250 > 200, so the map refreshes; a 150 ms tap does not.
            return super.dispatchTouchEvent(ev);
        }
    }
