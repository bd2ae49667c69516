/*
 * Handles the continue click on a ScanFragment by activating either the front or the back
 * controller of its host BaseActivity, chosen by EkycUtils.isFrontFirst().
 */
package ekyc.ui;

import android.view.View;

import ekyc.activity.BaseActivity;
import ekyc.common.EkycUtils;

public class ContinueClickListener implements View.OnClickListener {
    public final ScanFragment fragment;

    public ContinueClickListener(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Ignored when the fragment reports a double click or has no host activity, so a
        // controller is not activated by a repeated tap.
        if (!this.fragment.isDoubleClick() && this.fragment.getHostActivity() != null) {
            boolean isFrontFirst = EkycUtils.isFrontFirst();
            BaseActivity activity = this.fragment.getHostActivity();
            if (isFrontFirst) {
                activity.frontController.setActive(true);
                return;
            }
            activity.backController.setActive(true);
        }
    }
}
