/*
 * Lets the user pick a club by brand, by postal code or place text, by device location, or near a
 * stored club, and hands the choice back to whoever shows it. Brand buttons, the search box and
 * the GPS button all feed one shared SearchForClubCriteria object. Each search path queries the
 * local club database, narrows the result with filterClubsByBrand, and rebuilds the list adapter.
 * Tapping a row reports the club and criteria through OnClubSelected, then removes this fragment
 * and hides its container. A caller sets the listeners and then calls one of the show overloads,
 * which records the container that hideSearch and onDestroy later clear.
 */
package com.garrorex.garrorex.search;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reserve.ReserveViewModel;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.garrorex.workoutjournal.app.AppLib;

import java.util.ArrayList;
import java.util.List;

public class SearchForClubMiniFragment extends Fragment implements PermissionsPromptInterface {

    /**
     * Registered on the host activity in onCreate and removed in hideSearch, so the activity's
     * menu routes through this fragment only while the search is showing.
     */
    private MenuProvider menuProvider;
    private float previousMapZoom;
    private LatLng previousMapLocation;
    /**
     * Created in each onResume; hideSearch disables it so that later back presses reach the host
     * again.
     */
    OnBackPressedCallback callback;

    /**
     * Fired by cancelSearch after the search has been hidden, on a back press or the home menu
     * item.
     */
    public interface OnCancel {
        public void onCancel();
    }

    /**
     * Called with the current criteria whenever a text or location search finds at least one club,
     * so the host can restore the search later through newInstance(search).
     */
    public interface OnSaveSearchCriteria {
        public void onSaveSearchCriteriaListener(SearchForClubCriteria search);
    }

    /**
     * The criteria passed here already hold the picked club's ID in clubId.
     */
    public interface OnClubSelected {
        public void onClubSelected(Club club, SearchForClubCriteria searchCriteria);
    }

    /**
     * Without this listener a row tap does nothing at all, and the search is not hidden either.
     */
    public void setOnClubSelected(OnClubSelected listener) {
        mOnClubSelectedListener = listener;
    }

    public void setOnCancel(OnCancel delegate) {
        mOnCancelListener = delegate;
    }

    public void setOnSaveSearchCriteria(OnSaveSearchCriteria delegate) {
        mOnSaveSearchCriteria = delegate;
    }


    /**
     * Rebuilt on every non-empty result; processItemSelected reads the picked club from it by row
     * position, so it must match what lvClub shows.
     */
    private SearchForClubAdapter clubListAdapter;
    /**
     * Set to this in onCreate and passed to the permission prompt as the object that receives
     * OnPermessionPromptResult.
     */
    SearchForClubMiniFragment searchFragment = null;
    /**
     * Set by the show overload used; hideSearch uses it to choose between the host fragment's
     * child manager and the activity's manager.
     */
    boolean attachedToFragment = false;

    public boolean filtered;

    /**
     * The one piece of state every search path reads and rewrites; newInstance(search) puts the
     * caller's own object here, so the caller sees each change made to it.
     */
    public SearchForClubCriteria searchCriteria = new SearchForClubCriteria();

    List<Club> clubs_pickleball;
    /**
     * Saved in onAttach and used for the club database and the list adapters.
     */
    private Context context;

    /**
     * Set only by the activity overload of show; onDestroy removes whatever fragment sits in this
     * container, so it stays 0 when the fragment overload is used.
     */
    int fragmentContainerId = 0;
    OnClubSelected mOnClubSelectedListener = null;
    OnCancel mOnCancelListener = null;
    OnSaveSearchCriteria mOnSaveSearchCriteria = null;
    String savedSearchText = "";
    /**
     * Count of clubs with classes for the current brand; it decides whether the search box is
     * shown.
     */
    long clubCount = 0;
    /**
     * The container that show fills and hideSearch hides.
     */
    int searchViewId = 0;
    FragmentContainerView fl = null;
    Fragment fragmentAttachedTo;
    private ReserveViewModel reserveData;

    public static SearchForClubMiniFragment newInstance() {
        SearchForClubMiniFragment f = new SearchForClubMiniFragment();
        return f;
    }

