package com.garrorex.garrorex.guests;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.Club;
import com.garrorex.esporta.R;

/**
 * This implementation hosts GuestsAddFragment.
 */
public class GuestsAddActivity extends BaseActivity {
    // this class needs to 'know' which club we are working with
    Club club;

    @Override
    public void onStart() {
        super.onStart();

        // Toolbar navigation returns to GuestsActivity carrying the club, and this screen closes.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pass the selected club along to GuestsActivity
                Intent i = new Intent(App.AppContext(), GuestsActivity.class);
                i.putExtra("selectedClub", club);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected Fragment createFragment() {
        club = (Club) getIntent().getSerializableExtra("selectedClub");
        return GuestsAddFragment.newInstance(club);
    }

    /** override the "go back" experience
     * example: after they have created a guest, normally you can press this phone's back
     * to be returned to Guests listing.
     */
    @Override
    public void onBackPressed() {
        // rather than "go back", send us to GuestsActivity; a list already below is brought back
        // with the club instead of a second one, and this screen closes
        Intent i = new Intent(this, GuestsActivity.class);
        // Without this extra, GuestsActivity would read a null club.
        i.putExtra("selectedClub", club);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

}
