/*
 * Offers three choices on the findclub_gps_intermediate layout and closes itself after each one.
 * Yes opens the system location settings. Continue opens FindClubActivity with ClubSearchType
 * "findclass". Don't Ask Again first stores a flag in the "private_preferences" file, then
 * continues the same way.
 */
package com.garrorex.garrorex.search.findclass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.App;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclub.FindClubActivity;

/**
 * Shown when location is unavailable for a search by location. It offers to open location
 * settings, to continue without location, or to stop asking; continuing opens the club search
 * in find-class mode.
 */
public class FindClassGPSIntermediate extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.findclub_gps_intermediate);

        Button btnClubGPSYes = (Button) findViewById(R.id.clubGPSYes);
        btnClubGPSYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                // Because this screen finishes, it is not shown again on return from the settings.
                finish();
            }
        });

        Button btnClubGPSContinue = (Button) findViewById(R.id.clubGPSContinue);
        btnClubGPSContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFindClass();
            }
        });

        Button btnClubGPSDontAskAgain = (Button) findViewById(R.id.clubGPSDontAskAgain);
        btnClubGPSDontAskAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences privatePreferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                // The key is "DontAskAgain_" plus the fine-location permission name. commit writes
                // synchronously, so the flag is stored before the club search opens.
                privatePreferences.edit().putBoolean("DontAskAgain_" + Manifest.permission.ACCESS_FINE_LOCATION, true).commit();
                openFindClass();
            }
        });
    }

    /**
     * finish() removes this screen, so Back from the club search does not lead to it.
     */
    private void openFindClass() {
        Intent intent = new Intent(FindClassGPSIntermediate.this, FindClubActivity.class);
        intent.putExtra("ClubSearchType", "findclass");
        startActivity(intent);
        finish();
    }
}
