/*
 * Runnable that, when run, calls onWidgetAnimationEnd on the widget reached through its
 * AnimatorEndListener's owner.
 */
package app.animation;

final class WidgetAnimationEndTask implements Runnable {
   private AnimatorEndListener owner;

   WidgetAnimationEndTask(AnimatorEndListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      owner.owner.widget.onWidgetAnimationEnd();
   }
}
