package com.solvavo.api.ui;

/**
 * Told the address of a link tapped in a rich text view.
 */
public interface RichTextListener {
    /**
     * Gets the address the link span was built with.
     */
    void onLinkClicked(String url);
}
