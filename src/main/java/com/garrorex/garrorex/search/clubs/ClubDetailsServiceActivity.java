/*
 * Shows one licensed amenity in the club_details_service layout. The amenity comes from the
 * serialized "Amenity" extra or, failing that, is loaded from the club database by id, and the
 * club name falls back to the amenity's own. Each detail goes through setText, which hides empty
 * fields. The more-info button opens the amenity URL in WebPageActivity after a connection check.
 * Without an amenity, only a not-available message is shown.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.app.Amenity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.WebPageActivity;

/**
 * A club service (licensed amenity): what it is, its hours and contacts, and a link for more.
 * It comes in the "Amenity" extra with "clubName", or by id in "licensedamenityid".
 */
public class ClubDetailsServiceActivity extends BaseNonFragmentActivity {

    Amenity amenity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_details_service);

        amenity = (Amenity) getIntent().getSerializableExtra("Amenity");
        String clubName = getIntent().getStringExtra("clubName");
        // The database is queried only when no serialized amenity came in and the id extra is
        // present. The int id is passed as a string, and the 0 default never applies because the
        // extra exists.
        if (amenity == null && getIntent().hasExtra("licensedamenityid")) {
            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDb.open();
            amenity = clubDb.getClubLicensedAmenity(String.valueOf(getIntent().getIntExtra("licensedamenityid", 0)));
        }
        if (clubName == null && amenity != null)
            clubName = amenity.ClubName;

        TextView tvName = findViewById(R.id.tvServiceName);
        Button btnMoreInfo = findViewById(R.id.btnServiceMoreInfo);
        if (amenity == null) {
            tvName.setText("This service is not available.");
            btnMoreInfo.setVisibility(View.GONE);
            return;
        }

        // The title prefers Name and falls back to Description when Name is null or empty.
        String name = amenity.Name != null && amenity.Name.length() > 0 ? amenity.Name : amenity.Description;
        tvName.setText(name);
        setTitle(name);
        setText(R.id.tvServiceClub, clubName);
        setText(R.id.tvServiceShortDescription, amenity.ShortDescription);
        TextView tvLong = findViewById(R.id.tvServiceLongDescription);
        // LongDescription is rendered as HTML, so markup in it becomes formatting.
        if (amenity.LongDescription != null && amenity.LongDescription.length() > 0)
            tvLong.setText(Html.fromHtml(amenity.LongDescription));
        else
            tvLong.setVisibility(View.GONE);
        setText(R.id.tvServiceHours, amenity.Hours);
        setText(R.id.tvServiceManager, amenity.ManagerName);
        setText(R.id.tvServicePhone, amenity.Phone);
        setText(R.id.tvServiceEmail, amenity.Email);

        if (amenity.URL != null && amenity.URL.length() > 0) {
            btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When WarnIfNoConnection returns false, the page is not opened.
                    if (!com.garrorex.lib.Lib.WarnIfNoConnection())
                        return;
                    Intent intent = new Intent(ClubDetailsServiceActivity.this, WebPageActivity.class);
                    intent.putExtra("url", amenity.URL);
                    startActivity(intent);
                }
            });
        } else {
            btnMoreInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a TextView with the text, or sets it to GONE when the text is null or empty, so
     * missing details take no space.
     */
    private void setText(int id, String text) {
        TextView tv = findViewById(id);
        if (text != null && text.length() > 0)
            tv.setText(text);
        else
            tv.setVisibility(View.GONE);
    }
}
