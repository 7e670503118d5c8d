/*
 * Opens the first camera with the requested facing. It picks the supported preview size and
 * frame-rate range nearest the request, and applies rotation, focus and flash. Preview frames are
 * fed through two callback buffers to a FrameProcessor thread, which wraps each frame and passes
 * it to the detector. start, stop and release all hold cameraLock, so they never interleave. stop
 * ends the processing thread before releasing the camera. Builder sets fields directly on a single
 * CameraSource and hands that same instance out from build.
 */
package com.rensavia.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Runs the camera preview and hands its frames to a detector on a thread of its own. Focus and
 * flash modes are Camera.Parameters values, applied when the camera supports them.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private Context context;
    private Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    /**
     * These are targets only; createCamera picks the nearest size and fps range the camera
     * supports.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode = null;
    private String flashMode = null;

    /**
     * Guards camera, processor and processingThread across start, stop and release.
     */
    private final Object cameraLock = new Object();
    private Camera camera;
    /**
     * Set by createCamera, so it stays null until the first start. The processing thread reads it
     * for each frame's dimensions.
     */
    private Size previewSize;
    /**
     * Quarter turns from 0 to 3, set by setRotation and attached to every frame.
     */
    private int rotation;
    private Thread processingThread;
    private FrameProcessor processor;

    public static class Builder {
        private final CameraSource cameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            cameraSource.context = context;
            cameraSource.detector = detector;
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        /**
         * Returns the same instance each time, so setter calls made after build still change the
         * built source.
         */
        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera and starts the preview on the holder's surface. Does nothing when already
     * started.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            // Must exist before createCamera, because the preview callback registered there calls
            // processor.setNextFrame.
            processor = new FrameProcessor();
            camera = createCamera();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Frames that arrive before the thread starts simply wait in the processor's pending
            // slot.
            processingThread = new Thread(processor);
            processingThread.start();
        }
        return this;
    }

    /**
     * Stops the preview and frees the camera; start may be called again.
     */
    public void stop() {
        synchronized (cameraLock) {
            if (processor != null) {
                // Wakes a waiting processing thread so it can exit. If the detector is busy, join
                // waits for that frame to finish.
                processor.setActive(false);
            }
            if (processingThread != null) {
                try {
                    // An interrupt is ignored and shutdown continues without waiting further.
                    processingThread.join();
                } catch (InterruptedException e) {
                }
                processingThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                // Clears the callback so no more frames are delivered once the camera is released.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                }
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector; the source cannot be started again.
     */
    public void release() {
        synchronized (cameraLock) {
            // Java monitors are reentrant, so calling stop while holding cameraLock does not
            // deadlock.
            stop();
            // The processing thread has ended by now, so no receiveFrame call can overlap the
            // detector's release.
            detector.release();
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    private Camera createCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        // the supported preview size nearest to the requested one
        Camera.Size size = null;
        // Distance is the sum of width and height differences, and ties keep the earlier size. For
        // 1024x768, 960x720 (64+48=112) beats 1280x720 (256+48=304).
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            if (size == null || Math.abs(s.width - requestedPreviewWidth) + Math.abs(s.height - requestedPreviewHeight)
                    < Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight)) {
                size = s;
            }
        }
        previewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);

        // the supported fps range nearest to the requested rate (ranges are in fps * 1000)
        int fps = (int) (requestedFps * 1000.0f);
        int[] range = null;
        for (int[] r : parameters.getSupportedPreviewFpsRange()) {
            // For 30 fps, the target is 30000. A range of 15000 to 30000 scores 15000 and 30000 to
            // 30000 scores 0, so the fixed range wins.
            int diff = Math.abs(fps - r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) + Math.abs(fps - r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (range == null || diff < Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])) {
                range = r;
            }
        }
        if (range != null) {
            parameters.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);

        setRotation(camera, parameters, info);

        if (focusMode != null && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        // getSupportedFlashModes can return null on a camera with no flash, hence the separate
        // null check.
        if (flashMode != null && parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // The camera is released before rethrowing, so a failed configuration does not leave
            // it open.
            camera.release();
            throw e;
        }

        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Reads the processor field at frame time, which is the processor created by the
                // start that opened this camera.
                processor.setNextFrame(data, camera);
            }
        });
        // two buffers: the camera fills one while the detector reads the other
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
        return camera;
    }

    /**
     * Turns the preview to match the screen and records the frames' rotation for the detector.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Turns the display's rotation constant into degrees; any other value keeps 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int angle;
        int displayAngle;
        // For example, a back camera mounted at 90 on an unrotated display gives angle 90, so
        // rotation is 1. A front camera at 270 gives angle 270 and a display angle of 90.
        if (info.facing == CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // the front camera's preview is mirrored
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        rotation = angle / 90; // Frame.ROTATION_0 .. ROTATION_270
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /**
     * Passes the newest preview frame to the detector. A frame that arrives while the detector is
     * busy replaces the waiting one, whose buffer goes back to the camera.
     */
    private class FrameProcessor implements Runnable {
        /**
         * lock guards active, pendingFrame and pendingCamera; it is shared between the camera
         * callback and the processing thread.
         */
        private final Object lock = new Object();
        /**
         * Frame timestamps count from this processor's creation, so they restart at each start.
         */
        private final long startTime = SystemClock.elapsedRealtime();
        private boolean active = true;
        private byte[] pendingFrame;
        private Camera pendingCamera;
        /**
         * Only the processing thread touches this, so it needs no lock.
         */
        private int frameId = 0;

        void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                lock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                // The replaced frame's buffer goes back to the camera at once. With two buffers,
                // one can be pending while the detector holds the other.
                if (pendingFrame != null) {
                    pendingCamera.addCallbackBuffer(pendingFrame);
                }
                pendingFrame = data;
                pendingCamera = camera;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                Camera frameCamera;
                synchronized (lock) {
                    // The loop rechecks after each wake-up, because notifyAll fires both for new
                    // frames and for deactivation.
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    data = pendingFrame;
                    frameCamera = pendingCamera;
                    // Clearing the slot before leaving the lock means the next callback will not
                    // hand this buffer back to the camera while the detector reads it.
                    pendingFrame = null;
                }
                // Built and detected outside the lock, so the camera callback can queue a newer
                // frame while the detector runs.
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                        .setId(frameId++)
                        .setTimestampMillis(SystemClock.elapsedRealtime() - startTime)
                        .setRotation(rotation)
                        .build();
                try {
                    detector.receiveFrame(frame);
                } catch (Exception e) {
                    Log.d("CameraSource", "Detector failed: " + e.getMessage());
                } finally {
                    // The buffer always goes back to the camera that filled it, even when
                    // detection throws.
                    frameCamera.addCallbackBuffer(data);
                }
            }
        }
    }
}
