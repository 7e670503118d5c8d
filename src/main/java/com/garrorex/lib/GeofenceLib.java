package com.garrorex.lib;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.App;
import com.garrorex.api.GeofenceClub;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.NotificationsLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Club alerts ("QR club alert"): geofences around the clubs the backend lists for the member
 * (Private.svc/GetGeofenceClubs). Entering one posts a notification that opens the check-in
 * code. The switch is the default preference QRClubAlertOn, kept in step with the backend.
 * Geofences need Google Play services and fine location permission; without them start and stop
 * do nothing.
 */
public class GeofenceLib {

    private static final String settingsFile = "geofenceSettings";

    /**
     * Minutes between downloads of the club list (club.db DynamicText "Geofence_CheckClubsFrequency",
     * 5 when missing).
     */
    public int Frequency_CheckClubs = 5;

    private final Context context;

    public GeofenceLib(Context context) {
        this.context = context;
        try {
            Frequency_CheckClubs = ClubDBOpenHelper.getInstance(App.AppContext()).GetFrequencyRefreshtime("Geofence_CheckClubsFrequency");
        } catch (Exception ex) {
        }
    }

    public boolean IsGenfencingOn() {
        return PreferenceManager.getDefaultSharedPreferences(App.AppContext()).getInt(Const.QRClubAlertOn, 0) == 1;
    }

    /**
     * Registers the club geofences on a background thread. refreshClubs downloads the club list
     * first; otherwise the saved list is used, and downloaded only when none is saved.
     */
    public void start(final boolean refreshClubs) {
        if (!canUseGeofences())
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (refreshClubs || new Util().LoadObject(App.AppContext(), settingsFile) == null)
                    updateClubs();
                register();
            }
        }).start();
    }

    /**
     * Downloads the club list and registers it again. Blocks; for background threads.
     */
    public void refresh() {
        if (!canUseGeofences())
            return;
        if (updateClubs())
            register();
    }

    public void stop() {
        if (!playServicesAvailable())
            return;
        try {
            LocationServices.getGeofencingClient(App.AppContext()).removeGeofences(getPendingIntent());
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the club alert switch to the backend and keeps it locally once accepted. Blocks.
     */
    public boolean SaveQRClubAlertOn(int qrClubAlertOn) {
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        boolean success = lib.UpdateQRClubAlertOn(App.AppContext(), qrClubAlertOn);
        if (success) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
            editor.putInt(Const.QRClubAlertOn, qrClubAlertOn);
            editor.apply();
        }
        return success;
    }

    /**
     * Keeps the member's answer to the location question (GeoFenceLocationState) and sends it to
     * the backend in the background.
     */
    public void SaveGeoFencingLocationState(final int geoFenceLocationState) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
        editor.putInt(Const.GeoFenceLocationState, geoFenceLocationState);
        editor.apply();

        final com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        if (!lib.IsUserLoggedIn(App.AppContext()))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                lib.UpdateGeoFenceLocationState(App.AppContext(), geoFenceLocationState);
            }
        }).start();
    }

    /**
     * True when GPS or network location is switched on.
     */
    public boolean locationServicesEnabled() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Asks the user to switch location on, for club alerts; Yes opens the location settings.
     */
    public void promptToEnableGPS() {
        if (!(context instanceof Activity))
            return;
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Club alerts need your location. Turn on location services?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // ------------------------------------------------------------------ geofences

    private boolean playServicesAvailable() {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.AppContext()) == ConnectionResult.SUCCESS;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean canUseGeofences() {
        return playServicesAvailable()
                && ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the saved targets with the backend's club list; false when the download gave
     * nothing.
     */
    private boolean updateClubs() {
        ArrayList<GeofenceClub> clubs = new com.garrorex.api.Lib().GetGeofenceClubs(App.AppContext());
        if (clubs == null || clubs.size() == 0)
            return false;
        GeofenceSettings settings = new GeofenceSettings();
        for (GeofenceClub club : clubs) {
            GeofenceTarget target = new GeofenceTarget(String.valueOf(club.ClubID), club.Latitude, club.Longitude);
            if (club.Radius > 0)
                target.setRadius(club.Radius);
            target.notify = Geofence.GEOFENCE_TRANSITION_ENTER;
            settings.addTarget(target);
        }
        new Util().SaveObject(App.AppContext(), settingsFile, settings);
        return true;
    }

    private void register() {
        GeofenceSettings settings = (GeofenceSettings) new Util().LoadObject(App.AppContext(), settingsFile);
        if (settings == null || settings.getTargets().size() == 0)
            return;
        try {
            List<Geofence> geofences = new ArrayList<>();
            for (GeofenceTarget target : settings.getTargets())
                geofences.add(target.toGeofence());
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)
                    .build();
            LocationServices.getGeofencingClient(App.AppContext()).addGeofences(request, getPendingIntent());
        } catch (SecurityException ex) {
        } catch (Exception ex) {
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(App.AppContext(), GeofenceReceiver.class);
        return PendingIntent.getBroadcast(App.AppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Receives the geofence transitions. On entering a club it posts the check-in notification,
     * for a logged-in member whose device is set up for QR check-in and who accepts
     * notifications.
     */
    public static class GeofenceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                if (event == null || event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER)
                    return;

                com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                SharedPreferences privatePrefs = App.AppContext().getSharedPreferences(Const.Private_Pref_File, Context.MODE_PRIVATE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                if (!lib.IsUserLoggedIn(App.AppContext())
                        || !privatePrefs.getBoolean(Const.Pref_IsCustomerDeviceActiveForQRCode, false)
                        || !prefs.getBoolean(Const.Pref_AcceptPushNotifications, false)
                        || prefs.getInt(Const.QRClubAlertOn, 0) != 1)
                    return;

                for (Geofence geofence : event.getTriggeringGeofences()) {
                    int clubId = Integer.parseInt(geofence.getRequestId());
                    String clubName = "the club";
                    Club club = ClubDBOpenHelper.getInstance(App.AppContext()).getClubByClubID(clubId);
                    if (club != null && club.getDescription() != null)
                        clubName = club.getDescription();
                    new NotificationsLib().PostNotification(NotificationsLib.Action.QR, "Welcome to " + clubName,
                            "Tap to show your membership card and check in.", Const.notice_QRCodeAvailable, false, clubId);
                }
            } catch (Exception ex) {
            }
        }
    }
}
