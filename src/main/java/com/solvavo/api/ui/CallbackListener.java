package com.solvavo.api.ui;

/**
 * Listener of the script callbacks a browser view gives back, set on the view by its widget.
 */
public interface CallbackListener {
}
