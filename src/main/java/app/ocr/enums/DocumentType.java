/*
 * Lists the document kinds, and getValue gives the int that EkycConfig.documentType stores and
 * buildRecord compares.
 */
package app.ocr.enums;

public enum DocumentType {
    IDENTITY_CARD(1),
    PASSPORT(2),
    MILITARY_CARD(3),
    DRIVER_LICENSE(4);

    private final int value;

    DocumentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
