/*
 * Lists the club's social links as plain text rows and opens the link for the tapped row. The
 * fragment loads the links once in onCreateView, so links added to the database later appear only
 * when the view is recreated.
 */
package com.garrorex.garrorex.buzz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * Social media screen: lists the club DB's "Social" links and opens the one tapped.
 */
public class BuzzActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new BuzzFragment();
    }

    public static class BuzzFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.buzz_fragment, container, false);
            ListView lvLinks = (ListView) view.findViewById(R.id.lvLinks);
            // Final so the click listener can read it. Its order is the order GetMobileLinks
            // returns.
            final ArrayList<MobileAppLink> links = new ArrayList<MobileAppLink>();
            ClubDBOpenHelper dbh = ClubDBOpenHelper.getInstance(getActivity());
            // If the database does not open, the list stays empty and the screen shows no rows.
            if (dbh.open()) {
                links.addAll(dbh.GetMobileLinks("Social", "Buzz"));
            }
            // The names are built in the same order as links, so a row's position is also its
            // index in links.
            ArrayList<String> names = new ArrayList<String>();
            for (MobileAppLink l : links) {
                names.add(l.Text);
            }
            lvLinks.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            lvLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The tapped position indexes links directly, and an ACTION_VIEW intent is
                    // started on that link's URL parsed as a Uri.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position).URL)));
                }
            });
            return view;
        }
    }
}
