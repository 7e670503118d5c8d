/*
 * Shows a back-camera preview, runs a barcode detector over it, and reports outcomes as
 * ScanResults to one listener. Options come from the arguments bundle in onCreate. onCreateView
 * checks camera permission and builds the camera source, onResume starts it, onPause stops the
 * preview and onDestroy releases it. Barcodes reach the listener in two ways: automatically
 * through the trackers' onFound callback when autoSelect is on, or through a tap on the overlay
 * via onTap. Errors such as missing permission or a detector that cannot install go to the same
 * listener.
 */
package com.rensavia.barcodereader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.rensavia.camera.CameraSource;
import com.rensavia.camera.CameraSourcePreview;
import com.rensavia.camera.GraphicOverlay;
import com.rensavia.scanfragment.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class G2ScanFragment extends Fragment implements GraphicOverlay.onTap, BarcodeGraphicTracker.onFound {
    private CameraSourcePreview preview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private CameraSource cameraSource;

    /**
     * Argument keys used by newInstance and read back in onCreate.
     */
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String AutoSelect = "AutoSelect";
    public static final String AllowablePrefix = "AllowablePrefix";

    /**
     * Defaults used when the arguments lack a key; onCreate overwrites only the keys that are
     * present.
     */
    public boolean autoSelect = true;
    public boolean autoFocus = true;
    public boolean useFlash = false;
    public String[] allowablePrefix;

    Context context;
    /**
     * Receives every result and error; it must be set before the view is created to hear about a
     * missing permission, since that check runs in onCreateView.
     */
    onScannerResult onScannerResult;

    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private GestureDetector gestureDetector;

    public interface onScannerResult {
        void onScannerResult(ScanResults results);
    }

    public G2ScanFragment() {
    }

    public static G2ScanFragment newInstance() {
        G2ScanFragment fragment = new G2ScanFragment();
        return fragment;
    }

    public static G2ScanFragment newInstance(boolean autoSelect) {
        G2ScanFragment fragment = new G2ScanFragment();

        Bundle args = new Bundle();
        args.putBoolean(AutoSelect, autoSelect);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores all four options in the arguments bundle so they survive fragment re-creation; a null
     * prefix array means no filtering.
     */
    public static G2ScanFragment newInstance(boolean autoSelect, boolean autoFocus, boolean useFlash, String[] allowablePrefix) {
        G2ScanFragment fragment = new G2ScanFragment();

        Bundle args = new Bundle();
        args.putBoolean(AutoSelect, autoSelect);
        args.putBoolean(AutoFocus, autoFocus);
        args.putBoolean(UseFlash, useFlash);
        args.putStringArray(AllowablePrefix, allowablePrefix);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = getActivity();

        if (getArguments() != null) {
            if (getArguments().containsKey(AutoSelect))
                 autoSelect = getArguments().getBoolean(AutoSelect);
            if (getArguments().containsKey(UseFlash))
                useFlash = getArguments().getBoolean(UseFlash);
            if (getArguments().containsKey(AutoFocus))
                autoFocus = getArguments().getBoolean(AutoFocus);
            if (getArguments().containsKey(AllowablePrefix))
                allowablePrefix = getArguments().getStringArray(AllowablePrefix);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scan, container, false);

        preview = (CameraSourcePreview) view.findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
            }
        });

        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) view.findViewById(R.id.graphicOverlay);
        // Taps on the overlay are routed to onTap for manual selection.
        graphicOverlay.setOnTap(this);

        // Without permission no camera source is built, so onResume later finds cameraSource null
        // and starts nothing; this fragment does not request the permission itself.
        int rc = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, useFlash);
        } else {
            if (onScannerResult != null) {
                ScanResults results = new ScanResults();
                results.Success = false;
                results.StatusCode = ScanResults.ScanStatus.PermissionsError;
                results.ErrorMsg = "Missing camera permission.";
                onScannerResult.onScannerResult(results);
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (preview != null) {
            // Stopping keeps the camera source so onResume can start it again; only onDestroy
            // releases it.
            preview.stop();
        }
    }

    /**
     * Releases the resources held by the camera preview.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (preview != null) {
            preview.release();
        }
    }

    /**
     * Called once from onCreateView; autoSelect decides whether trackers report on their own or
     * only draw and wait for a tap.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        BarcodeTrackerFactory barcodeFactory;
        if (autoSelect) {
            barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, this, allowablePrefix);
        } else {
            barcodeFactory = new BarcodeTrackerFactory(graphicOverlay);
        }

        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        String flashMode = null;

        // registerReceiver with a null receiver just returns the sticky storage-low intent if one
        // is current. A non-operational detector is reported only under low storage, and the
        // camera source is still built either way.
        if (!barcodeDetector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = context.registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage && onScannerResult != null) {
                ScanResults results = new ScanResults();
                results.Success = false;
                results.StatusCode = ScanResults.ScanStatus.CannotInstall;
                results.ErrorMsg = "Scanner not installed.";
                onScannerResult.onScannerResult(results);
            }
        }

        // Back camera, with a requested preview size of 1600 by 1024 at 30 frames per second.
        CameraSource.Builder builder = new CameraSource.Builder(context.getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(30.0f);

        // A null focus or flash mode is passed when the option is off; flashMode is always null
        // here, so the choice is the torch or nothing.
        builder = builder.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
         builder = builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : flashMode);

        cameraSource = builder.build();
    }

    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext());
        // A missing or outdated Play services install shows the error dialog, but the method
        // continues and still tries to start the preview.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                // If starting fails with an IOException, the source is released and cleared, so
                // later resumes skip starting until a new view builds another source.
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onTap(float rawX, float rawY) {
        // Find tap point in preview frame coordinates.
        int[] location = new int[2];
        graphicOverlay.getLocationOnScreen(location);

        // Turns screen pixels into preview-frame coordinates. Example: rawX 540, an overlay left
        // edge at 40 and a width factor of 2.0 give x = 250.
        float x = (rawX - location[0]) / graphicOverlay.getWidthScaleFactor();
        float y = (rawY - location[1]) / graphicOverlay.getHeightScaleFactor();

        // Find the barcode under the tapped point, or else the one whose center is closest to it.
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        for (BarcodeGraphic graphic : graphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // A box containing the point wins at once; otherwise the barcode with the nearest box
            // centre is kept. With no graphics, best stays null and nothing is reported.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            float distance = (float) Math.sqrt((dx * dx) + (dy * dy));
            if (distance < bestDistance) {
                best = barcode;
                bestDistance = distance;
            }
        }

        // Tap results are sent even when autoSelect is on, so one barcode can be reported by both
        // paths.
        if (best != null && onScannerResult != null) {
            ScanResults results = new ScanResults();
            results.Success = true;
            results.StatusCode = ScanResults.ScanStatus.OK;
            results.BarcodeData = best;
            onScannerResult.onScannerResult(results);
            return;
        }

    }

    public void setOnScannerResult(onScannerResult listener) {
        onScannerResult = listener;
    }

    @Override
    public void onFound(Barcode barcode) {
        if (onScannerResult != null) {
            ScanResults results = new ScanResults();
            results.Success = true;
            results.StatusCode = ScanResults.ScanStatus.OK;
            results.BarcodeData = barcode;
            onScannerResult.onScannerResult(results);
        }
    }
}
