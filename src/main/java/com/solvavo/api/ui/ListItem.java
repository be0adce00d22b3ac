/*
 * One wheel entry: its displayed text plus an accessibility description.
 */
package com.solvavo.api.ui;

public class ListItem {

	public String text;
	public String description;

	public ListItem() {
	}

}
