/*
 * Shows the club from the "selectedClub" extra with its name, address and, when a position was
 * passed, its distance. A button opens driving directions in a maps app. onCreate either adds a
 * SupportMapFragment or finds the one restored after recreation, and in both cases registers this
 * activity for onMapReady, which places a marker and centers the camera. Without a club, the
 * activity finishes before any map is requested.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.BaseNonFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrorex.app.Club;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

/**
 * A club on the map, with its address, the distance from the member's position (latitude and
 * longitude extras, 0 when unknown) and driving directions. The club is the "selectedClub" extra.
 */
public class ClubMapActivity extends BaseNonFragmentActivity implements OnMapReadyCallback {

    Club club;
    double latitude;
    double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_map);

        club = (Club) getIntent().getSerializableExtra("selectedClub");
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        // Finishing here also keeps onMapReady from running with a null club, since the map is
        // never requested.
        if (club == null) {
            finish();
            return;
        }
        setTitle(club.getDescription());

        ((TextView) findViewById(R.id.tvClubMapName)).setText(club.getDescription());
        ((TextView) findViewById(R.id.tvClubMapAddress)).setText(club.getAddress() + "\n" + club.getCityState());
        TextView tvDistance = findViewById(R.id.tvClubMapDistance);
        // Both coordinates at 0 means no position, so a position at exactly 0,0 is treated as
        // unknown as well.
        if (latitude != 0 || longitude != 0) {
            double distance = Lib.calculateDistance(latitude, longitude, club.getLatitude(), club.getLongitude());
            // The distance is shown with one decimal and a mi suffix; 3.46 shows as "3.5 mi".
            tvDistance.setText(String.format("%.1f mi", distance));
        } else {
            tvDistance.setVisibility(View.GONE);
        }

        Button btnDirections = findViewById(R.id.btnClubMapDirections);
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String address = club.getAddress() + ", " + club.getCityState();
                    // The street and city are URL-encoded into the daddr parameter. When no app
                    // can handle the intent, the ActivityNotFoundException is caught and the tap
                    // does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + Uri.encode(address)));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        // The map is added only on a fresh start; after recreation the restored one is reused.
        if (savedInstanceState == null) {
            try {
                SupportMapFragment mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.clubMapContainer, mapFragment).commit();
                mapFragment.getMapAsync(this);
            } catch (Exception ex) {
            }
        } else {
            // The restored fragment is found by its container id, and this new activity instance
            // registers itself again for the map callback.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.clubMapContainer);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        LatLng position = new LatLng(club.getLatitude(), club.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(position).title(club.getDescription()).snippet(club.getAddress()));
        // The camera jumps to zoom level 14 on the club without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
    }
}
