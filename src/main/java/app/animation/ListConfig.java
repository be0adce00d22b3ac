package app.animation;

/**
 * List hooks for the header and footer being pulled and released and for touch down, plus the
 * header, footer, scroll and fling queries.
 */
public interface ListConfig {
   void onHeaderPulled();

   void onHeaderReleased();

   void onFooterPulled();

   void onFooterReleased();

   boolean isHeaderEnabled();

   boolean isFooterEnabled();

   boolean canScroll();

   boolean canFling();

   void onTouchDown();
}
