package com.solvavo.api.ui;

/**
 * Holds one gallery cell's URL and its cached view; the gallery argument is unused.
 */
final class GalleryItem2 {
   String url;
   KonyImageView image;

   GalleryItem2(ImageGalleryGrid gallery, String url) {
      this.url = url;
   }
}
