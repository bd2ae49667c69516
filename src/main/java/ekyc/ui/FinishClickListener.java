/*
 * Click listener that finishes the owner fragment's host activity, closing the capture screen.
 */
package ekyc.ui;

import android.view.View;

public class FinishClickListener implements View.OnClickListener {
    public final BaseFragment owner;

    public FinishClickListener(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getHostActivity().finish();
    }
}
