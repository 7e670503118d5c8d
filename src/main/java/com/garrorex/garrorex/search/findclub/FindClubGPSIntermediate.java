/*
 * Prompt screen offering three ways into club search with respect to location. Yes opens the
 * system location settings, Continue opens the club search screen, and the third button records a
 * don't-ask-again flag before opening the club search screen. Each button finishes this activity,
 * so Back does not return to the prompt.
 */
package com.garrorex.garrorex.search.findclub;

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

public class FindClubGPSIntermediate extends Activity {

    private Button btnClubGPSYes;
    private Button btnClubGPSContinue;
    private Button btnClubGPSDontAskAgain;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.findclub_gps_intermediate);

        btnClubGPSYes = (Button) findViewById(R.id.clubGPSYes);
        btnClubGPSYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // This path opens only the settings screen and does not start the club search
                // afterwards.
                Intent clubGPSIntent = new Intent (android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(clubGPSIntent);
                finish();
            }
        }  );
        btnClubGPSContinue = (Button) findViewById(R.id.clubGPSContinue);
        btnClubGPSContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent clubGPSIntent = new Intent(FindClubGPSIntermediate.this, FindClubActivity.class);
                startActivity(clubGPSIntent);
                finish();
            }
        } );

        btnClubGPSDontAskAgain = (Button) findViewById(R.id.clubGPSDontAskAgain);
        btnClubGPSDontAskAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The flag is stored in the "private_preferences" file under "DontAskAgain_" plus
                // the permission name, which gives
                // "DontAskAgain_android.permission.ACCESS_FINE_LOCATION".
                SharedPreferences privatePreferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = privatePreferences.edit();
                editor.putBoolean("DontAskAgain_" + Manifest.permission.ACCESS_FINE_LOCATION, true);
                // commit writes synchronously, so the flag is saved before the search screen
                // starts.
                editor.commit();
                Intent clubGPSIntent = new Intent(FindClubGPSIntermediate.this, FindClubActivity.class);
                startActivity(clubGPSIntent);
                finish();
            }
        }  );
    }
}
