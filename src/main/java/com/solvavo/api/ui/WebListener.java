package com.solvavo.api.ui;

/**
 * Listener of a browser view's page events, held by the view until it is cleaned up.
 */
interface WebListener {
}
