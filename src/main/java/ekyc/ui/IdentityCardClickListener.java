/*
 * On click, reports an identity-card choice by passing the DocumentType.IDENTITY_CARD value to the
 * owner's SelectListener.
 */
package ekyc.ui;

import android.view.View;

import app.ocr.enums.DocumentType;

public class IdentityCardClickListener implements View.OnClickListener {
    public final SelectDocumentFragment owner;

    public IdentityCardClickListener(SelectDocumentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time; if none is set, the click does nothing.
        SelectDocumentFragment.SelectListener listener = owner.listener;
        if (listener != null) {
            listener.onDocumentSelected(DocumentType.IDENTITY_CARD.getValue());
        }
    }
}
