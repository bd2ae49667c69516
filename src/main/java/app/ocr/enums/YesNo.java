/*
 * Gives a yes/no flag as the int 1 or 0, as EkycConfig.scanQr stores it.
 */
package app.ocr.enums;

public enum YesNo {
    YES(1),
    NO(0);

    private final int value;

    YesNo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
