/*
 * Shows a live preview on a SurfaceView and takes still pictures with android.hardware.Camera.
 * startCamera picks the lens named by the front flag, computes the rotation that turns the sensor
 * image upright, and starts the preview. The surfaceReady flag bridges the two possible orders: if
 * the camera opens first, surfaceCreated attaches the display later, and if the surface exists
 * first, startPreview attaches it. takePicture leads to onJpeg, which restarts the preview,
 * rotates and crops the image, and hands both bitmaps to the listener on the main thread.
 */
package ekyc.sdk.ocr.core.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import ekyc.ui.BaseFragment;

/**
 * Live preview and still pictures with android.hardware.Camera. The lens is opened in onResume
 * and released in onPause.
 */
public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback {

    public interface PictureListener {
        void onPicture(Bitmap fullBitmap, Bitmap cropBitmap);
    }

    /**
     * The camera is null when it is closed or failed to open, and focus and takePicture return
     * early in that case.
     */
    public Camera camera;
    public SurfaceView surfaceView;
    /**
     * This flag is set by the surface callbacks. Without it, setPreviewDisplay would be called on
     * a surface that does not exist yet.
     */
    public boolean surfaceReady;
    /**
     * This is the wanted lens, and false means the back lens until openCamera(true) is called.
     */
    public boolean front;
    // Degrees the sensor image is turned to stand upright on screen.
    public int rotation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onPause() {
        // The camera is released before super.onPause, so another app or fragment can open it
        // while this one is paused.
        releaseCamera();
        super.onPause();
    }

    // Remembers the lens and, while resumed, switches to it at once.
    public void openCamera(boolean front) {
        this.front = front;
        // When the fragment is not resumed, only the flag changes, and onResume opens that lens
        // later.
        if (isResumed()) {
            startCamera();
        }
    }

    public boolean isFront() {
        return front;
    }

    // Opens the first camera facing the wanted way, or camera 0 when none does.
    public void startCamera() {
        // Any open camera is released first, because Camera.open fails while this fragment still
        // holds a camera.
        releaseCamera();
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        int orientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop takes the first camera facing the wanted way. If none does, id 0 is opened with
        // orientation 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                orientation = info.orientation;
                break;
            }
        }
        // getRotation returns 0 to 3, so multiplying by 90 gives 0, 90, 180 or 270 degrees.
        int degrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        // For example, a back lens with orientation 90 on a display at rotation 0 gives 90, and a
        // front lens with orientation 270 on a display at rotation 1 gives (270 + 90) % 360 = 0.
        rotation = front ? (orientation + degrees) % 360 : (orientation - degrees + 360) % 360;
        try {
            camera = Camera.open(id);
            // The front preview is mirrored, so it turns the other way.
            camera.setDisplayOrientation(front ? (360 - rotation) % 360 : rotation);
            startPreview();
        } catch (RuntimeException e) {
            camera = null;
            e.printStackTrace();
        }
    }

    public void startPreview() {
        try {
            // When the surface does not exist yet, the preview starts without a display, and
            // surfaceCreated attaches one later.
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
            // A null camera here raises NullPointerException, which the catch below absorbs.
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void focus() {
        if (camera == null) {
            return;
        }
        try {
            // With a null callback, the caller is not told when focusing ends.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers the upright picture and its card-frame crop on the UI thread, then restarts the
     * preview. Nothing is delivered without an open camera or when the JPEG cannot be decoded.
     */
    public void takePicture(final PictureListener listener) {
        if (camera == null) {
            return;
        }
        try {
            // Only the JPEG callback is passed, so the shutter and raw stages report nothing.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    onJpeg(data, listener);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void onJpeg(byte[] data, final PictureListener listener) {
        // The camera stops its preview after taking a picture, so it is restarted here before the
        // slower decode and rotation.
        if (camera != null) {
            startPreview();
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return;
        }
        // The same rotation as the preview is applied, so the delivered bitmap is upright. When
        // the rotation is 0, the decoded bitmap is used as it is.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        final Bitmap fullBitmap = bitmap;
        final Bitmap cropBitmap = cropCard(bitmap);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                listener.onPicture(fullBitmap, cropBitmap);
            }
        };
        // The listener always runs on the main thread: immediately when already there, otherwise
        // through a posted runnable.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    // Centred card frame: 90% of the width, ID-card aspect ratio 85.6:54, within the bitmap.
    public static Bitmap cropCard(Bitmap full) {
        // For example, a 1080x1920 image gives a width of 972 and a height of round(972 * 54 /
        // 85.6) = 613, cut from (54, 653). A 1920x1080 image gives a width of 1728 and a height
        // capped at 1080, cut from (96, 0).
        int width = Math.round(full.getWidth() * 0.9f);
        int height = Math.min(full.getHeight(), Math.round(width * 54f / 85.6f));
        return Bitmap.createBitmap(full, (full.getWidth() - width) / 2, (full.getHeight() - height) / 2, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // When the camera opened before the surface existed, the display is attached now.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After the surface is destroyed, later startPreview calls leave the display unset until
        // surfaceCreated runs again.
        surfaceReady = false;
    }
}
