/*
 * Binds AerobicClass items to findclass_list_row views. getView fills the texts, choosing one of
 * four name-and-note cases, applies the nameAndTimeOnly and showDistance flags, and decides the
 * reservable label. For logged-in members, it shows a star whose state comes from the
 * FavoriteClasses object saved through Util. Tapping the star runs ToggleFavorite, which updates
 * the saved favorite classes and instructors, queues the change through
 * FavoritesChangeQueueManager and sends a local broadcast. CreateFavoriteClass builds the key that
 * both the star state and the toggle compare, so the two agree.
 */
package com.garrorex.garrorex.search.findclass;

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

/**
 * Class schedule rows: day and time, class, instructor or substitute, club, distance and a
 * favorite star for logged-in members. nameAndTimeOnly leaves out the instructor, club and
 * distance. FavoritesUpdated records that the member changed a favorite here.
 */
public class FindClassListAdapter extends ArrayAdapter<AerobicClass> {

    private ArrayList<AerobicClass> classes;
    private Context context;
    Util util;
    /**
     * Set to true after any star tap; nothing in this class resets it.
     */
    public boolean FavoritesUpdated = false;
    /**
     * Only applies when nameAndTimeOnly is false.
     */
    public boolean showDistance = true;
    public boolean nameAndTimeOnly = false;

    public FindClassListAdapter(FragmentActivity c, ArrayList<AerobicClass> items) {
        super(c, R.layout.findclass_list_row, items);
        context = c;
        classes = items;
        util = new Util();
    }

