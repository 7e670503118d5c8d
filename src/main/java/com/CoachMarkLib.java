/*
 * Shows full-screen one-time hint images over an activity's content and remembers which ones were
 * seen. All state is static. The seen-names list is loaded lazily from the "CoachMarks" file and
 * saved after each change. Requests that arrive while a hint is on screen wait in a FIFO queue,
 * and tapping the overlay moves to the next unseen hint.
 */
package com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrorex.esporta.R;
import com.garrorex.lib.Util;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class CoachMarkLib {
	private static Activity _activity;
	private static ArrayList<String> _previouslyViewed;
	/**
	 * Names waiting to be shown on the current activity; emptied when a different activity calls
	 * ShowCoachMark.
	 */
	private static ArrayDeque _coachMarkQueue = new ArrayDeque();
	private static String _currentCoachMark = "";
	private static String _previouslyViewedFile = "CoachMarks";
	/**
	 * Parallel to _imageIds: the name at index i uses the image at index i, so both arrays must
	 * keep the same order and length.
	 */
	private static String[] _coachMarkNames =
						new String[] {
						"HomeClassPass"
						, "ClassDetailReserve"
						, "HomeDrawer"
						, "HomeWorkoutCalendar"
						, "WorkoutCalendarAdd"
						};
	
	private static int[] _imageIds =
						new int[] {
						R.drawable.coachmark_home_page_class_pass
						, R.drawable.coachmark_class_detail_page_reserve
						, R.drawable.coachmark_home_page_drawer
						, R.drawable.coachmark_home_page_workoutcalendar
						, R.drawable.coachmark_workoutcaolendar_add
						};
						
	/**
	 * Unknown or already seen names give image 0 and are ignored. Otherwise the name is queued,
	 * and it is shown at once only if nothing is on screen. For example, calling with
	 * "HomeClassPass" then "HomeDrawer" shows the first hint; tapping it marks it seen and swaps
	 * in the second.
	 */
	public static synchronized void ShowCoachMark(Activity activity, final String coachMarkName) {
		
		// Switching activity drops the current hint and the queue, since their overlay belongs to
		// the old activity.
		if(_activity != activity)
		{
			_currentCoachMark = "";
			_coachMarkQueue.clear();
		}
		_activity = activity;
		final int imageId = GetImage(coachMarkName);
		if(imageId > 0){
			_coachMarkQueue.addLast(coachMarkName);
			if(_currentCoachMark.length() == 0) {

				// addLast with pop (removeFirst) keeps the queue first-in, first-out.
				_currentCoachMark = (String)_coachMarkQueue.pop();

				ImageView iv = new ImageView(_activity);

				ViewGroup vgroup = (ViewGroup)_activity.findViewById(android.R.id.content);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
				
				iv.setImageResource(imageId);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setVisibility(View.VISIBLE);

				SetContentDescription(coachMarkName, iv);
				// Added as the last child of the content view so it is drawn above the activity's
				// views.
				vgroup.addView(iv, vgroup.getChildCount());

				// tapping the overlay marks it viewed and shows the next queued coach mark, if any
				iv.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						CoachMarkLib.MarkAsViewed(_currentCoachMark);

						_currentCoachMark = "";
						// Skips queued names that return image 0, such as ones marked seen since
						// they were queued, until one can be shown or the queue runs out.
						while(_coachMarkQueue.size() > 0)
						{
							_currentCoachMark = (String)_coachMarkQueue.pop();

							final int nextImageId = GetImage(_currentCoachMark);

							if(nextImageId > 0)
							{
								((ImageView)view).setImageResource(nextImageId);

								if(coachMarkName.equals("ClassDetailReserve"))
								{
									String description = "You can now reserve a spot in a class. " +
										"Tap screen to continue";
									view.setContentDescription(description);
								}

								break;
							} else {
								_currentCoachMark = "";
							}
						}
						// The overlay is removed only when no further hint could be shown.
						if(_currentCoachMark.length() == 0)
						{
							ViewGroup vgroup = (ViewGroup)_activity.findViewById(android.R.id.content);
							vgroup.removeView(view);
						}
					}
				});

			}
		}

	}

	/**
	 * Empties the seen list and saves it, so every hint can show again.
	 */
	public static void Clear() {
		if(_previouslyViewed == null) {
			Load();
		}

		_previouslyViewed.clear();

		// Save changes
		Save();
	}

	static void SetContentDescription(String coachMarkName, ImageView imageView)
	{
		switch(coachMarkName)
		{
			case "ClassDetailReserve":
				imageView.setContentDescription("You can now reserve a spot in a class. Got it");
				break;

			case "HomeDrawer":
                imageView.setContentDescription("A quick navigation drawer is now available everywhere. Got it");
                break;

		}
	}

	/**
	 * Returns 0 both for names already seen and for names not in _coachMarkNames.
	 */
	public static int GetImage(final String coachMarkName) {
		if(NeedToshow(coachMarkName)) {
			for(int coachMarkIndex = 0; coachMarkIndex < _coachMarkNames.length; coachMarkIndex++) {
				if(coachMarkName.equals(_coachMarkNames[coachMarkIndex])) {
					return _imageIds[coachMarkIndex];
				}
			}
		}
		return 0;
	}

	private static boolean Load() {

		// A missing file or a null load result becomes an empty list; the method always returns
		// true.
		_previouslyViewed = (ArrayList<String>)new Util().LoadObject(
				App.AppContext(), _previouslyViewedFile);

		if(_previouslyViewed == null) {
			_previouslyViewed = new ArrayList<String>();
		}
		return true;
	}

	private static void MarkAsViewed(final String coachMarkName) {
		if(_previouslyViewed == null) {
			Load();
		}

		// The check keeps a name from being added to the seen list twice.
		if(NeedToshow(coachMarkName)) {
			_previouslyViewed.add(coachMarkName);
			Save();
		}
	}

	private static boolean NeedToshow(final String coachMarkName) {
		if(_previouslyViewed == null) {
			Load();
		}
		for(int i = 0; i < _previouslyViewed.size(); i++) {
			if(coachMarkName.equals(_previouslyViewed.get(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean Save() {
		if(_previouslyViewed == null) {
			Load();
		}

		new Util().SaveObject(App.AppContext(), _previouslyViewedFile, _previouslyViewed);

		return true;
	}

	/**
	 * Removes only the first matching entry and saves; does nothing when the name is absent.
	 */
	private static void ResetCoachMark(final String coachMarkName) {
		if(_previouslyViewed == null) {
			Load();
		}
		for(int i = 0; i < _previouslyViewed.size(); i++) {
			if(coachMarkName.equals(_previouslyViewed.get(i))) {
				_previouslyViewed.remove(i);
				Save();
				return;
			}
		}
	}
}
