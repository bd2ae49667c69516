package ekyc.ui;

import ekyc.common.EkycConfig;
import ekyccore.R;

/**
 * Runs on the UI thread to set the card expiry label. Only the false branch adds one to the shared
 * passed-check count.
 */
public class ValidationTextUpdater implements Runnable {
    public final EkycValidationFragment fragment;
    public final boolean success;

    public ValidationTextUpdater(EkycValidationFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            fragment.expireCardText.setText(R.string.rs_het_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            EkycConfig.validationCount++;
            fragment.expireCardText.setText(R.string.rs_con_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
        }
    }
}
