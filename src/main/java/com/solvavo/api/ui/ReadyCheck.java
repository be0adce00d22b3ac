/*
 * Single-method check that reports whether the caller may go on.
 */
package com.solvavo.api.ui;

public interface ReadyCheck {
    boolean canProceed();
}
