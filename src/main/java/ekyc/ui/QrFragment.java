/*
 * Works in one of two modes, fixed in onCreateView by whether qrListener is set. In scan mode it
 * registers the surface callback and opens the camera in onResume; in display mode it hides the
 * preview and shows EkycConfig.qrCodeResult. The camera and the surface can become ready in either
 * order, so whichever arrives second starts the preview, using the surfaceReady flag and the
 * camera field. Each preview frame is decoded with ZXing. The first successful decode stores the
 * text, releases the camera and asks the listener, on the UI thread, to bring up the card camera.
 */
package ekyc.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import ekyc.common.EkycConfig;
import ekyccore.R;

/**
 * With a listener, scans the QR code of the card with its own back camera preview and stores the
 * text in EkycConfig.qrCodeResult. Without one (the result tab), shows the stored text.
 */
public class QrFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface QrListener {
        void onCameraRequested();
    }

    /**
     * Must be set before onCreateView, since the mode is chosen there; onResume and onPreviewFrame
     * check it again.
     */
    public QrListener qrListener;
    public SurfaceView previewView;
    public TextView qrText;
    public Camera camera;
    /**
     * Set and cleared by the surface callbacks; together with a non-null camera it decides which
     * callback starts the preview.
     */
    public boolean surfaceReady;
    /**
     * One reader is reused for every frame and reset after each decode attempt.
     */
    public QRCodeReader reader = new QRCodeReader();

    public static QrFragment newInstance() {
        Bundle args = new Bundle();
        QrFragment fragment = new QrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr, container, false);
        previewView = view.findViewById(R.id.svQrPreview);
        qrText = view.findViewById(R.id.tvQrText);
        if (qrListener != null) {
            previewView.getHolder().addCallback(this);
            qrText.setText(R.string.ui_qr_hint);
        } else {
            previewView.setVisibility(View.GONE);
            qrText.setText(getString(R.string.ui_qr_result, EkycConfig.qrCodeResult));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (qrListener == null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Permission not granted yet: the next onResume tries again.
            e.printStackTrace();
            return;
        }
        // The frame callback is set before the preview starts, so frames are delivered from the
        // first one.
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview once it does.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the open in onResume, so each resume works with a freshly opened camera.
        releaseCamera();
        super.onPause();
    }

    public final void startPreview() {
        try {
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when camera is null, so both onPause and a successful decode can call it. The
     * frame callback is cleared before stopping so no more frames are handled.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on each frame. The luminance source uses the leading Y plane of
        // the default NV21 frame, covering the full frame with no crop and no mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // No QR code in this frame (NotFoundException, ChecksumException, FormatException).
            return;
        } finally {
            reader.reset();
        }
        // This static field is what display mode shows and what DocumentFragment's QR match reads.
        EkycConfig.qrCodeResult = result.getText();
        // Free the lens before the listener brings up the card camera.
        releaseCamera();
        // The check repeats here because the fragment may have been detached by the time the frame
        // arrives.
        if (getActivity() != null && qrListener != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qrListener.onCameraRequested();
                }
            });
        }
    }
}
