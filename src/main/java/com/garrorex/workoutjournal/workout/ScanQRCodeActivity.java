/*
 * Handles sharing a workout by QR code. It gets camera permission, launches a ZXing scan
 * restricted to QR codes, and turns the last five characters of the scanned text into a number. It
 * then submits a share request that links that number to the workout id from the launching intent.
 * Control runs from onCreate, to either the permission callback or initQRCodeScanner, then
 * onActivityResult, ProcessQRCode and the ShareWorkout task, which closes the screen. WorkoutId is
 * the only shared state: onCreate sets it and ProcessQRCode reads it.
 */
package com.garrorex.workoutjournal.workout;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ShareWorkoutRequest;
import com.garrorex.lib.Lib;

public class ScanQRCodeActivity extends AppCompatActivity {
    /**
     * Request code checked in onRequestPermissionsResult to tell the camera request apart from any
     * other permission result.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    ActivityResultLauncher<String> mGetContent;
    /**
     * Id of the workout to share, read from the workoutid extra in onCreate; it stays null when
     * the intent carries no extras.
     */
    String WorkoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieving parameters passed during the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            WorkoutId = extras.getString("workoutid");
        }
        // Scanning starts at once only when camera access is already granted; otherwise it waits
        // for onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        } else {
            initQRCodeScanner();
        }
    }

    private void initQRCodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setOrientationLocked(true); // Lock the orientation
        integrator.setPrompt("Scan a QR code");
        integrator.initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // An empty grantResults array, which Android returns for an interrupted request, is
            // treated like a denial and closes the screen.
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
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass; a non-null result with null contents means the user backed
        // out of the scan.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Scan cancelled", Toast.LENGTH_LONG).show();
            } else {
                ProcessQRCode(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void ProcessQRCode(String result)
    {
        try {
            // The decode needs at least five characters; shorter text makes substring throw, which
            // is caught and only logged, so no request is sent.
            int st = result.length();

            // Take the last 5 characters of the string and convert the numerical value from Base32 to an integer
            int QRId = base32ToInt(result.substring((st - 5), st), 32);
            // base32ToInt returns -1 on an invalid character and 0 when every digit is zero, so
            // both cases are dropped without any message to the user.
            if (QRId > 0) {
                // valid QR code
                ShareWorkoutRequest request = new ShareWorkoutRequest();
                request.MobileBarcodeID = QRId;
                request.DeviceCreateDate = Lib.currentDateTime();
                request.DeviceModifiedDate = Lib.currentDateTime();
                // With no workoutid extra the field is null, and String.valueOf turns it into the
                // text null.
                request.WorkoutID = String.valueOf(this.WorkoutId);
                new ShareWorkout().execute(request);
            }
        } catch (Exception ex) {
            // Log error...
            Log.d("lai", ex.getMessage());
        }
    }

    /**
     * Reads each character as a digit, 0-9 as 0-9 and uppercase A-Z as 10-35, and accumulates
     * result*base+value from left to right; lowercase or any other character returns -1 at once.
     * Five digits in base 32 stay well inside int range.
     */
    public static int base32ToInt(String base32String, int base) {
        int result = 0;
        for (int i = 0; i < base32String.length(); i++) {
            int c = base32String.charAt(i);
            int value;
            if (c >= '0' && c <= '9')
                value = c - '0';
            else if (c >= 'A' && c <= 'Z')
                value = c - 'A' + 10;
            else {
                System.out.println("Invalid character in base 32 string: " + (char) c);
                return -1;
            }
            result = result * base + value;
        }
        return result;
    }

    /**
     * doInBackground sends only the first request and reports Success true once SaveShareWorkout
     * returns; onPostExecute then finishes the activity whatever that value is.
     */
    private class ShareWorkout extends G2AsyncTask<ShareWorkoutRequest, ApiCallResults> {
        boolean IsSuccess;

        @Override
        protected ApiCallResults doInBackground(ShareWorkoutRequest... requests) {
            ApiCallResults results = new ApiCallResults();
            com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();

            ShareWorkoutRequest request = requests[0];

            apiLib.SaveShareWorkout(App.AppContext(), request);

            results.Success = true;
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            boolean status = results.Success;
            finish();
            return;
        }

    }
}
