/*
 * Click handler that passes the military-card document type value to the host fragment's listener,
 * and does nothing when that listener is null.
 */
package ekyc.ui;

import android.view.View;

import app.ocr.enums.DocumentType;

public class MilitaryClickListener implements View.OnClickListener {
    public final SelectDocumentFragment host;

    public MilitaryClickListener(SelectDocumentFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.listener != null) {
            host.listener.onDocumentSelected(DocumentType.MILITARY_CARD.getValue());
        }
    }
}
