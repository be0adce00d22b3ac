package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * Marks a tagged value.
 */
public interface Activatable {
}
