/*
 * Closes the screen: a click finishes the activity hosting the given SelectDocumentFragment, and
 * does nothing when the fragment is detached.
 */
package ekyc.ui;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final SelectDocumentFragment fragment;

    public BackClickListener(SelectDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().finish();
        }
    }
}
