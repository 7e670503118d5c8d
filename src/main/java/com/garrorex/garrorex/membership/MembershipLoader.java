/*
 * Loads the account profile list off the main thread and keeps the last delivered list in a cache.
 * On a restart, a cached list is handed back at once. A new fetch runs only when nothing is cached
 * or the content has changed, and a reset drops the cache.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garrorex.api.AccountProfile;
import com.garrorex.api.Lib;

import java.util.ArrayList;

public class MembershipLoader extends AsyncTaskLoader<ArrayList<AccountProfile>> {

    private Lib lib = new Lib();

    private ArrayList<AccountProfile> profile;

    public MembershipLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<AccountProfile> loadInBackground() {
        ArrayList<AccountProfile> items = lib.GetAccountProfile(getContext());

        if (items != null) {
            int count = items.size();

        }

        return items;
    }

    @Override
    public void deliverResult(ArrayList<AccountProfile> data) {
        // The list is cached even while the loader is stopped, so a later onStartLoading can
        // deliver it without a new fetch.
        profile = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }
    }

    // What the Loader does when it is started
    @Override
    protected void onStartLoading() {
        if (profile != null) {
            deliverResult(profile);
        }
        // A null cache forces a fetch, so a fetch that returned null is tried again on every
        // start.
        if (takeContentChanged() || profile == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {

        cancelLoad();
    }

    @Override
    protected void onReset() {

        super.onReset();

        onStopLoading();

        profile = null;
    }

}
