/*
 * Holds one gallery entry's image URL and its lazily built view.
 */
package com.solvavo.api.ui;

final class ImageGalleryItem {
   String url;
   KonyImageView image;

   ImageGalleryItem(ImageGalleryGrid gallery, String url) {
      this.url = url;
   }
}
