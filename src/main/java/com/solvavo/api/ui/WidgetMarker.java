/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.solvavo.api.ui;

public abstract interface WidgetMarker
{
}
