/*
 * Sets an ImageView's picture from a key. It picks a bundled drawable by social-link string,
 * amenity id or class id, or decodes a stored image blob looked up by club and image id. All
 * methods are static and keep no state. In the string and amenity switches, an unmatched key
 * leaves the view's current image untouched. The class-id switch falls back to a default drawable.
 * The blob method hides the view whenever no bitmap results.
 */
package com.garrorex.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.App;
import com.garrorex.esporta.R;

public class Thumbnails {
	
	/**
	 * Only an exact, case-sensitive match on one of these key strings sets an image; any other
	 * string does nothing, and a null string throws NullPointerException from the string switch.
	 */
	public static void getImage(ImageView img, String social){
		
		switch(social){
			case "buzz_URL_Blog":
				img.setImageResource(R.drawable.blog_icon);
				break;
			case "buzz_URL_Facebook":
				img.setImageResource(R.drawable.facebook_icon);
				break;
			case "buzz_URL_Twitter":
				img.setImageResource(R.drawable.twitter_icon);
				break;
			case "buzz_URL_YouTube":
				img.setImageResource(R.drawable.youtube_icon);
				break;
			case "buzz_URL_Instagram":
				img.setImageResource(R.drawable.instagram_icon);
				break;
			case "buzz_URL_Google":
				img.setImageResource(R.drawable.google_plus_icon);
				break;
			case "buzz_URL_Podcast":
				img.setImageResource(R.drawable.podcast_icon);
				break;
		}
	}
	/**
	 * Overload chosen for an int argument; an id with no case leaves the view showing whatever
	 * image it had before.
	 */
	public static void getImage(ImageView img, int amenityID){
		
		switch (amenityID)		{
			// Stacked case labels fall through to one shared drawable, so 1 and 2 both give the
			// racquetball icon; 33/8, 34/14 and 10/32 work the same way.
			case 1: // Racquetball Courts
			case 2:
				img.setImageResource(R.drawable.amen_rballcourt); 
				break;
			case 3: //basketball
				img.setImageResource(R.drawable.amen_bballcourt); 
				break;
			// Classes
			case 26: //Hot Yoga
				img.setImageResource(R.drawable.amen_hotyoga); 
				break;
			case 25: //High Intensity Interval Training (HIIT)
				img.setImageResource(R.drawable.amen_hiit);
				break;
			case 6:  //steam
				img.setImageResource(R.drawable.amen_steam); 
				break;
			case 7:  // Hot stretch
				img.setImageResource(R.drawable.hotstretch); 
				break;
			case 22:  //pilates
				img.setImageResource(R.drawable.amen_pilates); 
				break;
			case 15:  //yoga
				img.setImageResource(R.drawable.yoga); 
				break;
			case 23:  //stretch
				img.setImageResource(R.drawable.amen_stretch); 
				break;
			case 24:  // Personal Training
				img.setImageResource(R.drawable.amen_personal_training); 
				break;
			case 33: // Whirlpool A
			case 8:
				img.setImageResource(R.drawable.amen_whirl); 
				break;
			case 9: //Sauna
				img.setImageResource(R.drawable.amen_sauna); 
				break;
			case 34: // Cycling (RM)
			case 14:
				img.setImageResource(R.drawable.amen_cyclingrm); 
				break;
			case 4: // Tennis
				img.setImageResource(R.drawable.tennis); 
				break;
			// Same drawable as 34 and 14, reached through its own branch rather than a stacked
			// label.
			case 35: // Cycling (RB)
				img.setImageResource(R.drawable.amen_cyclingrm); 
				break;
			case 5: // Group Fitness
				img.setImageResource(R.drawable.amen_group_fitness); 
				break;	
				
			case 36: // Group Training
				img.setImageResource(R.drawable.amen_group_training); 
				break;
			case 16: //Juice Bar
				img.setImageResource(R.drawable.amen_juice); 
				break;
			case 11: // Indoor Pool
				img.setImageResource(R.drawable.amen_pool); 
				break;
			case 10: // Pool
			case 32: // Pool A
				img.setImageResource(R.drawable.amen_pool); 
				break;
				
			case 12: // Towel Service
				img.setImageResource(R.drawable.amen_towel); 
				break;
			case 13: // Kids Programs
				img.setImageResource(R.drawable.amen_kids); 
				break;
			case 38: // Training and Class
				img.setImageResource(R.drawable.amen_ncfit); 
				break;
				
			case 19: // Personal Training (Late Schedule)
				img.setImageResource(R.drawable.amen_personal_training); 
				break;
				
			case 18: // WI-FI
				img.setImageResource(R.drawable.amen_wifi);
				break;
				
			case 31: // Group Fitness A
				img.setImageResource(R.drawable.amen_group_fitness); 
				break;
			// Ids from 2001 up form a separate block; 2001 and 2002 share one drawable, and 2003
			// and 2007 share another.
			case 2001: // About MembershipServices page. Use generic icon.
				img.setImageResource(R.drawable.about_memserv); 
				break;
			case 2002: // "New Member Benefits"
				img.setImageResource(R.drawable.about_memserv); 
				break;
			case 2003: // "Share Link"
				img.setImageResource(R.drawable.about_share); 
				break;
			case 2004: // "Business Review"
				img.setImageResource(R.drawable.about_review); 
				break;
			case 2005: // "Privacy Policy"
				img.setImageResource(R.drawable.about_privacy); 
				break;
			case 2006: // "Terms & Conditions"
				img.setImageResource(R.drawable.about_terms); 
				break;
			case 2007: // "Version xxx"
				img.setImageResource(R.drawable.about_share); 
				break;				
				
		}
		
		
	}

