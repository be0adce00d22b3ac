package com.solvavo.api.ui;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Told the tags Html does not know, such as the rtv root the view wraps its text in; their text is
 * kept and the tags themselves are dropped.
 */
final class RichTextTagHandler implements Html.TagHandler {
    private RichTextView owner;

    RichTextTagHandler(RichTextView view) {
        this.owner = view;
    }

    @Override
    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
