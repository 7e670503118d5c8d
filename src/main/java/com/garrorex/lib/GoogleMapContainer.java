/*
 * Map fragment that hands its GoogleMap to the hosting activity once the map is ready. The host
 * must implement OnMapReady, because onAttach casts the activity to it and throws
 * ClassCastException otherwise.
 */
package com.garrorex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

@Deprecated
public class GoogleMapContainer extends SupportMapFragment {
	
	public GoogleMap map;
	private boolean created=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private OnMapReady callbacks;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        callbacks = (OnMapReady) activity; 		
	}
	
	@Override
	public void onStart(){
	    super.onStart(); 
	    // created lets the async map request run only on the first onStart of this fragment
	    // instance. Later starts keep the map already stored in the public field.
	    if(created){
	        getMapAsync(googleMap -> {
	            map = googleMap;
	            callbacks.onMapReady(map      );
	        });
	        created=false;
	    }
	}

    public interface OnMapReady {
        public void onMapReady(GoogleMap map);
    }		
	
	
}
