/*
 * Shows on ocrQrResultText whether the match succeeded. It uses green with the match string when
 * isMatch is true, and red with the mismatch string otherwise. It sets views, so it must run on
 * the UI thread.
 */
package ekyc.ui;

import app.dimen.ColorResource;
import app.dimen.ErrorStringIds;

public class OcrQrResultRunnable implements Runnable {
    public final DocumentFragment fragment;
    public final boolean isMatch;

    public OcrQrResultRunnable(DocumentFragment fragment, boolean isMatch) {
        this.fragment = fragment;
        this.isMatch = isMatch;
    }

    @Override
    public void run() {
        if (isMatch) {
            fragment.ocrQrResultText.setTextColor(fragment.getResources().getColor(ColorResource.md_green_600));
            fragment.ocrQrResultText.setText(ErrorStringIds.result_ocr_qrcode);
        } else {
            fragment.ocrQrResultText.setTextColor(fragment.getResources().getColor(ColorResource.md_red_600));
            fragment.ocrQrResultText.setText(ErrorStringIds.ocr_not_match_qr_code);
        }
    }
}
