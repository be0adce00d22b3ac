/*
 * Names the kinds of widget the UI code can refer to by type.
 */
package com.solvavo.api.ui;

public enum WidgetType {
    BOX,
    LABEL,
    BUTTON,
    IMAGE,
    IMAGE2,
    LINK, 
    RICHTEXT,
    TEXTFIELD2,
    LINE,
    FLEX,
    TEXTAREA2,
    CALENDER,
    SLIDER,
    PICKERVIEW, 
    SWITCH;
}
