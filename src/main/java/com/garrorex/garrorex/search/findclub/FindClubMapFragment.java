/*
 * Shows the club search results from the host FindClubActivity as markers on a Google map, with
 * amenity filtering, a redo search over the visible area and a switch back to the list. onCreate
 * copies the activity's lists and coordinates. onActivityCreated makes sure a child
 * SupportMapFragment exists, and onResume gets the map and calls loadMap, which filters or places
 * markers. clubs is what the map shows, and unfilteredList keeps the list from before filtering so
 * a filter can be cleared. Taps on markers and info windows are traced back to clubs through
 * findClub, which matches coordinates, so markers must always come from the current clubs list.
 */
package com.garrorex.garrorex.search.findclub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.App;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.garrorex.app.Amenity;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.List;

public class FindClubMapFragment extends Fragment{
	String city;
	
	private int pageNumber;
	private GoogleMap mMap;
	private double latitude;
	private double longitude;
	private String source;
	/**
	 * Static so the static showRedoSearch can reach it; it holds the TextView of the most recently
	 * created view, shared by all instances.
	 */
	private static TextView redo;
	private TextView filterTextView;
		
	private ArrayList<ClubExtended> clubs;
	private ArrayList<ClubExtended> unfilteredList; //Used to hold club list for filtering back-up
	private ArrayList<Amenity> amenities;
	private Context context;
	private SupportMapFragment mapFragment;
	/**
	 * True while clubs holds a filtered subset of unfilteredList; set in FilterCurrentList and
	 * cleared by a redo search or a filter reset.
	 */
	public boolean filtered;
			
	double varMinLat;
	double varMinLong;
	double varMaxLat;
	double varMaxLong;
	/**
	 * Bounding box of the clubs that SetupMarkers frames with the camera.
	 */
	double minLat;
	double minLong;
	double maxLat;
	double maxLong;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsLib.TrackScreenEvent("FindClub_Clubs_List");
		
