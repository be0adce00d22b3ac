package com.solvavo.api.ui;

/**
 * Holds no state; the constructor ignores the web view it is given.
 */
final class WebPlaceholder {
    WebPlaceholder(KonyCordovaWeb web) {
    }
}
