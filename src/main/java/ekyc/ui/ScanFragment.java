/*
 * Inflates the portrait scan layout and gives both buttons listener objects that receive this
 * fragment. scanListener is a public slot for the host's confirm callback and is never read in
 * this class.
 */
package ekyc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ekyccore.R;

/**
 * Portrait screen over the camera: Continue opens the portrait lens, Confirm takes the portrait.
 */
public class ScanFragment extends BaseFragment {
    public PortraitHost.ScanListener scanListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        view.findViewById(R.id.btnScanContinue).setOnClickListener(new ContinueClickListener(this));
        view.findViewById(R.id.btnScanConfirm).setOnClickListener(new ButtonClickListener(this));
        return view;
    }
}
