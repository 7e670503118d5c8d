/*
 * Renders a list of aerobic classes as rows showing day and start time, class name, instructor or
 * substitute or cancellation text, a reservable label, and, for logged-in users, a favorite icon.
 * Favorite state is stored as serialized objects under the keys "FavoriteClasses" and
 * "FavoriteInstructors" through Util.LoadObject and SaveObject. getView reads the stored classes
 * to pick each row's icon. A tap runs AddToFavorites, which toggles the stored entry, queues an
 * add or delete change, and broadcasts an update. CreateFavoriteClass builds the lookup key the
 * same way AddToFavorites does, so the icon shown and the toggle agree.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

@Deprecated
public class ClubClassesAdapter2 extends ArrayAdapter<AerobicClass> {
	double w;
	double h;
	boolean isPopped = false;
	private ArrayList<AerobicClass> classes;
	/**
	 * Starts false in the constructor and becomes true once any row's favorite icon is tapped;
	 * nothing in this class sets it back to false.
	 */
	public boolean FavoritesUpdated;
	Util util;
	private Context context;
	
	/**
	 * Overloads Object.getClass() by taking a position, so it does not replace it; reads from the
	 * same list handed to ArrayAdapter, and a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public AerobicClass getClass(int position){
		return classes.get(position);
	}	
	
	public ClubClassesAdapter2(Context c, ArrayList<AerobicClass> items) 
	{
		// getView is overridden and inflates its own row layout, so this resource id is only the
		// one ArrayAdapter keeps.
		super(c, R.layout.findclass_fragment_clublistdetail,  items);
		
		context = c;
		// Holds the same list object given to super, so items added or removed through either
		// reference are seen by both.
		classes = items;
		FavoritesUpdated = false;
		
		util = new Util();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
        // Recycled rows keep the text, colours and visibility of whatever class they showed last,
        // which is why the branches below reset each view they touch.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.search_fragment_clubclasseschild, parent, false);
        }
		AerobicClass ac = classes.get(position);
		//setup classtime listitem
			TextView txtClassTime = (TextView) v.findViewById(R.id.textView_SearchClubDetailTime);
			txtClassTime.setText(ac.getDay() +" - "+ ac.getStartTimeYYMMDD());
			
		//setup classdescription listitem
			TextView txtClassDescription = (TextView) v.findViewById(R.id.textView_SearchClubDetailDescription);
			txtClassDescription.setText(ac.getClassName());
			
		//setup substitute listitem
			TextView txtSubstitude = (TextView) v.findViewById(R.id.txtSubstitute);
			
		//setup instructor listitem
			TextView txtIntructor = (TextView) v.findViewById(R.id.textView_SearchClubDetailInstructor);
			
		//setup reservation listitem
			TextView txtReserve = (TextView) v.findViewById(R.id.txtReservable);
		
		Lib lib = new Lib();

		ImageView img = (ImageView) v.findViewById(R.id.imageView_AddFavorite);
		if (lib.IsUserLoggedIn(this.getContext())){
			//get the current class, set the tag of the image to this aerobic class
			img.setTag(ac);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AerobicClass ac = (AerobicClass)v.getTag();

					AddToFavorites(ac, (ImageView) v);
					
					FavoritesUpdated = true;
				}
			});

			int classId = ac.getClassID();
			int classSubId = 0;
			
			if (ac.isSubstituteClass()){
				classSubId = ac.getClassSubstituteId();
			}
			
	        // Stored favorites are loaded again for every row drawn; a null result means nothing
	        // has been saved yet and is treated as an empty set.
	        Object obj = util.LoadObject(context, "FavoriteClasses");
	        //create the favoriteClasses object
	        FavoriteClasses3 favoriteClasses = null;
	        //if no favorites saved then create a new favorite classes object
	        if (obj == null){
	        	favoriteClasses = new FavoriteClasses3();
	        }
	        else{
	        	favoriteClasses = (FavoriteClasses3) obj;
	        }
	    		        		        
	        //Does this object exist already?
	        FavoriteClass2 fc = CreateFavoriteClass(ac);

	        if (favoriteClasses.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours))
	        {
	        	img.setImageResource(R.drawable.favorite_on);
	        	img.setContentDescription("Remove from Favorites");
	        }
	        else{
	        	img.setImageResource(R.drawable.favorite_off);
	        	img.setContentDescription("Add to Favorites");
	        }
		} else
		{
			img.setVisibility(View.INVISIBLE);
		}

		// A cancelled class reuses the substitute line for the cancellation message and hides both
		// the instructor and the reservable label.
		if (ac.isCancelled()) {
			txtIntructor.setVisibility(View.GONE);
			txtSubstitude.setVisibility(View.VISIBLE);
			txtSubstitude.setText(ac.getCancelledMessage());
			txtReserve.setVisibility(View.GONE);
		} else {

			String instructor = ac.getIntructorName();

			// A null instructor name is treated as empty, which hides the instructor line.
			if (instructor == null){
				instructor = "";
			}

			if (instructor.length() > 0) {
				txtIntructor.setVisibility(View.VISIBLE);
				txtIntructor.setText(instructor);
			} else {
				txtIntructor.setVisibility(View.GONE);
			}

			// A throwaway TextView supplies the theme's default text colour, used to undo the
			// substitute colour on recycled rows.
			TextView textView = new TextView(context);

			int normalTextColor = textView.getCurrentTextColor();
			int substituteTextColor = context.getResources().getColor(R.color.laf_class_substitude);

			// For a substitute class the description shows the substitute class name, the
			// instructor line shows the substitution message, and the substitute line shows the
			// substitute's name, falling back to the regular instructor name when that is null or
			// empty.
			if (ac.isSubstituteClass()) {
				txtClassDescription.setTextColor(substituteTextColor);
				txtClassDescription.setText(ac.getSubstituteClassName());
				txtIntructor.setTextColor(substituteTextColor);
				txtIntructor.setText(ac.getClassSubstitutionMessage());
				txtSubstitude.setVisibility(View.VISIBLE);
				String substitute = ac.getSubstituteName();
				
				if (substitute != null && substitute.length() > 0){
					txtSubstitude.setText(substitute);
				}
				else{
					txtSubstitude.setText(ac.getIntructorName());
				}
			}
			else{
				txtClassDescription.setTextColor(normalTextColor);
				txtIntructor.setTextColor(normalTextColor);
				
				String substitute = ac.getSubstitute();
				
				if (substitute.length() > 0){
					txtSubstitude.setText(substitute);
					txtSubstitude.setVisibility(View.VISIBLE);
				}
				else{
					txtSubstitude.setVisibility(View.GONE);
				}
			}
			
			// The whole condition is true only for brand 4 without the cycle service; for example,
			// brand 4 with the service, or any other brand, goes on to the canReserve check.
			if (App.BrandId == 4 && (App.BrandId != 4 || !lib.userHasCycleService()))
			{
				//on brand 4 only users with the cycle service can reserve
				txtReserve.setVisibility(View.GONE);
			}
			else if (ac.canReserve()) {
				//hide unless the class is within the reserve-ahead window
				if (ac.MinutesUntilClassStart > ac.reserveAheadTime() || ac.MinutesUntilClassStart <= 0)
					txtReserve.setVisibility(View.GONE);
				else
					txtReserve.setVisibility(View.VISIBLE);
			} else {
				txtReserve.setVisibility(View.GONE);
			}
			
		}
		
		return v;
	}
	
	/**
	 * Toggles a class in the stored favorites and returns nothing. When the class is added, its
	 * instructor (the substitute instructor if set) is also added unless already stored. When the
	 * class is removed, the instructor entry is left in place. Requires context to be a
	 * FragmentActivity for the toast strings.
	 */
	private void AddToFavorites (AerobicClass ac, ImageView img)
	{

		AnalyticsLib.TrackScreenEvent("FindClass_AddClasstoFavorites");
		
		FavoriteInstructors2 favoriteInstructors = null;
		FavoriteInstructor2 fi = null;
		FavoriteClasses3 favoriteClasses = null;
		int instructorId = 0;
		int classId = 0;
		
		boolean addedFavoriteClass = false;
		boolean addedFavoriteInstructor = false;
		
        Object obj = util.LoadObject(context, "FavoriteInstructors");
        //create the favoriteInstructors object
        if (obj == null){
        	favoriteInstructors = new FavoriteInstructors2();
        }
        else{
        	favoriteInstructors = (FavoriteInstructors2) obj;
        }
        
		instructorId = ac.getInstructorId();
		
		// The substitute instructor id replaces the regular one only when the class is a
		// substitute and that id is positive.
		if (ac.isSubstituteClass() && ac._substituteInstructorId > 0){
			instructorId = ac._substituteInstructorId;
		}
		
		fi = new FavoriteInstructor2(instructorId);
        
        obj = util.LoadObject(context, "FavoriteClasses");
        
        favoriteClasses = (FavoriteClasses3)obj;
        
        if (favoriteClasses == null){
        	favoriteClasses = new FavoriteClasses3();
        }
        
		classId = ac.getClassID();
		
		if (ac.isSubstituteClass()){
			classId = ac.getClassSubstituteId();
		}
			
		FavoriteClass2 fc = new FavoriteClass2(ac.getClubID(), String.valueOf(classId));
		fc.ClassDay = ac.getDayId();
		// If getFullStartTime throws, ClassHours keeps its default value, and the lookup and
		// removal below compare against that value.
		try{
			fc.ClassHours = ac.getFullStartTime();
		}
		catch(Exception x){
			
		}
		
        //Does this object exist already? If so, remove it.  If not, add it.
        if (favoriteClasses.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours))
        {
			AnalyticsLib.TrackHome(this.context.getResources().getString(R.string.event_src_findclass),"nearMe","selectedClubClassSchedule_removeFavoriteClass");
			favoriteClasses.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
			util.SaveObject(App.AppContext(), "FavoriteClasses", favoriteClasses);
			img.setImageResource(R.drawable.favorite_off);
        	Toast.makeText(App.AppContext(), ((FragmentActivity)context).getResources().getString(R.string.favorites_ClassRemoved), Toast.LENGTH_SHORT).show();
        	
        }
        else{
			AnalyticsLib.TrackHome(this.context.getResources().getString(R.string.event_src_findclass),"nearMe","selectedClubClassSchedule_favoriteClass");
        	//then go ahead and add it.
        	favoriteClasses.add(fc);
    		util.SaveObject(App.AppContext(), "FavoriteClasses", favoriteClasses);
    		img.setImageResource(R.drawable.favorite_on);
            
    		//we only save 1 favorite instructor for each instructorid
    		if (!favoriteInstructors.containsId(instructorId)){
    			favoriteInstructors.add(fi);
    			
                //done so lets save this one now
                util.SaveObject(context, "FavoriteInstructors", favoriteInstructors);
                addedFavoriteInstructor = true;
    		}
    		//Show toast message
        	Toast.makeText(App.AppContext(), ((FragmentActivity)context).getResources().getString(R.string.favorites_ClassAndInstructorAdded), Toast.LENGTH_SHORT).show();
        	
        	addedFavoriteClass = true;
        }

		// "A" marks an added favorite and "D" a removed one; the instructor is queued only when it
		// was newly added here.
		FavoritesChangeQueueManager fcmanager = new FavoritesChangeQueueManager();
		if (addedFavoriteClass){
			//add to queue
			fcmanager.Add("A", fc);
		}
		else{
			fcmanager.Add("D", fc);
		}
		
		if (addedFavoriteInstructor){
			fcmanager.Add("A", fi);
		}		
        
        SendBroadcast();
        
	}
	
	/**
	 * Sends the same update action both as a system broadcast and through LocalBroadcastManager,
	 * so receivers registered either way are notified.
	 */
	private void SendBroadcast(){
    	Intent intent = new Intent();
        intent.setAction("com.garrorex.garrorex.UpdateFavorite");
        context.sendBroadcast(intent);       

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Mirrors the key construction in AddToFavorites, including the substitute class id and the
	 * swallowed start-time error, so both methods produce comparable keys.
	 */
	private FavoriteClass2 CreateFavoriteClass(AerobicClass ac)
	{
		int classId = ac.getClassID();
	
		if (ac.isSubstituteClass()){
			classId = ac.getClassSubstituteId();
		}
			
		FavoriteClass2 fc = new FavoriteClass2(ac.getClubID(), String.valueOf(classId));
		fc.ClassDay = ac.getDayId();
		try{
			fc.ClassHours = ac.getFullStartTime();
		}
		catch(Exception x){
			
		}
		
		return fc;
	}


}
