package com.solvavo.api.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link of a rich text: tapping it tells the view's link listener the address; the link skin, if
 * any, gives its colour.
 */
final class RichTextLinkSpan extends ClickableSpan {
    private RichTextView owner;
    private String url;

    RichTextLinkSpan(RichTextView view, String url) {
        this.owner = view;
        this.url = url;
        // Set as each span is made, so the view knows its text has at least one link.
        view.hasLinks = true;
    }

    @Override
    public final void onClick(View widget) {
        // With no listener a tap does nothing.
        if (this.owner.listener != null) {
            this.owner.listener.onLinkClicked(this.url);
        }
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        // super applies the default link colour and underline; the skin colour then replaces only
        // the colour.
        super.updateDrawState(paint);
        if (this.owner.linkSkin != null) {
            paint.setColor(this.owner.linkSkin.getTextColor());
        }
    }
}
