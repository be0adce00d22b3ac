package com.solvavo.api.ui;

/**
 * One entry of a list box or combo box: its key, the text shown and an accessibility text.
 */
public final class ListEntry {
    public String key;
    public String value;
    public String contentDescription;

    /**
     * Each argument is stored as given, without checks; null is kept as null.
     */
    public ListEntry(String key, String value, String contentDescription) {
        this.key = key;
        this.value = value;
        this.contentDescription = contentDescription;
    }
}
