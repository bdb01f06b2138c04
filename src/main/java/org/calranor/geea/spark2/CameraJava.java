/*
 * Wraps the legacy android.hardware.Camera API as static calls for an app that reads camera frames
 * as raw bytes. EnableCameraStream opens the first camera facing the requested way, then on the UI
 * thread shows a layout whose SurfaceView, moved off screen, carries the preview. When that
 * surface changes, the code picks a frame-rate range and a preview size, stores the size in
 * CameraPreviewWidth and CameraPreviewHeight, and registers a buffer callback that copies each
 * frame into a fresh direct ByteBuffer, which CheckCameraBuffer and GetCameraBuffer read under
 * cameraBufferLock. The getters and setters read and change exposure, focus, white balance, flash
 * and torch only while a camera is open. onCreate must run first because it creates the lock;
 * onPause releases the camera and saves its parameters, and onResume reopens the same camera.
 */
package org.calranor.geea.spark2;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calranor.assassin.pirates.R;
import com.calranor.assassin.pirates.SparkActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraJava {

    /**
     * Callers must pass exactly one of these two strings to EnableCameraStream; any other value
     * matches no camera and opens nothing.
     */
    private static final String FRONT_CAMERA = "frontCamera";
    private static final String BACK_CAMERA = "backCamera";

    /**
     * Set in surfaceChanged to the chosen preview size; both stay 0 until the first surface
     * change.
     */
    public static int CameraPreviewWidth = 0;
    public static int CameraPreviewHeight = 0;

    //Camera
    private static volatile Camera camera = null;
    /**
     * Set by onPause only when a camera was open, and consumed once by onResume.
     */
    private static boolean cameraShouldStream = false;
    private static volatile SurfaceView preview = null;
    private static volatile SurfaceHolder previewHolder = null;
    /**
     * Kept through onPause so onResume can reopen the same facing; only DisableCameraStream clears
     * it.
     */
    private static String cameraToOpen = null;
    /**
     * Captured in onPause and reapplied when EnableCameraStream next opens a camera;
     * DisableCameraStream clears it, so an explicit restart starts from camera defaults.
     */
    private static Camera.Parameters cameraParam = null;
    /**
     * Holds a copy of the latest frame and is replaced on every frame; it is null until the first
     * frame arrives and again after onPause.
     */
    private static volatile ByteBuffer cameraBuffer = null;
    /**
     * Synchronizing on a null reference throws NullPointerException, so onCreate must create this
     * before any buffer accessor or frame callback runs.
     */
    private static Object cameraBufferLock = null;

    //--------------------------------------------------------------------------------


    public static boolean CheckCameraBuffer()
    {
        // Becomes true once at least one frame has been copied since the stream started or was
        // last paused.
        synchronized (cameraBufferLock)
        {
            return (cameraBuffer == null ? false : true);
        }
    }

    /**
     * Full shutdown: unlike onPause, it forgets the chosen camera and the saved parameters and
     * leaves cameraShouldStream unset, so onResume will not reopen anything.
     */
    public static void DisableCameraStream() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // These resets sit outside the try, so the references are dropped even when
            // setPreviewDisplay throws IOException.
            camera = null;
            preview = null;
            previewHolder = null;
            cameraToOpen = null;
            cameraParam = null;
        }
    }

    public static void EnableCameraStream(String cam) {
        // Stored before opening so that onResume can retry with the same facing.
        cameraToOpen = cam;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                // In the Camera API, facing 0 is CAMERA_FACING_BACK and facing 1 is
                // CAMERA_FACING_FRONT.
                if ((info.facing == 0 && cam.equals(BACK_CAMERA)) || (info.facing == 1 && cam.equals(FRONT_CAMERA))) {
                    camera = Camera.open(i);
                    // cameraParam is non-null only after onPause, so a resumed stream gets its
                    // earlier settings back; if applying them fails, the camera keeps its
                    // defaults.
                    if (cameraParam != null) {
                        try {
                            camera.setParameters(cameraParam);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The first camera facing that way is kept.
                    break;
                }
            }
        }
        catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera is busy or unavailable; the
            // method then returns without touching the UI.
            Log.e("Spark2", "Camera open failed !");
            return;
        }

        // camera is still null when no camera faces the requested way, and then no layout is
        // shown.
        if (camera != null)
        {
            // View changes must run on the UI thread, so the layout and surface setup are posted
            // there.
            SparkActivity.thiz.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SparkActivity.thiz.setContentView(R.layout.camera_layout);
                    preview = (SurfaceView) SparkActivity.thiz.findViewById(R.id.previewSurface);
                    // Placing the view at 3000,3000 keeps its surface alive for the camera preview
                    // while keeping it out of sight.
                    preview.setX(3000);
                    preview.setY(3000);
                    previewHolder = preview.getHolder();

                    // Camera preview needs push buffers on older platform levels; newer levels
                    // ignore this setting.
                    previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    previewHolder.addCallback(new SurfaceHolder.Callback() {
                        // These fields live in this callback instance; keeping the last size means
                        // a new callback buffer is added only when the frame size changes.
                        int dataBufferSize = 0;
                        int lastDataBufferSize = 0;

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            // Errors here are ignored; surfaceChanged follows and sets up and
                            // restarts the preview.
                            try {
                                camera.setPreviewDisplay(previewHolder);
                                camera.startPreview();
                            } catch (Throwable t) {
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                            if (holder.getSurface() != null) {
                                try {
                                    // The preview is stopped so the size and frame-rate parameters
                                    // below can be changed.
                                    camera.stopPreview();
                                } catch (Exception e) {
                                }

                                Camera.Parameters parameters = camera.getParameters();

                                // Set Camera FPS
                                List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
                                // Uses the second range, if there is one, else the first, so the
                                // pair is always a supported range. For ranges [15000,15000] and
                                // [15000,30000] this gives 15000..30000; a single range
                                // [7000,30000] gives 7000..30000.
                                int[] fps = ranges.get(ranges.size() > 1 ? 1 : 0);
                                parameters.setPreviewFpsRange(fps[0], fps[1]);

                                // Set Preview Size: first size fitting the surface, replaced by any larger size that does not fit
                                Camera.Size maxPreviewSize = null;
                                // Example with a 1280x720 surface: sizes 1920x1080, 1280x720,
                                // 640x480 give 1280x720, because 1920x1080 is skipped while
                                // nothing is chosen yet; sizes 640x480, 1920x1080 give 1920x1080,
                                // because 2073600 pixels exceed 307200.
                                for (Camera.Size previewSize : parameters.getSupportedPreviewSizes()) {
                                    if (previewSize.width <= width && previewSize.height <= height) {
                                        if (maxPreviewSize == null) {
                                            maxPreviewSize = previewSize;
                                        }
                                    }
                                    else if (maxPreviewSize != null) {
                                        int maxPixels = maxPreviewSize.width * maxPreviewSize.height;
                                        int currentPixels = previewSize.width * previewSize.height;
                                        if (currentPixels > maxPixels) {
                                            maxPreviewSize = previewSize;
                                        }
                                    }
                                }
                                parameters.setPreviewSize(maxPreviewSize.width, maxPreviewSize.height);
                                // Published for GetCameraPreviewSize and for callers that need the
                                // layout of the frame bytes.
                                CameraPreviewWidth = maxPreviewSize.width;
                                CameraPreviewHeight = maxPreviewSize.height;

                                try {
                                    camera.setParameters(parameters);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Set Callback Buffer
                                Camera.Size cameraSize = parameters.getPreviewSize();
                                // Example: the default NV21 preview format has 12 bits per pixel,
                                // so 1280x720 needs 1280*720*1.5 = 1382400 bytes.
                                dataBufferSize = (int) (cameraSize.height * cameraSize.width * (ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8.0));
                                // A repeated surfaceChanged with the same size keeps the buffer
                                // already queued instead of adding another.
                                if (lastDataBufferSize != dataBufferSize) {
                                    camera.addCallbackBuffer(new byte[dataBufferSize]);
                                    lastDataBufferSize = dataBufferSize;
                                }

                                // With setPreviewCallbackWithBuffer, frames are delivered only
                                // into queued buffers, so each buffer has to be handed back after
                                // use.
                                camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                                    @Override
                                    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
                                        try {
                                            // Handing the array back here keeps the single queued
                                            // buffer in circulation; without it, no further frame
                                            // would arrive.
                                            camera.addCallbackBuffer(data);
                                            synchronized (cameraBufferLock) {
                                                // The preview view is made visible once frames
                                                // actually arrive.
                                                preview.setVisibility(View.VISIBLE);
                                                // A new direct buffer is made for every frame, so a
                                                // ByteBuffer already handed out by GetCameraBuffer
                                                // is not overwritten by later frames.
                                                cameraBuffer = ByteBuffer.allocateDirect(data.length);

                                                for (int a = 0; a < data.length; ++a) {
                                                    cameraBuffer.put(data[a]);
                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            Log.e("Spark2", "addCallbackBuffer error");
                                        }
                                    }
                                });

                                if (camera != null) {
                                    try {
                                        camera.startPreview();
                                    } catch (Throwable t) {
                                        // If restarting fails, the camera is released and nulled,
                                        // so the getters then return their no-camera values.
                                        camera.release();
                                        camera = null;
                                    }
                                }
                            }
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            //do nothing
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns whether auto exposure is on, that is the exposure lock is released. Returns true when
     * locking is unsupported and false when no camera is open.
     */
    public static boolean GetAutoExposure() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isAutoExposureLockSupported()) {
                return !parameters.getAutoExposureLock();
            }
            return true;
        }
        return false;
    }

    public static boolean GetAutoFocus() {
        // True only in continuous-picture mode; other focus modes, including other automatic ones,
        // report false.
        return (camera != null && camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE));
    }

    public static boolean GetAutoWhiteBalance() {
        return (camera != null && camera.getParameters().getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_AUTO));
    }

    /**
     * Scans every camera and returns at the first back-facing one; this needs no open camera.
     */
    public static boolean GetAvailableCameraBack() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean GetAvailableCameraFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null before the first frame or after onPause; the returned object stays unchanged
     * because each new frame gets a new buffer.
     */
    public static ByteBuffer GetCameraBuffer() {
        synchronized (cameraBufferLock)
        {
            return cameraBuffer;
        }
    }

    public static int[] GetCameraPreviewSize()
    {
        // A new array is made on each call, with width at index 0 and height at index 1; both are
        // 0 before the first surface change.
        int[] previewSize = new int[2];
        previewSize[0] = CameraPreviewWidth;
        previewSize[1] = CameraPreviewHeight;

        return previewSize;
    }

    public static boolean GetFlash()
    {
        // Any flash mode other than off counts, torch included.
        return (camera != null && !Camera.Parameters.FLASH_MODE_OFF.equals(camera.getParameters().getFlashMode()));
    }

    public static boolean IsTorchAvailable()
    {
        // Checks the device feature rather than the open camera, so this works with no camera
        // open.
        return SparkActivity.thiz.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean IsTorchEnabled()
    {
        return (camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
    }

    public static void SetAutoExposure(boolean autoExposure) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (autoExposure && parameters.isAutoExposureLockSupported()) {
                parameters.setAutoExposureLock(false);
            }
            else {
                parameters.setAutoExposureLock(true);
            }
            camera.setParameters(parameters);
        }
    }

    public static void SetAutoFocus(boolean autoFocus) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Turning auto focus off selects infinity focus.
            parameters.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_INFINITY);
            camera.setParameters(parameters);
        }
    }

    public static void SetAutoWhiteBalance(boolean autoWhiteBalance) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Turning auto off leaves the white-balance mode as it is and only locks the current
            // result where the lock is supported.
            if (autoWhiteBalance) {
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            } else {
                if (parameters.isAutoWhiteBalanceLockSupported()) {
                    parameters.setAutoWhiteBalanceLock(true);
                }
            }
            camera.setParameters(parameters);
        }
    }

    public static void SetFlash(boolean flash)
    {
        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            if (flash) {
                // FLASH_MODE_ON fires the flash at capture; a continuous light comes from
                // SwitchTorchOn instead.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
            else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        }
    }

    /**
     * Torch and flash share the single flash mode, so this also cancels SetFlash(true).
     */
    public static void SwitchTorchOff()
    {
        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public static void SwitchTorchOn()
    {
        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            // Replaces any flash mode set by SetFlash, so GetFlash also reports true while the
            // torch is on.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }

    public static void onCreate() {
        // Must run before CheckCameraBuffer, GetCameraBuffer or the frame callback, since all of
        // them synchronize on this lock.
        cameraBufferLock = new Object();
    }

    public static void onPause() {
        if (camera != null) {
            try {
                // Parameters are saved before release so EnableCameraStream can reapply them on
                // resume; cameraToOpen is left set for the same reason.
                cameraParam = camera.getParameters();
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            camera = null;
            preview = null;
            previewHolder = null;
            cameraBuffer = null;

            // Set only when a camera was open, so a pause with no stream running leads to no
            // reopen.
            cameraShouldStream = true;
        }
    }

    public static void onResume() {
        if (cameraShouldStream) {
            // Reopens with the saved facing string; the flag is cleared afterwards so a second
            // resume without a pause opens nothing.
            EnableCameraStream(cameraToOpen);
            cameraShouldStream = false;
        }
    }
}
