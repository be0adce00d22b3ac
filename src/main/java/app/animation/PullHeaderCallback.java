package app.animation;

/**
 * Driven by PullController. getScrollOffset() 0 selects main phases 0–3. Otherwise sub-phases 4–7 apply if
 * enabled.
 */
public interface PullHeaderCallback {
   void onPhaseChanged(int phase);

   void onSubPhaseChanged(int subPhase);

   void onScrollBy(int delta);

   void onSubScrollBy(int offset);

   void onPhaseSettled();

   void onSubPhaseSettled();

   void onDragEnd();

   void onSubDragEnd();

   int getScrollOffset();

   boolean isPhaseEnabled();

   boolean isSubPhaseEnabled();

   int getScrollPosition();

   void resetPhase();

   void resetSubPhase();
}
