package com.solvavo.api.ui;

/**
 * One entry of a spinner: its key, the text shown and an accessibility text.
 */
public final class SpinnerItem {
    public String key;
    public String value;
    public String contentDescription;

    /**
     * Stores the values as given; the fields stay public and can be changed later.
     */
    public SpinnerItem(String key, String value, String contentDescription) {
        this.key = key;
        this.value = value;
        this.contentDescription = contentDescription;
    }
}
