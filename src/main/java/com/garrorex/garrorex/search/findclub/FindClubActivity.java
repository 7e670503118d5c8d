/*
 * Hosts the club search screen, showing one fragment at a time in the content_frame container and
 * swapping between a list view and a map view on request. Search state (source, coordinates, page
 * number, amenity filters and selected clubs) is held in public fields on the activity. When the
 * user interacts with the map, the touch callback asks the map fragment to offer a redo search.
 */
package com.garrorex.garrorex.search.findclub;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.app.Amenity;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.TouchableWrapper;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class FindClubActivity extends BaseActivity implements TouchableWrapper.UpdateMapAfterUserInterection {
    public String source;
    public double latitude;
    public double longitude;
    public int pageNumber;
    public ArrayList<Amenity> amenities;
    public ArrayList<ClubExtended> clubSelection;
    FragmentManager fragmentManager;
    Fragment fragmentHolder;
    FindClubFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        fragmentHolder = fragmentManager.findFragmentById(R.id.content_frame);
    }

    /**
     * Removes the current fragment and adds a new one in two separate commits, which run
     * asynchronously. A fresh instance is created on every call, so no list state carries over
     * from an earlier switch.
     */
    public void showListFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        FindClubFragment listFragment = new FindClubFragment();
        fragmentManager.beginTransaction().add(R.id.content_frame, listFragment).commit();
    }

    /**
     * Works like showListFragment but adds a new map fragment, so any map position or markers
     * start over on each switch.
     */
    public void showMapFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        Fragment mapFragment = new FindClubMapFragment();
        fragmentManager.beginTransaction().add(R.id.content_frame, mapFragment).commit();
    }

    @Override
    protected Fragment createFragment() {
        // Keeps this instance in the field; fragments created later by showListFragment are not
        // stored here.
        fragment = new FindClubFragment();
        return fragment;
    }

    @Override
    public void onUpdateMapAfterUserInterection() {
        // This is a static call, so it reaches the map fragment without a reference to the
        // instance on screen.
        FindClubMapFragment.showRedoSearch();
    }
}
