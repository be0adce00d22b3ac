/*
 * Holds one grid entry's image URL and its lazily created view.
 */
package com.solvavo.api.ui;

final class GridItem {
   String url;
   ImageLoaderView image;

   GridItem(ImageGrid grid, String url) {
      this.url = url;
   }
}
