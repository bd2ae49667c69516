/*
 * Ties one lens direction to an activity. setActive(true) opens that lens on the activity's
 * current camera fragment, and setActive(false) does nothing.
 */
package ekyc.activity;

/**
 * Switches the activity's camera to one lens.
 */
public class CameraController {
    public final BaseActivity activity;
    public final boolean front;

    public CameraController(BaseActivity activity, boolean front) {
        this.activity = activity;
        this.front = front;
    }

    public void setActive(boolean active) {
        if (active) {
            activity.getCameraFragment().openCamera(front);
        }
    }
}
