/*
 * Fills the fragment's two version labels: one with the server version passed in, and one with an
 * SDK version that is a fixed literal rather than read at run time. It sets views, so it must run
 * on the UI thread.
 */
package ekyc.ui;

import app.dimen.ErrorStringIds;

public class VersionInfoRunnable implements Runnable {
    public final DocumentFragment fragment;
    public final String serverVersion;

    public VersionInfoRunnable(DocumentFragment fragment, String serverVersion) {
        this.fragment = fragment;
        this.serverVersion = serverVersion;
    }

    @Override
    public void run() {
        fragment.serverVersionText.setText(String.format(fragment.getString(ErrorStringIds.ekyc_version_server), serverVersion));
        // The literal is inserted through the ekyc_version_sdk format string, so that string must
        // contain exactly one string placeholder.
        fragment.sdkVersionText.setText(String.format(fragment.getString(ErrorStringIds.ekyc_version_sdk), "3.0.6.1"));
    }
}
