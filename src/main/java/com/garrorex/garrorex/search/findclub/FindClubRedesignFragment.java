/*
 * Hosts a SearchForClubFragment in findClubSearchContainer. The search starts from the criteria
 * saved under SAVED_SEARCH or, when none are saved, from a search limited to App.ClubBrandId.
 * Picking a club saves the criteria, then either returns the club to a calling activity or starts
 * the screen chosen by source, which onCreate reads from the "ClubSearchType" extra. Cancel closes
 * the host activity.
 */
package com.garrorex.garrorex.search.findclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.Club;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.guests.GuestsAddActivity;
import com.garrorex.garrorex.search.SearchForClubFragment;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lib.Util;

/**
 * Club search with map and list (SearchForClubFragment), starting from the last saved search. A
 * picked club is routed by the "ClubSearchType" extra like FindClubFragment does: club detail by
 * default, the guest or free-pass form, or the club's classes.
 */
public class FindClubRedesignFragment extends Fragment {

    private static final String SAVED_SEARCH = "saved_search_criteria_findclub";

    String source = "";

    public static FindClubRedesignFragment newInstance() {
        return new FindClubRedesignFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes "", so the equals checks in openClub never see null and the
        // club-detail route applies.
        source = getActivity().getIntent().getStringExtra("ClubSearchType");
        if (source == null)
            source = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.findclub_redesign_fragment, container, false);
    }

    /**
     * The search removes itself once a club is picked, so it is shown again when the member comes
     * back here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A search is added only when the child manager has none under this tag, so a resume does
        // not stack a second search over one still shown.
        if (getChildFragmentManager().findFragmentByTag(SearchForClubFragment.class.getName()) == null) {
            showSearch();
        }
    }

    private void showSearch() {
        // LoadObject gives null when nothing was saved; the brand-limited criteria built below are
        // then used.
        SearchForClubFragment.SavedSearchCriteria saved =
                (SearchForClubFragment.SavedSearchCriteria) new Util().LoadObject(App.AppContext(), SAVED_SEARCH);
        SearchForClubFragment.SearchCriteria criteria = new SearchForClubFragment.SearchCriteria();
        // a first search is among the clubs of the app's own brand
        criteria.brandId = App.ClubBrandId;
        // Saved criteria replace the whole object, including the brand id set just above.
        if (saved != null)
            criteria = new SearchForClubFragment.SearchCriteria(saved);

        final SearchForClubFragment searchFragment = SearchForClubFragment.newInstance(criteria, true);
        searchFragment.setOnClubSelected(new SearchForClubFragment.OnClubSelected() {
            @Override
            public void onClubSelected(Club club, SearchForClubFragment.SearchCriteria searchCriteria) {
                // The criteria are saved before leaving, so the search picked from can be stored
                // for next time.
                searchFragment.saveSearchCriteria(searchCriteria);
                openClub(club);
            }
        });
        searchFragment.setOnSaveSearchCriteria(new SearchForClubFragment.OnSaveSearchCriteria() {
            @Override
            public void onSaveSearchCriteriaListener(SearchForClubFragment.SearchCriteria searchCriteria) {
                searchFragment.saveSearchCriteria(searchCriteria);
            }
        });
        searchFragment.setOnCancel(new SearchForClubFragment.OnCancel() {
            @Override
            public void onCancel() {
                getActivity().finish();
            }
        });
        searchFragment.show(this, searchFragment, R.id.findClubSearchContainer);
    }

    private void openClub(Club club) {
        // When this screen was started for a result, the club object is returned with tab "2" and
        // the screen closes; source is not consulted.
        if (getActivity().getCallingActivity() != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("selectedClub", club);
            returnIntent.putExtra("ClubDetailsTab", "2");
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
            return;
        }

        // Routing by source: "" opens club detail with the club id; "guestpass" and "freepass"
        // pass the whole club object; "findclass" opens club detail with the club id and tab "2".
        // Any other value leaves openIntent null, and nothing opens.
        Intent openIntent = null;
        if (source.equals("")) {
            openIntent = new Intent(getActivity(), ClubDetailActivity.class);
            openIntent.putExtra("selectedClub", club.getClubId());
        } else if (source.equals("guestpass")) {
            openIntent = new Intent(getActivity(), GuestsAddActivity.class);
            openIntent.putExtra("selectedClub", club);
        } else if (source.equals("freepass")) {
            openIntent = new Intent(getActivity(), FreePassActivity.class);
            openIntent.putExtra("selectedClub", club);
        } else if (source.equals("findclass")) {
            openIntent = new Intent(getActivity(), ClubDetailActivity.class);
            openIntent.putExtra("selectedClub", club.getClubId());
            openIntent.putExtra("ClubDetailsTab", "2");
        }
        if (openIntent != null) {
            startActivity(openIntent);
        }
    }
}
