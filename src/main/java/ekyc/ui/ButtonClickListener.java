/*
 * Turns a click into the scan fragment's confirm callback, and does nothing while the fragment has
 * no host BaseActivity or listener.
 */
package ekyc.ui;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final ScanFragment fragment;

    public ButtonClickListener(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getHostActivity() == null || fragment.scanListener == null) {
            return;
        }
        fragment.scanListener.onConfirm();
    }
}
