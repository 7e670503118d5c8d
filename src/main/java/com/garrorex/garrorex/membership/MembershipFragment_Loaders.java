/*
 * Shows account profile data in an expandable list. onCreate starts loader 0, a MembershipLoader,
 * through the LoaderManager, and each result delivered to onLoadFinished is wrapped in a new
 * MemberProfileAdapter and set on the list found in onCreateView.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.BaseActivity;
import com.garrorex.api.AccountProfile;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class MembershipFragment_Loaders extends Fragment
        implements LoaderManager.LoaderCallbacks<ArrayList<AccountProfile>> {
    BaseActivity base;

    private ExpandableListView list;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a BaseActivity, or this cast throws when the fragment
        // attaches.
        base = (BaseActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // initLoader reuses an existing loader with id 0 if there is one, and since the instance
        // is retained, onCreate does not run again on configuration changes.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.membership_fragment, container, false);

        list = (ExpandableListView) v.findViewById(R.id.expandableList_MembershipProfile);

        return v;
    }

    @Override
    public Loader<ArrayList<AccountProfile>> onCreateLoader(int id, Bundle args) {
        return new MembershipLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AccountProfile>> loader, ArrayList<AccountProfile>  data) {

        // Each delivered result replaces the whole adapter rather than updating the old one.
        MemberProfileAdapter adapter = new MemberProfileAdapter(getActivity(), data);
        list.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AccountProfile>> loader) {

    }
}