	public static void getAmenitiyImage(ImageView img, int amenityId)
	{
		
	}


    /**
     * Class ids are a separate numbering from amenity ids: 8 here gives class_yoga, while
     * getImage(img, 8) gives amen_whirl.
     */
    public static void getImageForClass(ImageView img, int classId){
        switch (classId){
            case 19:
                img.setImageResource(R.drawable.amen_hotyoga);
                break;
            case 18:
                img.setImageResource(R.drawable.class_hiit);
                break;
            case 17:
                img.setImageResource(R.drawable.class_pilates);
                break;
            case 8:
                img.setImageResource(R.drawable.class_yoga);
                break;
            case 7:
                img.setImageResource(R.drawable.class_boxing);
                break;
            case 6:
                img.setImageResource(R.drawable.class_pilates);
                break;
            case 3:
                img.setImageResource(R.drawable.class_cycle);
                break;
            case 16:
            case 2:
                img.setImageResource(R.drawable.amen_group_fitness);
                break;
            case 1:
                img.setImageResource(R.drawable.amen_pool);
                break;
            // Unlike the other switches, an unknown class id still gets a fallback image, so this
            // method always sets the view.
            default:
                img.setImageResource(R.drawable.find_class_small);
                break;
        }
    }

    public static void getImageByImageId(ImageView img, int clubID, int imageID){
		Bitmap bitmap = null;
		
		// The image store is the shared helper instance, opened with the application context
		// rather than the view's.
		ImagesDBOpenHelper idb = ImagesDBOpenHelper.getInstance(App.AppContext());
		byte[] val = idb.GetImageBinary(clubID, imageID);
		// A null blob means nothing is stored for this club and image pair. decodeByteArray also
		// returns null for bytes it cannot decode, so both cases reach the hiding branch below.
		if (val != null) {
			bitmap = BitmapFactory.decodeByteArray(val, 0, val.length);
		}else{
			bitmap = null;
		}
		
		if(bitmap != null)
		{
			// Visibility is restored explicitly because an earlier call on the same view may have
			// set it to GONE.
			img.setVisibility(View.VISIBLE);	
			img.setImageBitmap(bitmap);
		}
		else{
			img.setVisibility(View.GONE);
		}
	}

	
}
