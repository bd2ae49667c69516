package ekyc.ui;

import android.graphics.Bitmap;
import android.view.View;

import ekyc.sdk.ocr.core.fragment.CameraFragment;

/**
 * Takes a picture with the host's camera and hands the full image and its card crop to the
 * screen.
 */
public class CaptureClickListener implements View.OnClickListener {
    public final BaseFragment fragment;

    public CaptureClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isDoubleClick() || fragment.getHostActivity() == null) {
            return;
        }
        fragment.getHostActivity().getCameraFragment().takePicture(new CameraFragment.PictureListener() {
            @Override
            public void onPicture(Bitmap fullBitmap, Bitmap cropBitmap) {
                fragment.setCapturedImages(fullBitmap, cropBitmap);
            }
        });
    }
}
