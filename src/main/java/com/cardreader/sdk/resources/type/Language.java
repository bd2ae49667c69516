/*
 * Gives the interface language as the code string "vi" or "en", the form EkycConfig.language uses.
 */
package com.cardreader.sdk.resources.type;

public enum Language {
    VIETNAMESE("vi"),
    ENGLISH("en");

    private final String value;

    Language(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
