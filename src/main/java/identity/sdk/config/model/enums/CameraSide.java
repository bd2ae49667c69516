package identity.sdk.config.model.enums;

/**
 * Lens used for the portrait capture (extra CAMERA_FOR_PORTRAIT).
 */
public enum CameraSide {
    FRONT(1),
    BACK(2);

    private final int value;

    CameraSide(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
