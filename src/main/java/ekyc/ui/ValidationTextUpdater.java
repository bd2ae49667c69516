/*
 * Writes the card expiry result, showing red rs_het_han when expired and otherwise green
 * rs_con_han. An unexpired run also increments the shared EkycConfig.validationCount, so every
 * such run adds one. It writes views, so it must run on the UI thread.
 */
package ekyc.ui;

import ekyc.common.EkycConfig;
import ekyccore.R;

public class ValidationTextUpdater implements Runnable {
    public final EkycValidationFragment fragment;
    public final boolean expired;

    public ValidationTextUpdater(EkycValidationFragment fragment, boolean expired) {
        this.fragment = fragment;
        this.expired = expired;
    }

    @Override
    public void run() {
        if (expired) {
            fragment.expireCardText.setText(R.string.rs_het_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            EkycConfig.validationCount++;
            fragment.expireCardText.setText(R.string.rs_con_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
        }
    }
}
