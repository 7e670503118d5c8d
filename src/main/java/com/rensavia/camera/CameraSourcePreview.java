/*
 * Hosts the camera preview in a SurfaceView it creates itself and lays every child, including any
 * overlay, over the same full area. The camera starts only when two things have both happened:
 * start() has handed over a source and overlay, and the surface's holder has reported that the
 * surface exists. Whichever of the two comes second calls startIfReady. That call starts the
 * source on the holder, gives the overlay the preview size oriented to the screen, and clears the
 * start request.
 */
package com.rensavia.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Shows the camera preview on a surface of its own, with its other children (the graphic overlay)
 * laid over it. The camera starts once both start() was called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    /**
     * Created in the constructor; its holder is the surface the camera source is started on.
     */
    private SurfaceView surfaceView;
    /**
     * Set by start() and cleared once the camera has started, so one start() call starts the
     * camera at most once.
     */
    private boolean startRequested = false;
    /**
     * Tracks the surface's lifetime through SurfaceCallback; startIfReady needs it true.
     */
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // Added in the constructor, so the surface is a child before any other; onLayout sizes it
        // like the rest.
        addView(surfaceView);
    }

    /**
     * If the surface does not exist yet, this only records the request, and the camera starts
     * later from surfaceCreated. If it does exist, the source starts at once and its IOException
     * reaches the caller.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Nulling the field makes later stop() and release() calls do nothing; starting again needs a
     * new source passed to start().
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // Example: a 1280x720 preview gives min 720 and max 1280, so in portrait the
                // overlay gets 720 wide by 1280 high, and in landscape 1280 by 720.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                // in portrait the frames are turned, so the overlay's width is the short side
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            // Without this reset, a surface that is destroyed and then recreated would restart the
            // camera with no new start() call.
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                // Callback methods cannot throw IOException, so a failed start is only logged and
                // the camera stays stopped.
                startIfReady();
            } catch (IOException e) {
                Log.d("CameraSourcePreview", "Could not start camera source: " + e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Clearing the flag makes startIfReady wait for the next surfaceCreated.
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the whole area in its own coordinates, so the overlay and the
            // preview always have the same size.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
