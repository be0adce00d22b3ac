package com.cyvevex.digipass.sdk.utils.utilities.wbc;

/**
 * Empty marker class.
 *
 */
public final class WbMarker {}
