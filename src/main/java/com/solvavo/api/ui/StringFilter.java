/*
 * Single-method predicate deciding whether a string value is accepted.
 */
package com.solvavo.api.ui;

interface StringFilter {
	public boolean accepts(String value);
}
