package ekyc.sdk.ocr.core.fragment;

/**
 * Camera fragment used on tablets. It behaves like CameraFragment; the activities keep it in its
 * own field so they know which of the two they added.
 */
public class AltCameraFragment extends CameraFragment {
}
