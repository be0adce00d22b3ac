/*
 * Callback that receives a flag to show or hide its target.
 */
package com.solvavo.api.ui;

public interface VisibilityListener {
    void setVisible(boolean visible);
}
