package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * Marks a CHOICE value, which is always tagged explicitly.
 */
public interface ChoiceValue {
}
