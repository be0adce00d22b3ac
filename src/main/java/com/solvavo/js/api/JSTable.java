package com.solvavo.js.api;

/**
 * Base of the Java objects that the JS runtime hands to scripts as read-only tables.
 */
public class JSTable {
}
