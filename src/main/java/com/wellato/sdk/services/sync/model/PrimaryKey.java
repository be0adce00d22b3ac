package com.wellato.sdk.services.sync.model;

import java.util.Map;

/**
 * Primary key of a sync object: attribute name to value.
 */
public interface PrimaryKey {

	Map<String, String> getKeyMap();

	String getAttribute(String name);

	/**
	 * Takes any value, while getAttribute and getKeyMap give it back as a String.
	 */
	void setAttribute(String name, Object value);
}
