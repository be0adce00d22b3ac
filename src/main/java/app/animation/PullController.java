/*
 * Tracks a vertical drag and drives a PullHeaderCallback through two state machines. onTouchDown
 * must see the down event (action 0) first, which records startY and resets both machines; onTouch
 * then handles move (2) and up (1). While dragging, crossing phaseThreshold or subThreshold
 * switches between pulling (1 or 5) and ready (2 or 6). Releasing in the ready state moves to 3 or
 * 7, fires the settle hook and resets.
 */
package app.animation;

import android.view.MotionEvent;

public final class PullController {
   private int phase = 0;
   private int subPhase = 4;
   private int action = 4;
   private float startY = 0.0F;
   /**
    * Compared against getScrollPosition() for the main phases.
    */
   private int phaseThreshold = 0;
   /**
    * Compared against offset for the sub-phases.
    */
   private int subThreshold = 0;
   private boolean reserved = false;
   private boolean reservedFlag = false;
   /**
    * Distance of the current sub-phase drag from its anchor.
    */
   private int offset = 0;
   private Boolean dragStarted = false;
   private Boolean dragSubStarted = false;
   private PullHeaderCallback callback;

   public PullController(PullHeaderCallback callback) {
      this.callback = callback;
   }

   /**
    * Setting 0 also calls resetPhase, and setSubPhase does the same for 4; onTouchDown writes the
    * fields directly and so calls both resets itself.
    */
   public final void setPhase(int phase) {
      this.phase = phase;
      if (this.phase == 0) {
         this.callback.resetPhase();
      }

   }

   public final void setSubPhase(int subPhase) {
      this.subPhase = subPhase;
      if (this.subPhase == 4) {
         this.callback.resetSubPhase();
      }

   }

   public final void setPhaseThreshold(int phaseThreshold) {
      this.phaseThreshold = phaseThreshold;
   }

   public final void setSubThreshold(int subThreshold) {
      this.subThreshold = subThreshold;
   }

   public final void onTouchDown(MotionEvent event) {
      if ((this.action = event.getAction()) == 0) {
         this.startY = event.getY();
         this.dragStarted = false;
         this.offset = 0;
         this.phase = 0;
         this.subPhase = 4;
         this.callback.resetPhase();
         this.callback.resetSubPhase();
      }

   }

   public final void onTouch(MotionEvent event) {
      this.action = event.getAction();
      switch(this.action) {
      case 1:
         // Release with offset 0: ready (2) becomes 3, fires onPhaseChanged and onPhaseSettled,
         // then resets, while pulling (1) only resets.
         if (this.callback.getScrollOffset() == 0) {
            if (this.phase == 2) {
               this.setPhase(3);
               this.callback.onPhaseChanged(3);
               this.callback.onPhaseSettled();
               this.callback.resetPhase();
            } else if (this.phase == 1) {
               this.callback.resetPhase();
            }

            if (this.callback.isPhaseEnabled()) {
               this.callback.onDragEnd();
            }
         } else if (this.callback.isSubPhaseEnabled()) {
            if (this.subPhase == 6) {
               this.setSubPhase(7);
               this.callback.onSubPhaseChanged(7);
               this.callback.onSubPhaseSettled();
               this.callback.resetSubPhase();
            } else if (this.subPhase == 5) {
               this.callback.resetSubPhase();
            }

            this.callback.onSubDragEnd();
         } else {
            // Neither mode applies, so both machines are cleared.
            this.phase = 0;
            this.subPhase = 4;
            this.callback.resetPhase();
            this.callback.resetSubPhase();
         }

         // Clears the drag state, then falls through to the break.
         this.dragStarted = false;
         this.dragSubStarted = false;
         this.offset = 0;
         this.startY = 0.0F;
      case 0:
      default:
         break;
      case 2:
         float y = event.getY();
         // Positive when the finger moves up: startY 500 and y 450 give 50.
         int distance = (int)(this.startY - y);
         int mode;
         if ((mode = this.callback.getScrollOffset()) == 0) {
            int delta = 0;
            // The first move in this mode anchors startY at y and scrolls by 0; later moves pass
            // the total distance from that anchor, e.g. 470 gives 30, then 460 gives 40.
            if (!this.dragStarted) {
               this.startY = y;
               this.dragStarted = true;
            } else {
               delta = distance;
            }

            this.callback.onScrollBy(delta);
            int scrollPosition = this.callback.getScrollPosition();
            // The first move always enters 1; an equal position leaves 1 or 2 unchanged.
            if (this.phase == 0) {
               this.setPhase(1);
               this.callback.onPhaseChanged(1);
            } else if (this.phase == 1 && scrollPosition > this.phaseThreshold) {
               this.setPhase(2);
               this.callback.onPhaseChanged(2);
            } else if (this.phase == 2 && scrollPosition < this.phaseThreshold) {
               this.setPhase(1);
               this.callback.onPhaseChanged(1);
            }
            break;
         }

         // Offset mode 1 clears the main anchor, so returning to 0 re-anchors before scrolling.
         if (mode == 1) {
            this.dragStarted = false;
         }

         if (this.callback.isSubPhaseEnabled()) {
            // The first sub-move re-anchors and reports an offset of 0.
            if (!this.dragSubStarted) {
               this.startY = y;
               this.dragSubStarted = true;
               distance = 0;
            }

            this.offset = distance;
            this.callback.onSubScrollBy(this.offset);
            if (this.subPhase == 4) {
               this.setSubPhase(5);
               this.callback.onSubPhaseChanged(5);
            } else if (this.subPhase == 5 && this.offset > this.subThreshold) {
               this.setSubPhase(6);
               this.callback.onSubPhaseChanged(6);
            } else if (this.subPhase == 6 && this.offset < this.subThreshold) {
               this.setSubPhase(5);
               this.callback.onSubPhaseChanged(5);
               // Falling from 6 back to 5 also zeroes offset.
               this.offset = 0;
            }
         } else {
            this.dragSubStarted = false;
         }
      }

   }
}
