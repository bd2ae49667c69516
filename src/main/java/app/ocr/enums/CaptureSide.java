package app.ocr.enums;

/**
 * Which screen of the capture flow is showing (BaseFragment.initialStatus).
 */
public enum CaptureSide {
    INIT(0),
    FRONT(1),
    REAR(2),
    RESULT(3);

    private final int value;

    CaptureSide(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