		// The cast requires the host activity to be a FindClubActivity; the lists are taken by
		// reference, so this fragment and the activity share them until one of them assigns a new
		// list.
		FindClubActivity activity = (FindClubActivity) getActivity();
		clubs = activity.clubSelection;
		pageNumber = activity.pageNumber;
		amenities = activity.amenities;
		latitude = activity.latitude;
		longitude = activity.longitude;
		source = activity.source != null ? activity.source : "";		
	}		
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Kept for getBrandIcon, which decodes drawables through it.
		context = activity;
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.findclub_fragment_map, container, false);
		
		redo = (TextView) view.findViewById(R.id.textView_redo);
		filterTextView = (TextView) view.findViewById(R.id.textView_filterText);			
		
		return view;
	}
	
	@Override	
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    FragmentManager fm = getChildFragmentManager();	
	    // After recreation the child map fragment may already exist; creating it only when absent
	    // keeps a second map from being added to the same container.
	    mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
	    
	    if (mapFragment == null) {
	    	mapFragment = SupportMapFragment.newInstance();
	    	fm.beginTransaction().replace(R.id.map, mapFragment).commit();
	    }
	  }
	
	protected void redoSearchArea() {		
		AnalyticsLib.TrackScreenEvent("FindClub_Clubs_Map_RedoSearch");			

		// The camera target becomes the new search centre and the visible region becomes the
		// search box; markers are cleared before the query.
		CameraPosition cameraPosition = mMap.getCameraPosition();
		
		LatLng latLng = cameraPosition.target;
		VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
		final LatLngBounds latlngBound = visibleRegion.latLngBounds;
		latitude = latLng.latitude;
		longitude = latLng.longitude;
		
		mMap.clear();		
		RetreiveClosestClubs(latlngBound);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removes the map fragment from the manager that holds this fragment, if present; any
		// exception is dropped.
		try {
			FragmentManager fragmentManager = getFragmentManager();
			Fragment mapFragment = fragmentManager.findFragmentById(R.id.map);
			if (mapFragment != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(mapFragment);
				ft.commit();
			}
		} catch (Exception ex) {
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
			
		// mMap stays null until the first onMapReady; later resumes reuse it and call loadMap
		// directly. mapFragment must already be set by onActivityCreated.
		if (mMap == null) {							
			mapFragment.getMapAsync(new OnMapReadyCallback() {
		
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					loadMap();
				}
			});
		}
		else {
			loadMap();
		}		
		
		// The button hides itself before the search runs, so it stays hidden until showRedoSearch
		// is called again.
		redo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "redoSearchInThisArea");					
				redo.setVisibility(View.GONE);
				redoSearchArea();
			}
		});	
		setHasOptionsMenu(true);
	}
			
	/*
	 * Handler to perform all required setup to display club location markers on map, filters, etc.
	 */
	private void loadMap() {
		
		//If clubs and amenities are available...
		//************************************************************
		if (clubs != null  && amenities != null) {
			// The backup is taken only while unfiltered, so a clubs list that is already filtered
			// never overwrites the full list.
			if (!filtered) {
				unfilteredList = clubs;
			}
					
			// filter becomes true if at least one amenity is checked.
			boolean filter = false;
			for (Amenity a : this.amenities) {
				if (a.checked) {
					filter = true;
				}								
			}
			//If a filter has been selected...
			//************************************************************
			if (filter) {
				ArrayList<Amenity> fAm = new ArrayList<Amenity>();
				for(Amenity am : this.amenities) {
					if(am.checked) {
						fAm.add(am);
					}					
				}
				// One checked amenity gives "Filter: Pool"; two give "Filter: Pool; Sauna; " with
				// a trailing separator.
				String headerTitle = "Filter: ";
				if (fAm != null) {								
					for (Amenity am : fAm) {
						if(fAm.size()==1) {							
							headerTitle += am.Description;							
						} else {
							headerTitle += am.Description + "; ";
						}
					}
				}
				filterTextView.setText(headerTitle);
				filterTextView.setVisibility(View.VISIBLE);
				
				FilterCurrentList(fAm);
			//************************************************************
			} else {
				SetupMarkers();
			}
		} else {			
			// With no clubs or amenities, the map is only centred on the stored coordinates at
			// zoom 10.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
		}
		// Both listeners are set again on every loadMap, replacing the previous ones. Returning
		// false keeps the map's default marker behaviour, and the club found here is discarded.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "tapClubPin");						
				LatLng lat = marker.getPosition();
				findClub(lat.latitude, lat.longitude);
				return false;
			}
		});
    	mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {					
			@Override
			public void onInfoWindowClick(Marker marker) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "goToSelectedClubClassSchedule");					
				
				LatLng lat = marker.getPosition();
				Club selectedClub = findClub(lat.latitude, lat.longitude);
								
				//Return the selected club to the calling activity
				//***************************************
				if (getActivity().getCallingActivity()!=null) {
					Intent data = new Intent();
					data.putExtra("selectedClub", selectedClub);
					data.putExtra("ClubDetailsTab","2");
					getActivity().setResult(Activity.RESULT_OK, data);		
					getActivity().finish();										
				//Otherwise open the club details
				//**************************
				} else {					
					Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
					intent.putExtra("selectedClub", selectedClub.getClubId());
					startActivity(intent);					
				}				
			}
		});  
	}
	
	/*
	 * Function to assist with finding clubs for specific location markers on map using latitude and longitude
	 * from marker
	 */
	private Club findClub(double latitude, double longitude) {
		// Linear scan of the current clubs list, returning the first club whose latitude and
		// longitude are both within 0.0001 degrees of the marker, or null if none is. Example: a
		// marker at 51.50001 matches a club at 51.50005, since the difference of 0.00004 is below
		// the tolerance.
		Club club = null;
		for (ClubExtended ce : clubs) {
			if (Math.abs(ce.club.getLatitude() - latitude) < .0001 && Math.abs(ce.club.getLongitude() - longitude) < .0001) {
				club = ce.club;
				break;
			}
		}
		return club;
	}
	
	/*
	 * Function to assist with setting correct brand logo for each location marker on map
	 */
	 private Bitmap getBrandIcon(int id) {
		// Brand ids 2 to 5 each map to their own drawable; any other id uses the same drawable as
		// 2. A new bitmap is decoded on every call.
		Bitmap bitmap;
		switch (id) {
			case 2:
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.laf_icon);
				break;
			case 3:
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.csc_icon);
				break;
			case 4:
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.esp_icon);
				break;
			case 5:
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.cst_icon);
				break;
			default:
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.laf_icon);
				break;			
		}
		return bitmap;		
	}
	 
	/**
	 * Draws a round badge with the club's rank. The square bitmap is 40 px at high density, 60 px
	 * at extra high, and 80 px at extra-extra high and every other density.
	 */
	private Bitmap createFromView(int position) {
		Bitmap createBitmap = null;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Render based on screen size
	    if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
	        createBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	    } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
	        createBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
	    } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
	        createBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
	    } else {
	        createBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
	    }
		
		Canvas canvas = new Canvas(createBitmap);
		Paint paint = new Paint();
		
	    Rect rect = new Rect(0, 0, createBitmap.getWidth(), createBitmap.getHeight());

	    
	    paint.setAntiAlias(true);
	    // Clears the bitmap to fully transparent, so only the circle is visible.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xFF0094D9);
	    canvas.drawCircle(createBitmap.getHeight()/2, createBitmap.getWidth()/2,	
	    		createBitmap.getWidth()/2, paint);
	    // SRC_IN redraws the bitmap over itself, keeping only the pixels inside the circle.
	    paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(createBitmap, rect, rect, paint);	    
	    
	    Paint paint2 = new Paint();
	    paint2.setColor(Color.WHITE);
	    // Set font size based on screen density
	    if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
	    	// Text sizes follow the same density steps as the bitmap: 30, 36, then 40 for the
	    	// rest.
	    	paint2.setTextSize(30);	
	    } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
	    	paint2.setTextSize(36);
	    } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
	    	paint2.setTextSize(40);
	    } else  {
	    	paint2.setTextSize(40);
	    } 
	    
	    paint2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    paint2.setTextAlign(Paint.Align.CENTER);
	    
	    int xPos = (canvas.getWidth() / 2);
	    // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
	    // to centre the text. Example: height 80, ascent -30, descent 8 gives 40 - (-22 / 2) = 51.
	    int yPos = (int) ((canvas.getHeight() / 2) - ((paint2.descent() + paint2.ascent()) / 2)) ;
	        
	    // position must be a valid index into clubs, and the badge shows that entry's rank.
	    canvas.drawText(String.valueOf(clubs.get(position).rank), xPos, yPos, paint2);
	    
	    return createBitmap;
	}
	
	/*
	 * Function that uses previously passed club information to generate markers on map to indicate a club's location.
	 * Also sets up zoom levels depending of type on search performed
	 */
	private void SetupMarkers() {
		// Does nothing until the map is ready.
		if (mMap!=null) {
			//For list of results...  
			//***********************************************************	
			for (int i = 0; i < clubs.size(); i++) {
				Club club = clubs.get(i).club;
				// When App.BrandId is 5, each marker shows its club's brand icon; otherwise marker
				// i shows the rank badge of clubs.get(i).
				if (App.BrandId == 5){
					mMap.addMarker(new MarkerOptions()
					.position(new LatLng( club.getLatitude(), club.getLongitude() ))
					.icon(BitmapDescriptorFactory.fromBitmap(getBrandIcon(club.BrandID)))
					.title(club.getDescription()));
				} else{
				mMap.addMarker(new MarkerOptions()
					.position(new LatLng( club.getLatitude(), club.getLongitude() ))
					.icon(BitmapDescriptorFactory.fromBitmap(createFromView(i)))
					.title(club.getDescription()));
				}
			}
			// A single club is centred at zoom 15; the info window adapter is installed only in
			// the branch for more than one club.
			if (clubs.size() == 1) {
				Club club = clubs.get(0).club;
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(club.getLatitude(), club.getLongitude()), 15));					
			} else if (clubs.size() > 1) {
				// Pages hold 20 results. Page 2 gives first = 20 and last = 39, and only those
				// indices widen the box. first must be below clubs.size(), while a short last page
				// just counts fewer entries.
				if (pageNumber != -1) { //Zoom into results on current page.
					int first = (pageNumber * 20) - 20;
					int last = (pageNumber * 20) - 1;
					minLat = clubs.get(first).club.getLatitude();
					minLong = clubs.get(first).club.getLongitude();
					maxLat = clubs.get(first).club.getLatitude();
					maxLong = clubs.get(first).club.getLongitude();
					for (int l = 0; l < clubs.size(); l++) {
						
						if (l>=first && l<=last) {
							if (minLat > clubs.get(l).club.getLatitude()) {
								minLat = clubs.get(l).club.getLatitude();
							}
							if (maxLat < clubs.get(l).club.getLatitude()) {
								maxLat = clubs.get(l).club.getLatitude();
							}
							if (minLong > clubs.get(l).club.getLongitude()) {
								minLong = clubs.get(l).club.getLongitude();
							}
							if (maxLong < clubs.get(l).club.getLongitude()) {
								maxLong = clubs.get(l).club.getLongitude();
							}
						}					
					}
				//If not, zoom into all results.
				} else {
					// pageNumber of -1 means the box covers every club.
					minLat = clubs.get(0).club.getLatitude();
					minLong = clubs.get(0).club.getLongitude();
					maxLat = clubs.get(0).club.getLatitude();
					maxLong = clubs.get(0).club.getLongitude();				
					for (int l = 0; l < clubs.size(); l++) {
						if (minLat > clubs.get(l).club.getLatitude()) {
							minLat = clubs.get(l).club.getLatitude();
						}
						if (maxLat < clubs.get(l).club.getLatitude()) {
							maxLat = clubs.get(l).club.getLatitude();
						}
						if (minLong > clubs.get(l).club.getLongitude()) {
							minLong = clubs.get(l).club.getLongitude();
						}
						if (maxLong < clubs.get(l).club.getLongitude()) {
							maxLong = clubs.get(l).club.getLongitude();
						}
					}				
				}		
				LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLong), new LatLng(maxLat, maxLong));
				// Fits the box into the full screen size with 125 px of padding; moveCamera jumps
				// there without animation.
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getResources().getDisplayMetrics().widthPixels,
						 getActivity().getResources().getDisplayMetrics().heightPixels, 125));	
							
				GoogleMap.InfoWindowAdapter infoWindowAdapter = new ClubWindowAdapter();
				mMap.setInfoWindowAdapter(infoWindowAdapter);
			}
		}
	}
	
	/*
	 * Function used to derive subset results from currently selected search after applying filters
	 */
	private void FilterCurrentList(ArrayList<Amenity> fAm) {
		ArrayList<ClubExtended> filteredClubs; //List of all clubs that meet filter criteria
		
		// Filters always run against unfilteredList, so a new filter set replaces the previous one
		// rather than narrowing it.
		if (!filtered) {
			unfilteredList = clubs;
		} 			
		ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());	
		clubDB.open();
				
		filteredClubs = clubDB.filterOutClubs(fAm, unfilteredList);					
		try {
			if (filteredClubs.size() > 0) {
				filtered = true;
				mMap.clear();				
				// Results are renumbered 1..n in filtered order, so badge ranks restart, and
				// pageNumber -1 makes SetupMarkers frame all of them.
				clubs = new ArrayList<ClubExtended>(); //List of all clubs as a result of search
				for (int l = 0; l < filteredClubs.size(); l++) {
					clubs.add(new ClubExtended(l + 1, filteredClubs.get(l).club));
				}				
				pageNumber = -1;	
				SetupMarkers();		
				setHasOptionsMenu(true);
			} else {
				// With no match the markers are cleared, but clubs and filtered keep their
				// previous values.
				mMap.clear();
			}			
		} catch (Exception e) {}	
	}
	
	/*
	 * Function used to repopulate clubs list after performing a redo search
	 */
	private void RetreiveClosestClubs(LatLngBounds latlngBound) {
		try {			
			// The menu is hidden during the database query and shown again at the end.
			setHasOptionsMenu(false);		
		} catch (Exception e) {}
			
		LatLng nortEast = latlngBound.northeast;
		LatLng sountWest = latlngBound.southwest;			
					
		ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());	
		clubDB.open();
				
		// Queries with the new centre and the northeast and southwest corners of the visible box.
		List<Club> list = clubDB.getNearestClubs(latitude, longitude, nortEast.latitude, nortEast.longitude, sountWest.latitude, sountWest.longitude);
		try {
			if (list.size() > 0) {
				mMap.clear();
				// A new search resets all filter state: ranks start at 1, the filter header is
				// hidden, filtered is cleared and the backup points at the new list.
				clubs = new ArrayList<ClubExtended>();
				for (int l = 0; l < list.size(); l++) {
					clubs.add(new ClubExtended(l + 1, list.get(l)));
				}
				GetFilterItems(clubs); //Populate new filter items					
				pageNumber = -1;
				filterTextView.setVisibility(View.GONE);
				filtered = false;
				unfilteredList = clubs;
				SetupMarkers();	
			} else {
				//Toast alert display for no search results
				Toast.makeText(getActivity(), "No Clubs with given search criteria in the area selected.", Toast.LENGTH_SHORT)
				.show();		
				mMap.clear();				
			}
			setHasOptionsMenu(true);
		} catch (Exception e) {}		
	}
	
	/*
	 * Function used to display "redo search in the area" option
	 */
	public static void showRedoSearch() {
		// Works on the static redo field, so it affects whichever view was created last.
		redo.setVisibility(View.VISIBLE);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case R.id.menu_list:
				AnalyticsLib.TrackHome(getActivity().getResources().getString(R.string.event_src_findClub),
					"map_list", "");
				
				FindClubActivity activity;
				activity = (FindClubActivity) getActivity();	
				
				//Setup correct list for passing to list view
				if (filtered) {
					activity.clubSelection = unfilteredList;
				} else {
					activity.clubSelection = clubs;
				}			
				activity.pageNumber = pageNumber;
				activity.amenities = amenities;
				activity.source = source;
				
				activity.showListFragment();			
	            return true;
	            
	        case R.id.menu_filter:
	        	FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				if(amenities != null) {
					// The dialog gets the current amenities, and its result comes back to
					// onActivityResult.
					FindClubFilterDialogFragment filterDialog = FindClubFilterDialogFragment.newInstance(amenities);
					// The request code is matched in onActivityResult.
					filterDialog.setTargetFragment(FindClubMapFragment.this, FindClubFragment.FILTER_REQUEST);
					filterDialog.show(fragmentManager, null);
				}				
				return true;
	        default:
	        	// Returning false lets other handlers process the item.
	        	return false;
			}
	}	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.findclub_map, menu);
	}
			
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // FILTER_DATA is the result code the filter dialog returns when it applies a change.
	    if (requestCode == FindClubFragment.FILTER_REQUEST && resultCode == FindClubFragment.FILTER_DATA && data != null) { //Filter Update
	    	boolean filter = false;
			int amenityCount = 0;
			// The returned list replaces amenities, so its checked flags become the current
			// filter.
			amenities = (ArrayList<Amenity>)data.getSerializableExtra("FindClub.Filter");
			
			for (Amenity am : amenities) {
				if (am.checked) {
					amenityCount++;
					filter = true;
				}				
			}
			if (filter) {
				// The header says "Filter: " for one amenity and "Filters: " for more, for example
				// "Filters: Pool; Sauna; ".
				String headerTitle = "Filter";
				if (amenityCount == 1) {
					headerTitle = "Filter: ";
				} else {
					headerTitle = "Filters: ";
				}				
				ArrayList<Amenity> fAm = new ArrayList<Amenity>();
				for(Amenity a : amenities) {
					if(a.checked) {
						fAm.add(a);
					}
				}				
				for (Amenity am : fAm) { 
					if(fAm.size()==1) {	
						headerTitle += am.Description;
					} else {
						headerTitle += am.Description + "; ";
					}
				}
				filterTextView.setText(headerTitle);
				filterTextView.setVisibility(View.VISIBLE);
				
				FilterCurrentList(fAm);
			} else {
				// No checked amenity means the filter is cleared.
				filterTextView.setVisibility(View.GONE);
				filtered = false;
				//If list of clubs are passed in, reset club list to full set (filter reset), otherwise exit filter menu (back nav)
				if (unfilteredList.size() > 0) { //Reset original list
					mMap.clear();
					// Rebuilds clubs from the backup with ranks renumbered from 1 and frames all
					// of them.
					clubs = new ArrayList<ClubExtended>();
					for (int l = 0; l < unfilteredList.size(); l++) {
						clubs.add(new ClubExtended(l + 1, unfilteredList.get(l).club));
					}					
					pageNumber = -1;
					SetupMarkers();
				}	
				setHasOptionsMenu(true);
			}       	
	    }
	}

	/*
	 * Function to retrieve current list of filters for club list 	
	 */
	private void GetFilterItems(ArrayList<ClubExtended> list) {
		// Hides the options menu while it reloads every amenity from the database into amenities,
		// then shows it again.
		setHasOptionsMenu(false); 
		
		ClubDBOpenHelper DB = ClubDBOpenHelper.getInstance(App.AppContext());
		DB.open();							
		amenities = DB.getAllAmenities();
		DB.close();
		try {
			setHasOptionsMenu(true);
		} catch(Exception ex) {
			
		}		
	}
	
	/*
	 * Inner-class used to setup proper callout window (tooltip) text after map marker has been tapped 
	 */
	private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
		@Override
		public View getInfoContents(Marker marker) {
			View v  = getActivity().getLayoutInflater().inflate(R.layout.search_fragment_mapdetail, null);
	    	
	    	LatLng latLng = marker.getPosition();    	
			Club clb = findClub(latLng.latitude, latLng.longitude);
				
			TextView description = (TextView) v.findViewById(R.id.textView_mapClubDescription);
			TextView address = (TextView) v.findViewById(R.id.textView_mapClubAddress);
			ImageView image = (ImageView) v.findViewById(R.id.imageView_mapLogo);
				
			description.setText(clb.getDescription());
			address.setText(clb.getAddress() + "\n" + clb.getCityState());
			image.setImageBitmap(getBrandIcon(clb.BrandID));
				
			return v;			
		}
		
		@Override
		public View getInfoWindow(Marker marker) {
			// Null keeps the default window frame around getInfoContents.
			return null;
		}		
	}
}