    /**
     * A null argument keeps the default criteria, whose searchMethod is then treated as a fresh
     * search in onCreateView.
     */
    public static SearchForClubMiniFragment newInstance(SearchForClubCriteria search) {
        SearchForClubMiniFragment f = new SearchForClubMiniFragment();
        if (search != null) {
            f.searchCriteria = search;
        }
        return f;
    }

    public SearchForClubMiniFragment() {
        this.previousMapLocation = new LatLng(0.0, 0.0);
    }

    /**
     * Needs an attached activity, both for the activity-scoped ReserveViewModel and for
     * registering the menu provider.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchFragment = this;

        reserveData = new ViewModelProvider(requireActivity()).get(ReserveViewModel.class);

        setupMenu();
        clubs_pickleball = new ArrayList<>();
    }

    private void setupMenu() {
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                onCreateOptionsMenuNew(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return onOptionsItemSelectedNew(menuItem);
            }
        };

        // Added without a lifecycle owner, so it stays registered until hideSearch removes it.
        getActivity().addMenuProvider(menuProvider);
    }

    /**
     * Any exception here, such as from a missing activity or a commit after the state is saved, is
     * ignored so destruction always completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(fragmentContainerId);

            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    CardView cvSearchBox;
    ListView lvClub;
    ListViewNoScroll lvClubSearch;
    EditText txtSearch;
    Button btnLAF;
    Button btnCSC;
    Button btnESP;
    Button btnCST;
    MaterialButtonToggleGroup tbSelectBy;
    ImageView btnClear;
    ImageView btnGps;
    LinearLayout incl_Brands;


    /**
     * Wires the brand buttons and the search controls, then either replays a known search or seeds
     * a first one from the customer's postal code or stored club.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_for_club_mini_fragment, container, false);

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();

        incl_Brands = view.findViewById(R.id.incl_Brands);
        // The whole brand row is hidden when App.BrandId is 5.
        if (App.BrandId == 5)
            incl_Brands.setVisibility(View.GONE);

        tbSelectBy = view.findViewById(R.id.tbSelectBy);
        cvSearchBox = view.findViewById(R.id.cvSearchBox);

        btnLAF = (Button) view.findViewById(R.id.btnLAF);
        // Each brand button is shown and wired only when App.brandList contains its ID; a click
        // sets brandId and reruns the search through doNewSearch.
        if (App.brandList.indexOf("2") >= 0)
            btnLAF.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchCriteria.brandId = 2;
                    doNewSearch();
                }
            });
        else
            btnLAF.setVisibility(View.GONE);

        btnCSC = (Button) view.findViewById(R.id.btnCSC);
        if (App.brandList.indexOf("3") >= 0)
            btnCSC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchCriteria.brandId = 3;
                    doNewSearch();
                }
            });
        else
            btnCSC.setVisibility(View.GONE);

        btnESP = (Button) view.findViewById(R.id.btnESP);
        if (App.brandList.indexOf("4") >= 0)
            btnESP.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchCriteria.brandId = 4;
                    doNewSearch();
                }
            });
        else
            btnESP.setVisibility(View.GONE);

        btnCST = (Button) view.findViewById(R.id.btnCST);
        if (App.brandList.indexOf("5") >= 0)
            btnCST.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchCriteria.brandId = 5;
                    doNewSearch();
                }
            });
        else
            btnCST.setVisibility(View.GONE);


        // When searching for classes the box is shown only when more than one club has classes;
        // with a count of 1 the single club needs no search and the box is hidden.
        if (searchCriteria.searchingFor == SearchForClubCriteria.SearchingFor.classes) {
            clubCount = clubDB.getClubsWithClassesCount(searchCriteria.brandId);
            if (clubCount > 1)
                cvSearchBox.setVisibility(View.VISIBLE);
            else
                cvSearchBox.setVisibility(View.GONE);
        } else {
            cvSearchBox.setVisibility(View.VISIBLE);
        }

        lvClub = (ListView) view.findViewById(R.id.lvClub);
        lvClubSearch = (ListViewNoScroll) view.findViewById(R.id.lvClubSearch);

        btnClear = view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtSearch.setText("");
            }
        });

        btnGps = view.findViewById(R.id.btnGps);
        btnGps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doGPSSearch();
            }
        });


        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the Enter key still reach the EditText after the keyboard
                // is hidden.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    HideKeyboard();
                }
                return false;
            }
        });

        // Every change to the text, including setText from code, runs doTextSearch, so setting the
        // box below already starts a search.
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                doTextSearch();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });


        // A known searchMethod means a previous search is replayed: the saved brand's button is
        // checked, with the brand 2 button as fallback, then the saved text is set, which searches
        // once, and doNewSearch searches again with the class count check.
        if (searchCriteria.searchMethod != SearchForClubCriteria.SearchMethod.unknown) {
            switch (searchCriteria.brandId) {
                case 2:
                    tbSelectBy.check(btnLAF.getId());
                    break;
                case 3:
                    tbSelectBy.check(btnCSC.getId());
                    break;
                case 4:
                    tbSelectBy.check(btnESP.getId());
                    break;
                case 5:
                    tbSelectBy.check(btnCST.getId());
                    break;
                default:
                    tbSelectBy.check(btnLAF.getId());
            }
            txtSearch.setText(searchCriteria.name);
            doNewSearch();

        } else {
            // A first search loads the saved customer record and marks the criteria as a postal
            // search on the customer's code. The box shows the stored club's postal code when that
            // club exists, otherwise the customer's code, and the toggle follows that club's brand
            // or App.ClubBrandId.
            CustomerBasic customer = (CustomerBasic) new Util().LoadObject(getActivity(), "CustomerBasic");
            searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.csz;
            searchCriteria.name = customer.Zipcode;
            Club club = clubDB.getClubByClubID(searchCriteria.clubId);

            int brandId = App.ClubBrandId;
            if (club != null) {
                brandId = club.BrandID;
                txtSearch.setText(club.getZipCode());
            } else {
                txtSearch.setText(customer.Zipcode);
            }
            switch (brandId) {
                case 2:
                    tbSelectBy.check(btnLAF.getId());
                    break;
                case 3:
                    tbSelectBy.check(btnCSC.getId());
                    break;
                case 4:
                    tbSelectBy.check(btnESP.getId());
                    break;
                case 5:
                    tbSelectBy.check(btnCST.getId());
                    break;
                default:
                    tbSelectBy.check(btnLAF.getId());
            }
        }

        return view;
    }


    /**
     * Runs after a brand change. With fewer than one club with classes for the brand, it hides the
     * box and lists clubs near a known location. Otherwise it reruns the typed text or, with an
     * empty box, replays the criteria.
     */
    private void doNewSearch() {
        savedSearchText = "";
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubCount = clubDB.getClubsWithClassesCount(searchCriteria.brandId);
        if (clubCount < 1) {
            doBrandSearch();
            cvSearchBox.setVisibility(View.GONE);
        } else {
            cvSearchBox.setVisibility(View.VISIBLE);
            if (txtSearch.getText().toString().length() > 0) {
                doTextSearch();
            } else {
                doSearch();
            }
        }
    }

