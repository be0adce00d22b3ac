/*
 * Contract for an action that reports whether it can run, then runs it.
 */
package com.solvavo.api.ui;

public interface ActionHandler {
    boolean canPerform();

    void performAction();
}
