/*
 * Watches touch events passing through a frame layout and tells the host activity when a press
 * lasts longer than 200 ms. Events are only observed, never consumed. The constructor requires the
 * context to be a FindClubActivity.
 */
package com.garrorex.app;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garrorex.garrorex.search.findclub.FindClubActivity;

/*
 * Current usage is to watch for map interection on the google maps fragment
 * 
 */
public class TouchableWrapper extends FrameLayout {
	 private long lastTouched = 0;
	 private static final long SCROLL_TIME = 200L;
	 private UpdateMapAfterUserInterection update;

	 public interface UpdateMapAfterUserInterection {
	   public void onUpdateMapAfterUserInterection();
	 }
	 
	 public TouchableWrapper(Context context) {
	   super(context);

	   try {
		     // The context is cast to FindClubActivity; if the cast fails, the ClassCastException
		     // is rethrown with a message naming the context.
		     update =  (FindClubActivity) context;
		   } catch (ClassCastException e) {
		     throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInterection");
		   }   
	 }

	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
		 switch (ev.getAction()) {
		   case MotionEvent.ACTION_DOWN:
		     lastTouched = SystemClock.uptimeMillis();
		     break;

		   case MotionEvent.ACTION_UP:
		     final long now = SystemClock.uptimeMillis();
		     // Down at 1000 ms and up at 1250 ms gives 250 > 200, so the callback fires; a quick
		     // tap of 200 ms or less does not.
		     if (now - lastTouched > SCROLL_TIME) {

		       // UPDATE MAP HERE
		       update.onUpdateMapAfterUserInterection();
		     }
		     break;
		 }
		 // Every event still goes to the superclass, so child views receive the touch whether or
		 // not the callback ran.
		 return super.dispatchTouchEvent(ev);
	 }

}
