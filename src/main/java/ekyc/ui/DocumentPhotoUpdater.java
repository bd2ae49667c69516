/*
 * Sets the document fragment's status, result and note labels to the document_photo string in red.
 * Because it writes views, it must run on the UI thread.
 */
package ekyc.ui;

import ekyccore.R;

public class DocumentPhotoUpdater implements Runnable {
    public final DocumentFragment fragment;

    public DocumentPhotoUpdater(DocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // getResources().getString and getString resolve the same resource here, so all three
        // labels end up identical.
        fragment.documentPhotoStatusText.setText(fragment.getResources().getString(R.string.document_photo));
        fragment.documentPhotoStatusText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        fragment.documentPhotoResultText.setText(fragment.getString(R.string.document_photo));
        fragment.documentPhotoResultText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        fragment.documentPhotoNoteText.setText(fragment.getString(R.string.document_photo));
        fragment.documentPhotoNoteText.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
    }
}