    /**
     * Uses the saved coordinates when both are non-zero. Otherwise it takes them from the
     * criteria's club, or, when that club is missing and the saved myzone record marks an
     * employee, from club 918.
     */
    private void doBrandSearch() {
        // When true, doLocationSearch uses a radius of 99999; only the club 918 fallback turns it
        // off, so the configured radius applies there.
        boolean viewClubAsEmployee = true;

        if (searchCriteria.latitude == 0 || searchCriteria.longitude == 0) {
            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
            Club club = clubDB.getClubByClubID(searchCriteria.clubId);
            if (club == null) {
                MyZone myzoneObj = (MyZone) new Util().LoadObject(App.AppContext(), "myzone");
                if (myzoneObj != null && myzoneObj.IsEmployee == 1) {
                    viewClubAsEmployee = false;
                    club = clubDB.getClubByClubID(918);

                }
            }

            // If no club is found, the coordinates stay 0 and the search still runs around (0, 0).
            if (club != null) {
                searchCriteria.latitude = club.getLatitude();
                searchCriteria.longitude = club.getLongitude();
            }
        }
        doLocationSearch(searchCriteria.latitude, searchCriteria.longitude, viewClubAsEmployee);
    }

    /**
     * Replays the saved criteria by method. A postal search geocodes the name, a gps search reuses
     * the saved coordinates, and a club search centres on that club's coordinates.
     */
    private void doSearch() {
        if (searchCriteria.searchMethod == SearchForClubCriteria.SearchMethod.csz) {   // City State/ Zipcode Search
            // An empty name clears the results; the branches below then add nothing, so the list
            // stays hidden.
            if (searchCriteria.name.length() == 0) {
                lvClub.setVisibility(View.GONE);
                searchCriteria.clubs.clear();
            }

            Validators validate = new Validators();

            // Only names longer than four characters that pass the US or Canadian format checks
            // are geocoded; "1234" or "Austin" go to the database text lookup instead.
            if (searchCriteria.name.length() > 4 && (validate.isZipCode(searchCriteria.name) || validate.isCanadianPostalCode(searchCriteria.name))) {
                LatLng latLng = RetreiveLatLong(searchCriteria.name);
                ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);

                AppLib appLib = new AppLib();
                searchCriteria.clubs = clubDB.getNearestClubs(latLng.latitude, latLng.longitude);
                filterClubsByBrand(searchCriteria.brandId);
            } else if (searchCriteria.name.length() > 0) {
                ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);

                AppUtil appUtil = new AppUtil();
                int iSearchRadious = appUtil.GetSearchRadious(App.AppContext());

                searchCriteria.clubs = clubDB.getNearestClubs(searchCriteria.name);
                filterClubsByBrand(searchCriteria.brandId);
            }

