/*
 * Loads one instructor and their classes from the club database by the "id" extra and fills the
 * header texts. The classes are listed with FindClassListAdapter, and tapping a row opens its
 * class description. The favorite star reads and writes the saved FavoriteInstructors object. A
 * toggle also queues an add or delete change, sends the com.garrorex.garrorex.UpdateFavorite local
 * broadcast and starts the favorites update service. Without a logged-in user the star is hidden
 * and no favorite state is read.
 */
package com.garrorex.garrorex.instructor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.Instructor;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.garrorex.search.findclass.FindClassListAdapter;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;

import java.util.ArrayList;

/**
 * An instructor (id in the "id" extra): name, title, bio and the classes they teach. Logged-in
 * members can add or remove the instructor as a favorite.
 */
public class InstructorDetailActivity extends BaseNonFragmentActivity {

    /**
     * Taken from the "id" extra and 0 when absent. It is used for both database lookups and every
     * favorite check.
     */
    int instructorId;
    ImageView imgFavorite;
    /**
     * Replaced by the database result in onCreate before the adapter is built around it.
     */
    ArrayList<AerobicClass> classes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructor_detail);

        instructorId = getIntent().getIntExtra("id", 0);

        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        // The database is opened before the two queries that follow.
        clubDb.open();
        Instructor instructor = clubDb.getInstructorInfo(instructorId);
        classes = clubDb.getInstructorClassList(instructorId);

        TextView tvName = findViewById(R.id.tvInstructorName);
        TextView tvTitle = findViewById(R.id.tvInstructorTitle);
        TextView tvBio = findViewById(R.id.tvInstructorBio);
        // An unknown id leaves the title and bio empty and shows TBD in place of the name.
        if (instructor != null) {
            tvName.setText(instructor.Name);
            tvTitle.setText(instructor.Title);
            tvBio.setText(instructor.Bio);
            setTitle(instructor.Name);
        } else {
            tvName.setText("TBD");
        }

        ListView lvClasses = findViewById(R.id.lvInstructorClasses);
        final FindClassListAdapter adapter = new FindClassListAdapter(this, classes);
        // Distance is turned off for this list.
        adapter.showDistance = false;
        lvClasses.setAdapter(adapter);
        lvClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(InstructorDetailActivity.this, FindClassDescriptionActivity.class);
                // The tapped row's whole class object is passed in the "classDetail" extra.
                i.putExtra("classDetail", adapter.getClass(position));
                startActivity(i);
            }
        });

        imgFavorite = findViewById(R.id.imgInstructorFavorite);
        if (new Lib().IsUserLoggedIn(this)) {
            ShowFavorite();
            imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToggleFavorite();
                }
            });
        } else {
            imgFavorite.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the saved favorites on every call. When nothing has been stored it returns an empty
     * set, so callers never get null.
     */
    private FavoriteInstructors2 LoadFavorites() {
        FavoriteInstructors2 favorites = (FavoriteInstructors2) new Util().LoadObject(App.AppContext(), "FavoriteInstructors");
        if (favorites == null)
            favorites = new FavoriteInstructors2();
        return favorites;
    }

    private void ShowFavorite() {
        // Favorites are reloaded from storage, so the star reflects what was last saved rather
        // than an in-memory copy.
        if (LoadFavorites().containsId(instructorId)) {
            imgFavorite.setImageResource(R.drawable.favorite_on);
            imgFavorite.setContentDescription("Remove from Favorites");
        } else {
            imgFavorite.setImageResource(R.drawable.favorite_off);
            imgFavorite.setContentDescription("Add to Favorites");
        }
    }

    /**
     * The change is saved, queued for the server and sent by the favorites service.
     */
    private void ToggleFavorite() {
        FavoriteInstructors2 favorites = LoadFavorites();
        FavoritesChangeQueueManager queueManager = new FavoritesChangeQueueManager();
        if (favorites.containsId(instructorId)) {
            favorites.removeFavorite(instructorId);
            // Queue code "D" marks a removal and "A" below marks an addition, each for this
            // instructor only.
            queueManager.Add("D", new FavoriteInstructor2(instructorId));
            Toast.makeText(App.AppContext(), "Instructor removed from favorites", Toast.LENGTH_SHORT).show();
        } else {
            favorites.add(new FavoriteInstructor2(instructorId));
            queueManager.Add("A", new FavoriteInstructor2(instructorId));
            Toast.makeText(App.AppContext(), "Instructor added to favorites", Toast.LENGTH_SHORT).show();
        }
        // Saved before ShowFavorite, which reads storage again. If the two were swapped, the star
        // would be drawn in its old state.
        new Util().SaveObject(App.AppContext(), "FavoriteInstructors", favorites);
        ShowFavorite();

        Intent intent = new Intent();
        intent.setAction("com.garrorex.garrorex.UpdateFavorite");
        // Sends a local broadcast with this action, which other screens can listen for to refresh
        // their favorites.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        ServiceUtil.UpdateFavoritesService(false);
    }
}
