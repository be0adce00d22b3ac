package app.animation;

/**
 * List hooks for drag end, expand, collapse and reset, plus scroll and fling queries.
 */
public interface ListConfig {
   void onDragEnd();

   void onSubDragEnd();

   void onExpand();

   void onCollapse();

   boolean isExpanded();

   boolean isCollapsed();

   boolean canScroll();

   boolean canFling();

   void onReset();
}
