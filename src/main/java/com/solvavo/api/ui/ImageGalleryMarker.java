package com.solvavo.api.ui;

/**
 * Marker interface without members.
 */
public interface ImageGalleryMarker {
}
