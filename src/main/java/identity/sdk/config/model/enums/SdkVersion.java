/*
 * Single-constant enum mapping the standard SDK variant to integer code 1.
 */
package identity.sdk.config.model.enums;

public enum SdkVersion {
    STANDARD(1);

    private final int value;

    SdkVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
