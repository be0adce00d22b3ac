/*
 * Scroll host for a SegmentContainer; its default size comes from config keys, and it reports
 * wrap-content while the segment has a refresh pending.
 */
package app.animation;

import android.content.Context;

import com.solvavo.api.ui.ScrollHostView;

final class SegmentSizedView extends ScrollHostView implements HasPreferredSize, BrowserSizeProvider {
   private SegmentContainer segment;

   public SegmentSizedView(SegmentContainer segment, Context context) {
      super(context);
      this.segment = segment;
   }

   @Override
   public final long getDefaultHeight() {
      return ConfigReader.getLong("SegUIHeight");
   }

   @Override
   public final long getDefaultWidth() {
      return ConfigReader.getLong("SegUIWidth");
   }

   @Override
   public final boolean isWrapContent() {
      return this.segment.refreshPending;
   }
}
