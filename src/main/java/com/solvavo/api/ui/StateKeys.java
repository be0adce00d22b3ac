/*
 * Names the map keys a text or calendar view passes to its widget's updateState. Both DATE_TEXT
 * and FORMATTED_DATE hold "formattedDate", so a receiver that checks either constant matches the
 * same report.
 */
package com.solvavo.api.ui;

/**
 * Keys under which the text and calendar views report their state to their widget.
 */
public final class StateKeys {
    public static final String DAY = "day";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String DATE_FORMAT = "dateFormat";
    public static final String FORMATTER = "formatter";
    public static final String FORMATTED_DATE = "formattedDate";
    public static final String DATE_TEXT = FORMATTED_DATE;
    public static final String DATE_COMPONENTS = "dateComponents";
    public static final String MAXIMUM_LINES = "maxNumberOfLines";
    public static final String TEXT_STYLE = "textStyle";
    public static final String LETTER_SPACING = "letterSpacing";
    public static final String LINE_SPACING = "lineSpacing";
    public static final String STRIKETHROUGH = "strikeThrough";
    public static final String FONT_METRICS = "fontMetrics";

    /**
     * The private constructor means no instance can be made; only the static constants are used.
     */
    private StateKeys() {
    }
}