    /**
     * Overloads Object.getClass() with a position parameter and returns the class at that position
     * of the backing list.
     */
    public AerobicClass getClass(int position) {
        return classes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.findclass_list_row, parent, false);
        }
        AerobicClass ac = classes.get(position);

        TextView tvTime = v.findViewById(R.id.tvFindClassTime);
        TextView tvName = v.findViewById(R.id.tvFindClassName);
        TextView tvInstructor = v.findViewById(R.id.tvFindClassInstructor);
        TextView tvSubstitute = v.findViewById(R.id.tvFindClassSubstitute);
        TextView tvClub = v.findViewById(R.id.tvFindClassClub);
        TextView tvDistance = v.findViewById(R.id.tvFindClassDistance);
        TextView tvReservable = v.findViewById(R.id.tvFindClassReservable);
        ImageView imgFavorite = v.findViewById(R.id.imgFindClassFavorite);

        tvTime.setText(ac.getDay() + " - " + ac.getStartTime());
        // The substitute text comes from getSubstitute only when getSubstituteName is non-null;
        // otherwise it is empty.
        String substitute = ac.getSubstituteName() == null ? "" : ac.getSubstitute();

        // The cases are checked in order: cancellation, substitute class, substitute instructor,
        // then plain class. A cancelled class that also has a substitute shows only the
        // cancellation message.
        if (ac.isCancelled()) {
            tvName.setText(ac.getClassName());
            // Every branch sets the visibility because a recycled row keeps the previous row's
            // state.
            tvSubstitute.setVisibility(View.VISIBLE);
            tvSubstitute.setText(ac.getCancelledMessage());
        } else if (ac.isSubstituteClass()) {
            tvName.setText(ac.getSubstituteClassName());
            tvSubstitute.setVisibility(View.VISIBLE);
            tvSubstitute.setText(ac.getClassSubstitutionMessage());
        } else if (substitute.length() > 0) {
            tvName.setText(ac.getClassName());
            tvSubstitute.setVisibility(View.VISIBLE);
            tvSubstitute.setText(substitute);
        } else {
            tvName.setText(ac.getClassName());
            tvSubstitute.setVisibility(View.GONE);
        }

        if (nameAndTimeOnly) {
            tvInstructor.setVisibility(View.GONE);
            tvClub.setVisibility(View.GONE);
            tvDistance.setVisibility(View.GONE);
        } else {
            tvInstructor.setVisibility(View.VISIBLE);
            tvInstructor.setText(ac.getIntructorName());
            tvClub.setVisibility(View.VISIBLE);
            tvClub.setText(ac.getclubname());
            if (showDistance) {
                tvDistance.setVisibility(View.VISIBLE);
                tvDistance.setText(ac.getDistanceText());
            } else {
                tvDistance.setVisibility(View.GONE);
            }
        }

        // The label shows for reservable classes that are still ahead and within the reserve-ahead
        // window.
        if (ac.canReserve() && !ac.isCancelled() && ac.MinutesUntilClassStart > 0
                && ac.MinutesUntilClassStart <= ac.reserveAheadTime()) {
            // With 90 minutes to go and a reserveAheadTime of 120, the label shows. At 150
            // minutes, or once MinutesUntilClassStart reaches 0, it is hidden.
            tvReservable.setVisibility(View.VISIBLE);
        } else {
            tvReservable.setVisibility(View.GONE);
        }

        // Members who are not logged in get INVISIBLE rather than GONE, which keeps the star's
        // space so the row layout does not shift.
        if (new Lib().IsUserLoggedIn(context)) {
            imgFavorite.setVisibility(View.VISIBLE);
            // The class is kept in the view's tag, so the click handler acts on the row's current
            // class after the view is rebound for another position.
            imgFavorite.setTag(ac);
            // The saved favorites are reloaded for each row, and a missing object counts as an
            // empty set.
            FavoriteClasses3 favoriteClasses = (FavoriteClasses3) util.LoadObject(context, "FavoriteClasses");
            if (favoriteClasses == null)
                favoriteClasses = new FavoriteClasses3();
            FavoriteClass2 fc = CreateFavoriteClass(ac);
            // Membership is tested on club id, class id, day and start time, the same key
            // ToggleFavorite compares.
            if (favoriteClasses.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)) {
                imgFavorite.setImageResource(R.drawable.favorite_on);
                imgFavorite.setContentDescription("Remove from Favorites");
            } else {
                imgFavorite.setImageResource(R.drawable.favorite_off);
                imgFavorite.setContentDescription("Add to Favorites");
            }
            imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToggleFavorite((AerobicClass) view.getTag(), (ImageView) view);
                    FavoritesUpdated = true;
                }
            });
        } else {
            imgFavorite.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * Removes the class from the favorites when present; otherwise adds it, with its instructor
     * when the instructor is not yet a favorite. The changes are queued for the server.
     */
    private void ToggleFavorite(AerobicClass ac, ImageView img) {
        FavoriteClasses3 favoriteClasses = (FavoriteClasses3) util.LoadObject(context, "FavoriteClasses");
        if (favoriteClasses == null)
            favoriteClasses = new FavoriteClasses3();
        FavoriteInstructors2 favoriteInstructors = (FavoriteInstructors2) util.LoadObject(context, "FavoriteInstructors");
        if (favoriteInstructors == null)
            favoriteInstructors = new FavoriteInstructors2();

        // For a substitute class with a positive substitute instructor id, that instructor becomes
        // the one added as a favorite.
        int instructorId = ac.getInstructorId();
        if (ac.isSubstituteClass() && ac._substituteInstructorId > 0)
            instructorId = ac._substituteInstructorId;
        FavoriteInstructor2 fi = new FavoriteInstructor2(instructorId);

        FavoriteClass2 fc = CreateFavoriteClass(ac);
        FavoritesChangeQueueManager fcmanager = new FavoritesChangeQueueManager();

        // Removing a class leaves the favorite instructors untouched and queues only a "D" entry
        // for the class.
        if (favoriteClasses.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)) {
            AnalyticsLib.TrackHome(context.getResources().getString(R.string.event_src_findclass), "byType", "removeFavoriteClass");
            favoriteClasses.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
            util.SaveObject(App.AppContext(), "FavoriteClasses", favoriteClasses);
            img.setImageResource(R.drawable.favorite_off);
            Toast.makeText(App.AppContext(), context.getResources().getString(R.string.favorites_ClassRemoved), Toast.LENGTH_SHORT).show();
            fcmanager.Add("D", fc);
        } else {
            AnalyticsLib.TrackHome(context.getResources().getString(R.string.event_src_findclass), "byType", "favoriteClass");
            favoriteClasses.add(fc);
            util.SaveObject(App.AppContext(), "FavoriteClasses", favoriteClasses);
            img.setImageResource(R.drawable.favorite_on);
            fcmanager.Add("A", fc);
            // The instructor is added and queued with "A" only when not already a favorite, so the
            // saved list gets no duplicate.
            if (!favoriteInstructors.containsId(instructorId)) {
                favoriteInstructors.add(fi);
                util.SaveObject(App.AppContext(), "FavoriteInstructors", favoriteInstructors);
                fcmanager.Add("A", fi);
            }
            Toast.makeText(App.AppContext(), context.getResources().getString(R.string.favorites_ClassAndInstructorAdded), Toast.LENGTH_SHORT).show();
        }

        // The broadcast with action "com.garrorex.garrorex.UpdateFavorite" goes out through
        // LocalBroadcastManager after both an add and a removal.
        Intent intent = new Intent();
        intent.setAction("com.garrorex.garrorex.UpdateFavorite");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The favorite key of a class: club, class (the substitute class when substituted), day and
     * start time.
     */
    private FavoriteClass2 CreateFavoriteClass(AerobicClass ac) {
        int classId = ac.getClassID();
        // A substituted class is keyed by its substitute class id, so the star follows the
        // substitute class rather than the scheduled one.
        if (ac.isSubstituteClass())
            classId = ac.getClassSubstituteId();
        FavoriteClass2 fc = new FavoriteClass2(ac.getClubID(), String.valueOf(classId));
        fc.ClassDay = ac.getDayId();
        // When getFullStartTime throws, ClassHours is left as the constructor set it, and the key
        // is still returned.
        try {
            fc.ClassHours = ac.getFullStartTime();
        } catch (Exception x) {
        }
        return fc;
    }
}
