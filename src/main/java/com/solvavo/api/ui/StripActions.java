package com.solvavo.api.ui;

/**
 * The strip settings a gallery or image strip takes besides its container settings: what each
 * slot means is the implementer's (see each override).
 */
public interface StripActions {
    void setStripEnabled(boolean enabled);

    void setWrapAtStart(boolean wrap);

    void setWrapAtEnd(boolean wrap);

    void setArrowsEnabled(boolean enabled);

    void setLeftImageName(String imageName);

    void setRightImageName(String imageName);

    void setLeftText(String text);

    void setRightText(String text);

    void setSelectionListener(StripEventListener listener);

    /**
     * Nothing in this interface fixes the order of calls; implementers decide whether settings
     * given after buildLayout take effect.
     */
    void buildLayout();

    void clearStripFocus();
}
