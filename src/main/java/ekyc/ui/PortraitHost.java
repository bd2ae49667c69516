package ekyc.ui;

/**
 * Callbacks from the portrait screens (help and scan) to the hosting activity.
 */
public class PortraitHost {

    public interface HelpActionListener {
        void onHelpUnderstood();
    }

    public interface ScanListener {
        void onConfirm();
    }
}
