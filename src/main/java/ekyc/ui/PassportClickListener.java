/*
 * Click handler that passes the passport document type value to the host fragment's listener, and
 * does nothing when that listener is null.
 */
package ekyc.ui;

import android.view.View;

import app.ocr.enums.DocumentType;

public class PassportClickListener implements View.OnClickListener {
    public final SelectDocumentFragment host;

    public PassportClickListener(SelectDocumentFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.listener != null) {
            host.listener.onDocumentSelected(DocumentType.PASSPORT.getValue());
        }
    }
}
