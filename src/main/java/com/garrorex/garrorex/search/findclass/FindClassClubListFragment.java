/*
 * Shows the clubs of a find-class search as a list and opens either a club's class schedule or the
 * map view. The search coordinates, the radius and an optional prepared club list arrive in the
 * arguments bundle built by newInstance, and onCreate reads them. onCreateView wires the row taps.
 * onResume attaches the adapter, and it queries the local club database by distance first when no
 * list was passed. The map menu item forwards the same coordinates, radius and list under the same
 * extra keys, so the map screen starts from identical results.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

@Deprecated
public class FindClassClubListFragment extends Fragment
{
    private double latitude; 
    private double longitude; 
    private int distance; 
    private FindClassClubListAdapter adapter; 

    private ArrayList<Club> clubs;
    
    private ListView listView; 
    


    /**
     * These keys must match the ones read in onCreate and by the map screen. The club list is
     * stored as Serializable and may be null, in which case onResume loads the clubs from the
     * database instead.
     */
    public static Fragment newInstance(double latitude, double longitude, int distance, ArrayList<Club> nearestClubsByCity)
    {
        Bundle args = new Bundle();
        Fragment fragment = new FindClassClubListFragment();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putInt("userDistanceSearch", distance);
        args.putSerializable("RESERVE_CLUB", nearestClubsByCity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        AnalyticsLib.TrackScreenEvent("FindClass_ListView");
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");
        distance = getArguments().getInt("userDistanceSearch");
        clubs = (ArrayList<Club>) getArguments().getSerializable("RESERVE_CLUB");

        // Retaining the instance keeps clubs, the coordinates and the radius across configuration
        // changes. onResume can then reuse the loaded list rather than querying again.
        setRetainInstance(true);
        setHasOptionsMenu(true);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.findclass_fragment_list, container, false);

        listView = (ListView) view.findViewById(R.id.listView_findclass);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                Intent intent = new Intent(getActivity(), FindClassByClubIDActivity.class);
                // The position indexes the clubs field, which is the same list the adapter
                // displays, so the tapped row and the club whose ID is sent stay aligned.
                intent.putExtra("selectedClub", clubs.get(position)
                        .getClubId());
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume(); 
        
        // The adapter is rebuilt and set on every resume. The ListView is the one inflated by the
        // latest onCreateView, while clubs survives view recreation.
        if (clubs != null)
        {
            adapter = new FindClassClubListAdapter(getActivity(), clubs);
            listView.setAdapter(adapter);
        }
        else
        {
            loadData(); 
        }
        
    }
    
    private void loadData()
    {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.initializeDatabase(App.AppContext().getFilesDir().getPath());
        db.open();
        // The result is kept in clubs, so later resumes, row taps and the map menu item all use it
        // without another query.
        clubs = (ArrayList<Club>) db.getNearestClubsByDistance(latitude, longitude, distance);
        try
        {
            adapter = new FindClassClubListAdapter(getActivity(), clubs);
            listView.setAdapter(adapter);
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_result_maps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false for any other item lets the host activity or other fragments handle it.
        switch (item.getItemId())
        {
            case R.id.menu_SearchResultsMap:
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "list_map");
                Intent intent = new Intent(getActivity(), FindClassMapActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("userDistanceSearch", distance);
                intent.putExtra("RESERVE_CLUB", clubs);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            default:
                break;
        }
        return false;
    }


}