            // Unlike the text and location paths, this postal replay does not call the save
            // listener.
            if (searchCriteria.clubs.size() > 0) {
                lvClub.setVisibility(View.VISIBLE);
                clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);

                lvClub.setAdapter(clubListAdapter);
                lvClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        processItemSelected(parent, v, position, id);
                    }
                });
            } else {
                lvClub.setVisibility(View.GONE);
            }
        }

        if (searchCriteria.searchMethod == SearchForClubCriteria.SearchMethod.gps) {
            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);
            clubDB.open();
            doLocationSearch(searchCriteria.latitude, searchCriteria.longitude, false);
        }

        if (searchCriteria.searchMethod == SearchForClubCriteria.SearchMethod.club && searchCriteria.clubId > 0) {
            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDB.open();

            Club club = clubDB.getClubByClubID(searchCriteria.clubId);
            if (club != null) {
                doLocationSearch(club.getLatitude(), club.getLongitude(), false);
            }
        }
    }


    /**
     * Searches on the box's current text: an empty box clears and hides the results, a postal code
     * searches by distance, and other text uses the database text lookup.
     */
    private void doTextSearch() {
        Validators validate = new Validators();

        String searchText = txtSearch.getText().toString();
        if (searchText.length() == 0) {
            lvClub.setVisibility(View.GONE);
            searchCriteria.clubs.clear();
        }

        // For a postal code, doLocationSearch already fills the list and reports the criteria as
        // gps; the block below then marks them as csz with the typed text and reports them again.
        if (searchText.length() > 4 && (validate.isZipCode(searchText) || validate.isCanadianPostalCode(searchText))) {
            LatLng latLng = RetreiveLatLong(searchText);
            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);

            AppLib appLib = new AppLib();
            doLocationSearch(latLng.latitude, latLng.longitude, false);
            filterClubsByBrand(searchCriteria.brandId);
        } else if (searchText.length() > 0) {
            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);

            AppUtil appUtil = new AppUtil();
            int iSearchRadious = appUtil.GetSearchRadious(App.AppContext());

            searchCriteria.clubs = clubDB.getNearestClubs(searchText);
            filterClubsByBrand(searchCriteria.brandId);
        }

        // Only a non-empty result stores the text in the criteria and notifies the save listener;
        // an empty result leaves the previous criteria as they were.
        if (searchCriteria.clubs.size() > 0) {
            lvClub.setVisibility(View.VISIBLE);
            clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);

            lvClub.setAdapter(clubListAdapter);
            lvClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    processItemSelected(parent, v, position, id);
                }
            });


            searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.csz;
            searchCriteria.name = searchText;
            if (mOnSaveSearchCriteria != null) {
                mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
            }
        } else {
            lvClub.setVisibility(View.GONE);
        }

    }

    /**
     * Integer.parseInt throws when the adapter's club ID is not numeric. The search is hidden only
     * after the listener has been called.
     */
    private void processItemSelected(AdapterView<?> parent, View v, int position, long id) {

        if (mOnClubSelectedListener != null) {
            Club club = clubListAdapter.getItem(position);
            searchCriteria.clubId = Integer.parseInt(club.getClubId());
            mOnClubSelectedListener.onClubSelected(club, searchCriteria);
            hideSearch();
        }

    }


    /**
     * The callback is tied to this fragment's lifecycle, so it is active only while the fragment
     * is started; a back press cancels the search.
     */
    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancelSearch();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    /**
     * Clears the shared App.clubSearchType every time the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        App.clubSearchType = "";
        super.onPause();
    }


    /**
     * Called after the location permission prompt from doGPSSearch; a denial does nothing. A
     * granted permission reads a fresh fix and lists nearby clubs of the current brand, without
     * changing the criteria's method or calling the save listener.
     */
    @Override
    public void OnPermessionPromptResult(boolean granted, int savedRequestCode) {
        if (granted) {
            GPSLocationLib loc = new GPSLocationLib(getContext());
            loc.update();
            Double[] location = loc.getLocation();

            // A latitude that is not above 0 is treated as no fix and shows the no-GPS toast.
            if (location[0] > 0) {
                ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);
                clubDB.open();

                AppUtil appUtil = new AppUtil();
                int iSearchRadious = appUtil.GetSearchRadious(App.AppContext());

                searchCriteria.clubs = clubDB.getNearestClubsByDistance(location[0], location[1], iSearchRadious, -1, "");
                filterClubsByBrand(searchCriteria.brandId);

                if (searchCriteria.clubs.size() > 0) {
                    lvClub.setVisibility(View.VISIBLE);
                    clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);

                    lvClub.setAdapter(clubListAdapter);
                    lvClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            processItemSelected(parent, v, position, id);
                        }
                    });
                } else {
                    lvClub.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the activity's container with listFragment, tagged by class name so hideSearch can
     * find it, and brings the container to the front. The keyboard is hidden after 100 ms, once
     * the new view is in place. The fields set here belong to the instance this is called on, so
     * hideSearch and onDestroy see them only when listFragment is this same instance.
     */
    public void show(FragmentActivity fragmentActivity, SearchForClubMiniFragment listFragment, int searchViewId) {
        attachedToFragment = false;
        this.fragmentContainerId = searchViewId;

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        fl = fragmentActivity.findViewById(searchViewId);

        this.searchViewId = searchViewId;
        fm.beginTransaction().replace(this.searchViewId, listFragment, SearchForClubMiniFragment.class.getName()).commit();
        fl.setVisibility(View.VISIBLE);
        fl.bringToFront();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HideKeyboard();
            }
        }, 100);
    }


    /**
     * Same as the activity overload but uses the host fragment's child manager and view; the host
     * fragment must already have its view, and fragmentContainerId is left unchanged.
     */
    public void show(Fragment fragment, SearchForClubMiniFragment listFragment, int searchViewId) {
        attachedToFragment = true;

        fragmentAttachedTo = fragment;

        FragmentManager fm = fragment.getChildFragmentManager();

        fl = fragment.getView().findViewById(searchViewId);
        this.searchViewId = searchViewId;

        fl.setVisibility(View.VISIBLE);
        fl.bringToFront();

        fm.beginTransaction().replace(this.searchViewId, listFragment, SearchForClubMiniFragment.class.getName()).commit();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HideKeyboard();
            }
        }, 100);
    }


    /**
     * hideSearch runs before the cancel listener, so the host regains back handling and its menu
     * before it reacts.
     */
    private void cancelSearch() {
        try {
            hideSearch();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * If onResume has not run yet, callback is null; the exception is caught and nothing after it
     * runs, so the fragment stays shown.
     */
    private void hideSearch() {
        try {
            callback.setEnabled(false);
            getActivity().removeMenuProvider(menuProvider);

            if (attachedToFragment) {
                FragmentManager fm = fragmentAttachedTo.getChildFragmentManager();
                Fragment fragment = fm.findFragmentByTag(SearchForClubMiniFragment.class.getName());
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commit();
                }
                ((FragmentContainerView) fragmentAttachedTo.getView().findViewById(searchViewId)).setVisibility(View.GONE);
            } else {
                FragmentActivity activity = getActivity();
                FragmentManager fm = activity.getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(SearchForClubMiniFragment.class.getName());
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commit();
                }
                ((FragmentContainerView) activity.findViewById(searchViewId)).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Uses the window's root view token, so any focused field loses the keyboard; failures such as
     * a detached fragment are ignored.
     */
    private void HideKeyboard() {
        InputMethodManager mgr = null;
        try {
            Window window = getActivity().getWindow();
            mgr = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(window.getDecorView().getRootView().getWindowToken(), 0);

        } catch (Exception e) {
        }
    }

    /**
     * Matches a map marker back to a listed club when both coordinates differ by less than 0.0001
     * degrees (about 11 m of latitude); returns the first match, or null when none is close.
     */
    private Club findClub(double latitude, double longitude) {
        Club club = null;
        for (Club c : searchCriteria.clubs) {
            if (Math.abs(c.getLatitude() - latitude) < .0001 && Math.abs(c.getLongitude() - longitude) < .0001) {
                club = c;
                break;
            }
        }
        return club;
    }

    /**
     * Any brand outside 2 to 5 gets the brand 2 icon.
     */
    private Bitmap getBrandIcon(int brandId) {
        Bitmap mapBitmap;
        switch (brandId) {
            case 2:
                mapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
                break;
            case 3:
                mapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.csc_icon);
                break;
            case 4:
                mapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.esp_icon);
                break;
            case 5:
                mapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cst_icon);
                break;
            default:
                mapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
        }

        return mapBitmap;
    }

    /**
     * Fills the Google Maps info window for a club marker. It expects the marker's position to
     * match a club in searchCriteria.clubs; returning null from getInfoWindow keeps the default
     * window frame around these contents.
     */
    private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {
            View v = getActivity().getLayoutInflater().inflate(
                    R.layout.search_fragment_mapdetail, null);

            LatLng loc = marker.getPosition();
            Club club = findClub(loc.latitude, loc.longitude);
            TextView tv0 = (TextView) v.findViewById(R.id.textView_mapClubDescription);
            TextView tv = (TextView) v.findViewById(R.id.textView_mapClubAddress);

            ImageView imageView_mapLogo = (ImageView) v.findViewById(R.id.imageView_mapLogo);

            tv0.setText(club.getDescription());
            tv.setText(club.getAddress() + "\n" + club.getCityState());
            imageView_mapLogo.setImageBitmap(getBrandIcon(club.BrandID));
            return v;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }


    /**
     * Returns true for every item, so this fragment consumes all menu selections while it is
     * registered; only home cancels the search.
     */
    public boolean onOptionsItemSelectedNew(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            cancelSearch();
        }

        return true;
    }

    public void onCreateOptionsMenuNew(Menu menu, MenuInflater inflater) {

    }


    /**
     * Five characters are looked up in the local postal code database. Six or seven characters (a
     * Canadian code with or without its space) go to the platform Geocoder, taking the first of up
     * to 10 matches. Offline, with any other length, or when the geocoder fails or finds nothing,
     * the result is (0, 0).
     */
    private LatLng RetreiveLatLong(String text) {
        double longitude = 0;
        double latitude = 0;

        if (text.length() == 5) {
            PostalCodeDBOpenHelper pcDB = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            pcDB.open();

            longitude = pcDB.getLongitude(text);
            latitude = pcDB.getLatitude(text);

            pcDB.close();
        }

        if ((text.length() == 6) || (text.length() == 7)) {
            boolean isOnline = Lib.ConnectionState() != -1;
            if (isOnline == false)
                return new LatLng(0.0, 0.0);

            //For Canada
            List<Address> addresses = null;

            Geocoder geocoder = new Geocoder(App.AppContext());
            try {
                addresses = geocoder.getFromLocationName(text, 10);
                if (addresses.size() > 0) {
                    latitude = addresses.get(0).getLatitude();
                    longitude = addresses.get(0).getLongitude();
                }
            } catch (Exception ex) {

            }
        }

        LatLng loc = new LatLng(latitude, longitude);
        return loc;
    }


    /**
     * Reads the cached location when coarse location is granted. Otherwise it asks the host base
     * activity for fine location with request code 1, and the result arrives in
     * OnPermessionPromptResult; any other host type gets no prompt.
     */
    private void doGPSSearch() {
        FragmentActivity activity = getActivity();
        boolean permission = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (permission) {
            GPSLocationLib loc = GPSLocationLib.getInstance(App.AppContext());
            Double[] location = loc.getLocation();

            if (location[0] > 0) {
                // Clearing the box runs doTextSearch, which empties the results, so it must come
                // before the location search below or it would wipe the new list.
                txtSearch.setText("");

                searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.gps;
                searchCriteria.latitude = location[0];
                searchCriteria.longitude = location[1];

                doLocationSearch(location[0], location[1], false);
            } else {
                Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
            }

        } else {

            if (activity instanceof BaseNonFragmentActivity) {
                ((BaseNonFragmentActivity) getActivity()).PromptForPermission(searchFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
            } else if (activity instanceof BaseActivity) {

                ((BaseActivity) getActivity()).PromptForPermission(searchFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
            }
        }
    }

    /**
     * Lists clubs of the current brand within the configured radius, or 99999 when
     * viewClubAsEmployee is set. A non-empty result is saved as a gps search at these coordinates
     * and reported; an empty one hides the list and leaves the criteria unchanged.
     */
    private void doLocationSearch(Double latitude, Double longitude, boolean viewClubAsEmployee) {
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);
        clubDB.open();

        AppUtil appUtil = new AppUtil();
        int iSearchRadious = appUtil.GetSearchRadious(App.AppContext());
        if (viewClubAsEmployee)
            iSearchRadious = 99999;

        // A brandId below 2 (for example 0) is replaced by App.ClubBrandId, so the filter below
        // always has a real brand to match.
        if (searchCriteria.brandId < 2)
            searchCriteria.brandId = App.ClubBrandId;

        searchCriteria.clubs = clubDB.getNearestClubsByDistance(latitude, longitude, iSearchRadious, -1, "");
        filterClubsByBrand(searchCriteria.brandId);

        if (searchCriteria.clubs.size() > 0) {
            lvClub.setVisibility(View.VISIBLE);
            searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.gps;
            searchCriteria.latitude = latitude;
            searchCriteria.longitude = longitude;
            if (mOnSaveSearchCriteria != null) {
                mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
            }

            clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);

            lvClub.setAdapter(clubListAdapter);
            lvClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    processItemSelected(parent, v, position, id);
                }
            });
        } else {
            lvClub.setVisibility(View.GONE);
        }
    }


    /**
     * Replaces searchCriteria.clubs with a new list of the clubs whose BrandID equals brandId, in
     * their original order; a pickleball search also requires amenity 40 for each club. A negative
     * brandId leaves the list unfiltered.
     */
    private void filterClubsByBrand(int brandId) {
        if (brandId < 0) return;

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();

        List<Club> list = new ArrayList<>();

        for (int i = 0; i < searchCriteria.clubs.size(); i++) {
            if (searchCriteria.clubs.get(i).BrandID == brandId) {
                if (searchCriteria.searchingFor == SearchForClubCriteria.SearchingFor.pickleball) {
                    if (clubDB.checkClubAmenity(searchCriteria.clubs.get(i).getClubId(), 40))
                        list.add(searchCriteria.clubs.get(i));
                } else {
                    list.add(searchCriteria.clubs.get(i));
                }
            }
        }

        searchCriteria.clubs = list;
    }

}
