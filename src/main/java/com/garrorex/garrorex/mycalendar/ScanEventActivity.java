/*
 * Runs a camera-permission check, a QR scan and a club lookup in that order. onCreate reads the
 * event type and either requests the camera or starts the scanner; onRequestPermissionsResult
 * starts it once access is granted. onActivityResult passes the scanned text to ProcessQRCode,
 * which opens EventScanDialogFragment for type 3 or puts ScanWorkoutListFragment into
 * scanEventContainer. The eventType field is set in onCreate and read by every later step. Most
 * failure paths show a toast and finish; a missing event type finishes silently.
 */
package com.garrorex.garrorex.mycalendar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.App;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.EventType;
import com.garrorex.app.WorkoutItem;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Scans the club's QR code, which holds the club number, for the event type chosen in
 * EventTypesDialogFragment. For a class type the classes of that club starting within an hour of
 * now are offered; a workout on one's own (type 3) is offered for the club at the current time.
 */
public class ScanEventActivity extends AppCompatActivity {
    /**
     * Only this code is handled in onRequestPermissionsResult; results with any other code are
     * ignored there.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    /**
     * Classes starting this many minutes before or after now can be added.
     */
    private static final int ScanWindowMinutes = 60;
    /**
     * Set from the "MyCalendar_EVENTTYPE" extra; if it is absent the activity finishes before a
     * scan can start, so later steps can read it without a null check.
     */
    EventType eventType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycal_scan_event);

        eventType = (EventType) getIntent().getSerializableExtra("MyCalendar_EVENTTYPE");
        if (eventType == null) {
            finish();
            return;
        }

        // Only on a fresh start, so a recreated activity does not open a second permission dialog
        // or scanner.
        if (savedInstanceState == null) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                initQRCodeScanner();
            }
        }
    }

    /**
     * Starts the ZXing capture screen limited to QR codes with a fixed orientation; its result
     * arrives in onActivityResult.
     */
    private void initQRCodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setOrientationLocked(true);
        integrator.setPrompt("Scan the club's QR code");
        integrator.initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // An empty grantResults array counts as a denial, like an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initQRCodeScanner();
            } else {
                Toast.makeText(this, "Camera permission is required", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for results from other requests, which go to the
        // superclass; a non-null result with null contents means the scan was abandoned.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Scan cancelled", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Trimming lets a code with surrounding spaces or a trailing newline still parse
                // as a number.
                ProcessQRCode(result.getContents().trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void ProcessQRCode(String clubId) {
        try {
            // Only a check: the parsed value is dropped and clubId stays a string. "12A" throws
            // and ends here, as does a number beyond int range; "0042" passes.
            Integer.parseInt(clubId);
        } catch (Exception ex) {
            Toast.makeText(this, "This is not a club code.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        // Type 3 has no scheduled class to pick, so the club must exist in the local database and
        // a one-hour workout starting now is built for it.
        if (eventType.EventTypeId == 3) {
            Club club = clubDB.getClubByClubID(clubId);
            if (club == null) {
                Toast.makeText(this, "This is not a club code.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The dialog opens in "add" mode over this activity, which is left running.
            EventScanDialogFragment.newInstance(WorkoutAtClub(club), "add").show(getSupportFragmentManager(), null);
        } else {
            // Classes of this event type at the scanned club within ScanWindowMinutes of now; an
            // empty list ends the activity with a toast.
            ArrayList<WorkoutItem> classes = clubDB.MyCal_GetAvailableClassesToScan(clubId, ScanWindowMinutes, eventType.EventTypeId);
            if (classes.size() == 0) {
                Toast.makeText(this, "No classes at this club right now.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // replace rather than add, so the container never holds more than one class list.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scanEventContainer, ScanWorkoutListFragment.newInstance(classes))
                    .commit();
        }
    }

    /**
     * A workout at the club starting now, worded like the scanned classes ("Mon-6:30 PM").
     */
    private WorkoutItem WorkoutAtClub(Club club) {
        // The customer id comes from the saved CustomerBasic object; when none is stored the item
        // carries customer 0.
        CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        Calendar now = Calendar.getInstance();
        // end is a copy, so adding the hour leaves now unchanged; e.g. a workout starting at 23:30
        // ends at 00:30 the next day.
        Calendar end = (Calendar) now.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);

        WorkoutItem item = new WorkoutItem();
        item.ClubID = Integer.parseInt(club.getClubId());
        item.ClubName = club.getDescription();
        item.EventDescription = eventType.EventDescription;
        item.EventTypeID = eventType.EventTypeId;
        item.CustomerID = customerBasic == null ? 0 : customerBasic.ID;
        item.InstructorName = "";
        // Both patterns use the default locale and time zone, so the day name follows the device
        // language.
        item.WorkoutTime = new SimpleDateFormat("EEE").format(now.getTime()) + "-" + new SimpleDateFormat("h:mm a").format(now.getTime());
        item.StartDate = now.getTime();
        // Date and millisecond forms come from the same instant, so either form can be read.
        item.LongStartDate = now.getTimeInMillis();
        item.EndDate = end.getTime();
        item.LongEndDate = end.getTimeInMillis();
        return item;
    }
}
