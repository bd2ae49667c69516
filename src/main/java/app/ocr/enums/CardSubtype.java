package app.ocr.enums;

/**
 * Kind of identity card: old ID card, citizen card, or civil servant card.
 */
public enum CardSubtype {
    CMND(1),
    CCCD(2),
    CCGC(3);

    private final int value;

    CardSubtype(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
