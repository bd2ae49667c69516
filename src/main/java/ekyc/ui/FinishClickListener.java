package ekyc.ui;

import android.view.View;

/**
 * Closes the whole host activity, not only the fragment.
 */
public class FinishClickListener implements View.OnClickListener {
    public final RearCaptureFragment owner;

    public FinishClickListener(RearCaptureFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getHostActivity().finish();
    }
}
