/*
 * Turns a finger-down on the preview area into a focus call on the host activity's camera
 * fragment, and does nothing while the fragment has no host.
 */
package ekyc.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the preview area starts auto focus.
 */
public class CameraFocusTouchListener implements View.OnTouchListener {
    public final BaseFragment fragment;

    public CameraFocusTouchListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && fragment.getHostActivity() != null) {
            fragment.getHostActivity().getCameraFragment().focus();
        }
        // Returning true consumes the whole gesture.
        return true;
    }
}
