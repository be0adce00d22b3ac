/*
 * Wraps a ContainerLayout in a lazily built ScrollHostView, optionally inside a LayoutHost and a
 * RelativeLayout that places header and footer containers around it. Setters store their values in
 * fields and push them to the live views only when those exist. getDisplayView builds the view
 * tree when no host exists and applies the stored state, including pending visibility. Scroll
 * requests record a pending type and value, then run at once if a host exists, or as posted tasks
 * once smoothScroll is on. ScrollRestoreListener replays the last request after the first global
 * layout, then turns smoothScroll on.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.animation.AppConfig;
import app.animation.LayoutHost;
import app.animation.ListConfig;

import com.solvavo.android.KonyMain;

public final class ScrollContainer extends ContainerLayout {
   /**
    * Passed to the LayoutHost when one is built; set together with hasWrapper by
    * onEventListenerSet.
    */
   private ListConfig listConfig;
   private Context mContext;
   private RelativeLayout wrapperLayout;
   /**
    * Scroll mode values; the default is vertical, and getDisplayView builds a host for each of the
    * values 1 to 4.
    */
   public static int SCROLL_VERTICAL = 1;
   public static int SCROLL_HORIZONTAL = 2;
   public static int SCROLL_BOTH = 3;
   private static int SCROLL_NONE = 4;
   /**
    * Kinds of scroll request held in pendingType until ScrollRestoreListener replays it after the
    * first layout.
    */
   public static int PENDING_POSITION = 1;
   public static int PENDING_END = 2;
   public static int PENDING_NONE = 0;
   public static int PENDING_VIEW = 3;
   private int scrollMode;
   /**
    * Fraction of the screen width used by onMeasure when percentages are applied strictly; 1.0
    * means the full screen width.
    */
   private float width;
   private boolean scrollBarsEnabled;
   private boolean childrenFocusable;
   /**
    * Scroll host built lazily by getDisplayView and set back to null by cleanup; package-visible
    * so the posted tasks can read it.
    */
   ScrollHostView scrollView;
   private LayoutHost wrapperView;
   /**
    * True once onEventListenerSet has run; getDisplayView creates the LayoutHost only while it
    * builds the tree, so this must be set before then.
    */
   private boolean hasWrapper;
   /**
    * Params for the scroll host, and for a LayoutHost with no header or footer; width, height,
    * weight and margins land here when there is no header or footer.
    */
   private LinearLayout.LayoutParams scrollParams;
   /**
    * Params this container receives inside the scroll host; only its height is changed, by
    * setFillHeight.
    */
   private FrameLayout.LayoutParams frameParams;
   /**
    * Params for the scrolling view inside the header/footer RelativeLayout; its position rules are
    * added in getDisplayView.
    */
   private RelativeLayout.LayoutParams scrollChildParams;
   private boolean fadingEdgeEnabled;
   private int fadingEdgeLength;
   /**
    * An explicit length is applied to a newly built host only when this is true; otherwise the
    * host keeps its own default.
    */
   private boolean fadingEdgeLengthSet;
   private LinearLayout headerContainer;
   private ViewGroup.LayoutParams headerContainerParams;
   private LinearLayout footerContainer;
   private ViewGroup.LayoutParams footerContainerParams;
   /**
    * False until ScrollRestoreListener has handled the first layout; while false, scroll requests
    * run directly instead of being posted.
    */
   boolean smoothScroll;
   /**
    * One of the PENDING_ constants; pendingValue holds the position argument and pendingView the
    * target child for PENDING_VIEW.
    */
   int pendingType;
   int pendingValue;
   View pendingView;
   /**
    * Set when a child is routed into the header or footer container; it makes getDisplayView add
    * the RelativeLayout and redirects margins, height and weight to wrapperParams.
    */
   private boolean hasHeaderFooter;
   private boolean headerFirst;
   private boolean footerFirst;
   /**
    * Visibility requested before the host exists, applied to the outermost view at the end of
    * getDisplayView; 0 is View.VISIBLE.
    */
   private int pendingVisibility;
   private boolean scrollEnabled;
   /**
    * Reused runnable posted by setWidth(int) to re-lay out this container.
    */
   private Runnable relayoutTask;
   /**
    * Params of the outer RelativeLayout; a height other than WRAP_CONTENT (-2) at build time pins
    * the footer to the bottom.
    */
   private LinearLayout.LayoutParams wrapperParams;
   private String headerText;
   private String footerText;
   private String placeholderText;
   private String hintText;
   private WidgetStyle normalStyle;
   private WidgetStyle selectedStyle;

   public ScrollContainer(Context appContext) {
      super(appContext);
      this.scrollMode = SCROLL_VERTICAL;
      this.width = 1.0F;
      this.scrollBarsEnabled = true;
      this.childrenFocusable = false;
      this.scrollView = null;
      this.wrapperView = null;
      this.hasWrapper = false;
      this.fadingEdgeEnabled = true;
      this.fadingEdgeLength = WidgetStyle.dpToPx(12);
      this.fadingEdgeLengthSet = false;
      this.smoothScroll = false;
      this.hasHeaderFooter = false;
      this.headerFirst = false;
      this.footerFirst = false;
      this.pendingVisibility = 0;
      this.scrollEnabled = true;
      this.relayoutTask = new LayoutRequestTask(this);
      this.headerText = null;
      this.footerText = null;
      this.placeholderText = null;
      this.hintText = null;
      this.normalStyle = null;
      this.selectedStyle = null;
      this.mContext = appContext;
      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the host fills the width and wraps its
      // content height.
      this.scrollParams = new LinearLayout.LayoutParams(-1, -2);
      this.frameParams = new FrameLayout.LayoutParams(-1, -2);
      this.scrollChildParams = new RelativeLayout.LayoutParams(-1, -1);
      this.wrapperParams = new LinearLayout.LayoutParams(-1, -2);
      // Header and footer are vertical LinearLayouts (orientation 1) kept GONE (8) until a child
      // is routed into them; their ids serve as anchors for the RelativeLayout rules.
      this.headerContainer = new LinearLayout(this.mContext);
      this.headerContainer.setId(111);
      this.headerContainerParams = new RelativeLayout.LayoutParams(-1, -2);
      this.headerContainer.setOrientation(1);
      this.headerContainer.setLayoutParams(this.headerContainerParams);
      this.headerContainer.setVisibility(8);
      this.footerContainer = new LinearLayout(this.mContext);
      this.footerContainer.setOrientation(1);
      this.footerContainer.setId(222);
      this.footerContainerParams = new RelativeLayout.LayoutParams(-1, -2);
      this.footerContainer.setLayoutParams(this.footerContainerParams);
      this.footerContainer.setVisibility(8);
   }

   /**
    * Only in SCROLL_BOTH does it keep one current offset: the Y offset for a vertical position,
    * the X offset for a horizontal one, with the other axis at 0; in every other case the target
    * is (0, 0). Example: both-mode with scrollY 300, scrollX 50 and position 1 scrolls to (0,
    * 300).
    */
   void applyScrollPosition(ScrollHostView scrollView, int position) {
      // Does nothing once cleanup has cleared the container's host, even if a posted task still
      // holds the old one.
      if(scrollView != null && this.scrollView != null) {
         int scrollX = 0;
         int scrollY = 0;
         if(this.scrollMode == SCROLL_BOTH) {
            if(position == SCROLL_VERTICAL) {
               scrollY = scrollView.getScrollY();
            } else if(position == SCROLL_HORIZONTAL) {
               scrollX = scrollView.getScrollX();
            }
         }

         if(this.smoothScroll) {
            scrollView.smoothScrollTo(scrollX, scrollY);
            this.pendingType = PENDING_NONE;
         } else {
            scrollView.scrollTo(scrollX, scrollY);
         }

      }
   }

   /**
    * Uses the child's getLeft and getTop as the scroll offsets, then clears the pending request; a
    * null child or a cleared host leaves everything unchanged, including pendingType.
    */
   void applyScrollToView(ScrollHostView scrollView, View v) {
      if(v != null) {
         int scrollX = v.getLeft();
         int scrollY = v.getTop();
         if(scrollView != null && this.scrollView != null) {
            if(this.smoothScroll) {
               scrollView.smoothScrollTo(scrollX, scrollY);
            } else {
               scrollView.scrollTo(scrollX, scrollY);
            }

            this.pendingType = PENDING_NONE;
         }

      }
   }

   /**
    * Scrolls toward the far edge of the host's first child using measured sizes, returning early
    * when the visible edge already equals it. Vertical and none modes set X to the child width;
    * horizontal mode sets Y to the child height; both-mode picks by position, keeping the other
    * axis's offset, or moves both for position 3. Example: vertical mode, child width 800, scrollX
    * 200, host width 400 gives curRight 600, so it scrolls to (800, 0).
    */
   void applyScrollToEnd(ScrollHostView scrollView, int position) {
      // An empty host has no content to measure, so nothing happens.
      if(scrollView != null && scrollView.getChildCount() != 0) {
         if(this.scrollView != null) {
            int right = scrollView.getChildAt(0).getMeasuredWidth();
            int bottom = scrollView.getChildAt(0).getMeasuredHeight();
            int curRight = scrollView.getScrollX() + scrollView.getMeasuredWidth();
            int curBottom = scrollView.getScrollY() + scrollView.getMeasuredHeight();
            int scrollX = 0;
            int scrollY = 0;
            if(this.scrollMode != SCROLL_VERTICAL && this.scrollMode != SCROLL_NONE) {
               if(this.scrollMode == SCROLL_HORIZONTAL) {
                  if(curBottom == bottom) {
                     return;
                  }

                  scrollY = bottom;
               } else if(this.scrollMode == SCROLL_BOTH) {
                  if(position == SCROLL_VERTICAL) {
                     if(curRight == right) {
                        return;
                     }

                     scrollY = scrollView.getScrollY();
                     scrollX = right;
                  } else if(position == SCROLL_HORIZONTAL) {
                     if(curBottom == bottom) {
                        return;
                     }

                     scrollY = bottom;
                     scrollX = scrollView.getScrollX();
                  } else if(position == SCROLL_BOTH) {
                     if(curRight == right && curBottom == bottom) {
                        return;
                     }

                     scrollX = right;
                     scrollY = bottom;
                  }
               }
            } else {
               if(curRight == right) {
                  return;
               }

               scrollX = right;
            }

            if(this.smoothScroll) {
               scrollView.smoothScrollTo(scrollX, scrollY);
               this.pendingType = PENDING_NONE;
            } else {
               scrollView.scrollTo(scrollX, scrollY);
            }

         }
      }
   }

   /**
    * Sets the height in frameParams, the params this container gets inside the scroll host:
    * MATCH_PARENT (-1) to fill it, else WRAP_CONTENT (-2).
    */
   @Override
   public final void setFillHeight(boolean matchHeight) {
      this.frameParams.height = matchHeight?-1:-2;
   }

   /**
    * Stored so a host built later gets the same setting; an existing host is updated at once.
    */
   @Override
   public final void setScrollBarsEnabled(boolean enabled) {
      this.scrollBarsEnabled = enabled;
      if(this.scrollView != null) {
         this.scrollView.setHorizontalScrollBarEnabled(this.scrollBarsEnabled);
         this.scrollView.setVerticalScrollBarEnabled(this.scrollBarsEnabled);
      }

   }

   @Override
   public final void setHeaderFirst(boolean enabled) {
      this.headerFirst = enabled;
   }

   @Override
   public final void setFooterFirst(boolean enabled) {
      this.footerFirst = enabled;
   }

   /**
    * Skips the call when the value is unchanged; the stored value is handed to a host built later.
    */
   @Override
   public final void setScrollEnabled(boolean enabled) {
      if(enabled != this.scrollEnabled) {
         this.scrollEnabled = enabled;
         if(this.scrollView != null) {
            this.scrollView.setScrollEnabled(this.scrollEnabled);
         }

      }
   }

   /**
    * Read when the host is built and during measuring and scroll math; a change after
    * getDisplayView is not passed to the existing host.
    */
   @Override
   public final void setScrollMode(int scrollMode) {
      this.scrollMode = scrollMode;
   }

   /**
    * This container's own visibility is set every time; the outer view gets it only once built,
    * otherwise it waits in pendingVisibility.
    */
   @Override
   public final void applyVisibility(int visibility) {
      this.setVisibility(visibility);
      if(this.scrollView != null) {
         // The LayoutHost is checked first, so with both a wrapper and a header/footer it is the
         // LayoutHost inside the RelativeLayout that changes.
         if(this.hasWrapper) {
            this.wrapperView.setVisibility(visibility);
         } else if(this.hasHeaderFooter) {
            this.wrapperLayout.setVisibility(visibility);
         } else {
            this.scrollView.setVisibility(visibility);
         }
      } else {
         this.pendingVisibility = visibility;
      }

   }

   /**
    * Container children reporting a fixed height go into the header and those reporting a fixed
    * width into the footer, switching on the header/footer layout; other children go to the
    * superclass. Unlike addChildView, width and focusability are left unchanged.
    */
   @Override
   public final void addChildAt(View child, int i) {
      if(child instanceof ContainerLayout) {
         ContainerLayout cl = (ContainerLayout)child;
         if(cl.isHeightFixed()) {
            this.headerContainer.setVisibility(0);
            this.hasHeaderFooter = true;
            int cntHeader = this.headerContainer.getChildCount();
            // Clamps the index to the end: with 2 header children an index of 5 becomes 2 and the
            // child is appended.
            if(i > cntHeader) {
               i = cntHeader;
            }

            this.headerContainer.addView(child, i);
            return;
         }

         if(cl.isWidthFixed()) {
            this.footerContainer.setVisibility(0);
            this.hasHeaderFooter = true;
            int cntFooter = this.footerContainer.getChildCount();
            if(i > cntFooter) {
               i = cntFooter;
            }

            this.footerContainer.addView(child, i);
            return;
         }
      }

      super.addChildAt(child, i);
   }

   /**
    * Kept for a LayoutHost built later and forwarded now if one exists; setSelectedStyle works the
    * same way.
    */
   public final void setNormalStyle(WidgetStyle normalStyle) {
      this.normalStyle = normalStyle;
      if(this.hasWrapper && this.wrapperView != null) {
         this.wrapperView.setNormalStyle(this.normalStyle);
      }

   }

   /**
    * Takes the length in dp and stores it in pixels; marking it as set makes a host built later
    * use it too.
    */
   @Override
   public final void applyFadingEdgeLength(int length) {
      this.fadingEdgeLength = WidgetStyle.dpToPx(length);
      this.fadingEdgeLengthSet = true;
      if(this.scrollView != null) {
         this.scrollView.setFadingEdgeLength(this.fadingEdgeLength);
      }

   }

   /**
    * Records the request as pending first, so with no host yet ScrollRestoreListener can replay it
    * after the first layout. With a host, the scroll is applied at once, or, once smooth scrolling
    * is on, posted to run on a later pass of the UI message queue.
    */
   @Override
   public final void scrollToPosition(int position) {
      this.pendingType = PENDING_POSITION;
      this.pendingValue = position;
      if(this.scrollView != null) {
         ScrollHostView scrollView = this.scrollView;
         if(!this.smoothScroll) {
            this.applyScrollPosition(scrollView, position);
         } else {
            scrollView.post(new SmoothScrollToPositionTask(this, scrollView, position));
         }
      }

   }

   /**
    * Same pending-then-apply steps as scrollToPosition, using applyScrollToEnd and
    * ScrollToEndTask.
    */
   @Override
   public final void scrollToEnd(int position) {
      this.pendingType = PENDING_END;
      this.pendingValue = position;
      if(this.scrollView != null) {
         ScrollHostView scrollView = this.scrollView;
         if(!this.smoothScroll) {
            this.applyScrollToEnd(scrollView, position);
         } else {
            scrollView.post(new ScrollToEndTask(this, scrollView, position));
         }
      }

   }

   public final void setSelectedStyle(WidgetStyle selectedStyle) {
      this.selectedStyle = selectedStyle;
      if(this.hasWrapper && this.wrapperView != null) {
         this.wrapperView.setSelectedStyle(this.selectedStyle);
      }

   }

   /**
    * Only flags that a LayoutHost is needed and keeps the config; the LayoutHost itself is created
    * by getDisplayView while building the tree.
    */
   @Override
   public final void onEventListenerSet(ListConfig listConfig) {
      this.hasWrapper = true;
      this.listConfig = listConfig;
   }

   /**
    * Reads left, top, right and bottom from the first four entries, so the array needs at least
    * four. They go to the RelativeLayout's params when a header or footer exists, else to the
    * host's; margins set before the first header/footer child stay on the host's params.
    */
   @Override
   public final void applyMargins(int[] margins) {
      int left = margins[0];
      int top = margins[1];
      int right = margins[2];
      int bottom = margins[3];
      if(this.hasHeaderFooter) {
         this.wrapperParams.setMargins(left, top, right, bottom);
      } else {
         this.scrollParams.setMargins(left, top, right, bottom);
      }

   }

   /**
    * Looks the key up through AppConfig localization and stores the result, or null for a null key
    * or lookup; the value goes to an existing LayoutHost, otherwise getDisplayView applies it on
    * build. The footer, placeholder and hint setters follow the same steps.
    */
   public final void setHeaderText(String headerText) {
      // Cleared first so a null key or lookup leaves no old text behind.
      this.headerText = null;
      if(headerText != null) {
         AppConfig cfg = AppConfig.getInstance(KonyMain.getAppContext());
         String i18nString = (String)cfg.getLocalizedString(new Object[]{headerText});
         if(i18nString != null && i18nString.length() >= 0) {
            this.headerText = i18nString;
         }
      }

      if(this.hasWrapper && this.wrapperView != null) {
         this.wrapperView.setHeaderText(this.headerText);
      }

   }

   public final void setFooterText(String footerText) {
      this.footerText = null;
      if(footerText != null) {
         AppConfig cfg = AppConfig.getInstance(KonyMain.getAppContext());
         String i18nString = (String)cfg.getLocalizedString(new Object[]{footerText});
         if(i18nString != null && i18nString.length() >= 0) {
            this.footerText = i18nString;
         }
      }

      if(this.hasWrapper && this.wrapperView != null) {
         this.wrapperView.setFooterText(this.footerText);
      }

   }

   public final void setPlaceholderText(String placeholderText) {
      this.placeholderText = null;
      if(placeholderText != null) {
         AppConfig cfg = AppConfig.getInstance(KonyMain.getAppContext());
         String i18nString = (String)cfg.getLocalizedString(new Object[]{placeholderText});
         if(i18nString != null && i18nString.length() >= 0) {
            this.placeholderText = i18nString;
         }
      }

      if(this.hasWrapper && this.wrapperView != null) {
         this.wrapperView.setPlaceholderText(this.placeholderText);
      }

   }

   public final void setHintText(String hintText) {
      this.hintText = null;
      if(hintText != null) {
         AppConfig cfg = AppConfig.getInstance(KonyMain.getAppContext());
         String i18nString = (String)cfg.getLocalizedString(new Object[]{hintText});
         if(i18nString != null && i18nString.length() >= 0) {
            this.hintText = i18nString;
         }
      }

      if(this.hasWrapper && this.wrapperView != null) {
         this.wrapperView.setHintText(this.hintText);
      }

   }

   /**
    * Empties the host, header, footer and RelativeLayout, which also detaches this container from
    * the host, then drops the host and pending child so the next getDisplayView builds a fresh
    * tree. The RelativeLayout object and the wrapper and header/footer flags are kept, so a
    * rebuild has the same structure.
    */
   @Override
   public final void cleanup() {
      if(this.scrollView != null) {
         this.scrollView.removeAllViews();
      }

      if(this.headerContainer != null) {
         this.headerContainer.removeAllViews();
      }

      if(this.footerContainer != null) {
         this.footerContainer.removeAllViews();
      }

      if(this.wrapperLayout != null) {
         this.wrapperLayout.removeAllViews();
      }

      this.pendingView = null;
      this.scrollView = null;
      super.cleanup();
   }

   /**
    * Routes container children like addChildAt, but appends them and sets their width to -1 first;
    * every child is made focusable when onEnabledChanged last passed true.
    */
   @Override
   public final void addChildView(View child) {
      if(this.childrenFocusable) {
         child.setFocusable(true);
      }

      if(child instanceof ContainerLayout) {
         ContainerLayout cl = (ContainerLayout)child;
         if(cl.isHeightFixed()) {
            this.headerContainer.setVisibility(0);
            this.hasHeaderFooter = true;
            cl.setWidth(-1);
            this.headerContainer.addView(child);
            return;
         }

         if(cl.isWidthFixed()) {
            this.footerContainer.setVisibility(0);
            this.hasHeaderFooter = true;
            cl.setWidth(-1);
            this.footerContainer.addView(child);
            return;
         }
      }

      super.addChildView(child);
   }

   /**
    * Runs once, guarded by layoutApplied: updates the background and gives scrollParams to the
    * bare host, or to the LayoutHost as its content params.
    */
   @Override
   public final void applyLayout() {
      if(!this.layoutApplied) {
         this.updateBackground();
         if(!this.hasWrapper && this.scrollView != null) {
            this.scrollView.setLayoutParams(this.scrollParams);
         }

         if(this.hasWrapper && this.wrapperView != null) {
            this.wrapperView.setContentLayoutParams(this.scrollParams);
         }

         this.layoutApplied = true;
      }

   }

   // Builds the scroll view with its optional wrapper and header/footer layout on first use.
   @Override
   public final View getDisplayView() {
      View view;
      // Already built: returns the outermost view, the RelativeLayout when there is a header or
      // footer, else the LayoutHost, else the host.
      if(this.scrollView != null) {
         if(this.hasHeaderFooter) {
            view = this.wrapperLayout;
         } else if(this.hasWrapper) {
            view = this.wrapperView;
         } else {
            view = this.scrollView;
         }
      } else {
         // Each mode value 1 to 4 builds the same host type; the mode itself is passed on through
         // setScrollMode.
         switch(this.scrollMode) {
         case 1:
         case 2:
         case 3:
         case 4:
            this.scrollView = new ScrollHostView(this.mContext);
            this.scrollView.setId(333);
            this.scrollView.setScrollContainer(true);
            // Copies a "not important for accessibility" setting (2) from this container onto the
            // host; the method exists from API level 16, hence the version check.
            if(KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == 2) {
               this.scrollView.setImportantForAccessibility(2);
            }

            if(this.scrollBarsEnabled) {
               this.scrollView.setHorizontalScrollBarEnabled(true);
               this.scrollView.setVerticalScrollBarEnabled(true);
            } else {
               this.scrollView.setHorizontalScrollBarEnabled(false);
               this.scrollView.setVerticalScrollBarEnabled(false);
            }

            if(this.fadingEdgeEnabled) {
               this.scrollView.setVerticalFadingEdgeEnabled(true);
               this.scrollView.setHorizontalFadingEdgeEnabled(true);
            } else {
               this.scrollView.setVerticalFadingEdgeEnabled(false);
               this.scrollView.setHorizontalFadingEdgeEnabled(false);
            }

            if(this.fadingEdgeLengthSet) {
               this.scrollView.setFadingEdgeLength(this.fadingEdgeLength);
            }

            this.scrollView.setChildrenFocusable(this.childrenFocusable);
            this.scrollView.setScrollMode(this.scrollMode);
            this.scrollView.setScrollEnabled(this.scrollEnabled);
            // This container becomes the host's scrolled child, laid out with frameParams.
            this.scrollView.addView(this, this.frameParams);
            break;
         default:
            break;
         }

         view = this.scrollView;
         // The host gets scrollParams even when a LayoutHost will wrap it.
         this.scrollView.setLayoutParams(this.scrollParams);
         if(this.hasWrapper) {
            // Inside the header/footer RelativeLayout the LayoutHost uses scrollChildParams so the
            // position rules apply; otherwise it uses scrollParams.
            if(this.hasHeaderFooter) {
               this.wrapperView = new LayoutHost(this.mContext, true, true, this.scrollChildParams);
            } else {
               this.wrapperView = new LayoutHost(this.mContext, true, true, this.scrollParams);
            }

            if(KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == 2) {
               this.wrapperView.setImportantForAccessibility(2);
            }

            view = this.wrapperView;
            this.scrollView.setStandalone(false);
            if(this.scrollMode == SCROLL_VERTICAL) {
               this.wrapperView.setScrollDirection(SCROLL_VERTICAL);
            }

            this.wrapperView.setScrollView(this.scrollView);
            this.wrapperView.setListConfig(this.listConfig);
            // Pushes texts and styles stored by the setters before the LayoutHost existed.
            if(this.hasWrapper && this.wrapperView != null) {
               this.wrapperView.setHeaderText(this.headerText);
               this.wrapperView.setFooterText(this.footerText);
               this.wrapperView.setPlaceholderText(this.placeholderText);
               this.wrapperView.setHintText(this.hintText);
               this.wrapperView.setNormalStyle(this.normalStyle);
               this.wrapperView.setSelectedStyle(this.selectedStyle);
            }
         }

         // Registers a one-shot listener on the host or LayoutHost, before any RelativeLayout
         // wrapping, so the pending scroll and smooth scrolling start after the first layout.
         if(view.getViewTreeObserver().isAlive()) {
            ViewTreeObserver tree = view.getViewTreeObserver();
            ScrollRestoreListener l = new ScrollRestoreListener(this, view);
            tree.addOnGlobalLayoutListener(l);
         }

         // Creates the RelativeLayout once and reuses it after cleanup. The header is pinned to
         // the top; the scrolling view also sits at the top when headerFirst is set, otherwise
         // below the header.
         if(this.hasHeaderFooter) {
            if(this.wrapperLayout == null) {
               this.wrapperLayout = new RelativeLayout(this.mContext);
               this.wrapperLayout.setLayoutParams(this.wrapperParams);
            }

            ((RelativeLayout.LayoutParams)this.headerContainerParams).addRule(10);
            if(this.headerFirst) {
               this.scrollChildParams.addRule(10);
            } else {
               this.scrollChildParams.addRule(3, this.headerContainer.getId());
            }

            // With a height other than WRAP_CONTENT the footer is pinned to the bottom and, unless
            // footerFirst, the scrolling view ends above it; with WRAP_CONTENT the footer goes
            // below the header (footerFirst) or the host. The height is read here, so a later
            // setHeight does not change these rules.
            if(this.wrapperParams.height != -2) {
               ((RelativeLayout.LayoutParams)this.footerContainerParams).addRule(12);
               if(!this.footerFirst) {
                  this.scrollChildParams.addRule(2, this.footerContainer.getId());
               }
            } else if(this.footerFirst) {
               ((RelativeLayout.LayoutParams)this.footerContainerParams).addRule(3, this.headerContainer.getId());
            } else {
               ((RelativeLayout.LayoutParams)this.footerContainerParams).addRule(3, this.scrollView.getId());
            }

            // Added in this order, so the header and footer are drawn over the scrolling view
            // where they overlap.
            this.wrapperLayout.addView(view, this.scrollChildParams);
            this.wrapperLayout.addView(this.headerContainer);
            this.wrapperLayout.addView(this.footerContainer);
            if(KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == 2) {
               this.wrapperLayout.setImportantForAccessibility(2);
            }

            view = this.wrapperLayout;
         }

         // Applies visibility requested before the build to the outermost view.
         view.setVisibility(this.pendingVisibility);
      }

      return view;
   }

   @Override
   public final void onReady() {
   }

   @Override
   public final View getScrollView() {
      return this.scrollView;
   }

   @Override
   public final int getInnerScrollX() {
      return this.scrollView == null?0:this.scrollView.getScrollX();
   }

   @Override
   public final int getInnerScrollY() {
      return this.scrollView == null?0:this.scrollView.getScrollY();
   }

   /**
    * Uses the two values as X and Y scroll offsets on the host.
    */
   @Override
   public final void onSizeHint(int width, int height) {
      if(this.scrollView != null) {
         this.scrollView.scrollTo(width, height);
      }

   }

   /**
    * Records the child as the pending target and scrolls to it at once, or by a posted
    * ScrollToViewTask once smooth scrolling is on; ScrollRestoreListener calls this again to
    * replay a pending child.
    */
   @Override
   public final void onChildAttached(View child) {
      this.pendingType = PENDING_VIEW;
      this.pendingView = child;
      if(this.scrollView != null) {
         ScrollHostView scrollView = this.scrollView;
         if(!this.smoothScroll) {
            this.applyScrollToView(scrollView, child);
         } else {
            scrollView.post(new ScrollToViewTask(this, scrollView, child));
         }
      }

   }

   /**
    * Replaces the width spec with an EXACTLY (1073741824) spec in two cases, else passes it
    * through. Horizontal orientation (0) with strict percentages takes the larger of screen width
    * times width and times percentage. Vertical orientation in vertical or both modes raises the
    * widest child to at least screen width times width (strict) or percentage. Example: widest
    * child 700, screen 1080, percentage 0.5 gives max(700, 540) = 700.
    */
   @Override
   protected final void onMeasure(int widthSpec, int heightSpec) {
      if(this.getOrientation() == 0) {
         if(this.adherePercentageStrictly) {
            widthSpec = MeasureSpec.makeMeasureSpec(Math.max((int)((float)KonyMain.getActContext().getScreenWidth() * this.width), (int)((float)KonyMain.getActContext().getScreenWidth() * this.percentage)), 1073741824);
         }
      } else if(this.scrollMode == SCROLL_VERTICAL || this.scrollMode == SCROLL_BOTH) {
         // A spec of 0 is size 0 in UNSPECIFIED mode, so each child reports its natural width.
         this.measureChildren(0, 0);
         int maxwidth = 0;

         for(int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            if(cWidth > maxwidth) {
               maxwidth = cWidth;
            }
         }

         if(this.adherePercentageStrictly) {
            maxwidth = Math.max(maxwidth, (int)((float)KonyMain.getActContext().getScreenWidth() * this.width));
         } else {
            maxwidth = Math.max(maxwidth, (int)((float)KonyMain.getActContext().getScreenWidth() * this.percentage));
         }

         widthSpec = MeasureSpec.makeMeasureSpec(maxwidth, 1073741824);
      }

      super.onMeasure(widthSpec, heightSpec);
   }

   @Override
   protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
   }

   /**
    * With a header or footer the height goes to the RelativeLayout and a posted
    * ContainerLayoutTask re-lays out the host; otherwise it goes to scrollParams and then to the
    * bare host plus a posted ScrollViewLayoutTask, or to the LayoutHost's content params. Before
    * the views exist it is only stored.
    */
   @Override
   public final void setHeight(int height) {
      if(this.hasHeaderFooter) {
         this.wrapperParams.height = height;
         if(this.scrollView != null && this.wrapperLayout != null) {
            this.wrapperLayout.setLayoutParams(this.wrapperParams);
            this.scrollView.post(new ContainerLayoutTask(this));
         }
      } else {
         this.scrollParams.height = height;
         if(!this.hasWrapper && this.scrollView != null) {
            this.scrollView.setLayoutParams(this.scrollParams);
            this.scrollView.post(new ScrollViewLayoutTask(this));
         } else if(this.hasWrapper && this.wrapperView != null) {
            this.wrapperView.setContentLayoutParams(this.scrollParams);
         }
      }

   }

   /**
    * Width 0 with a weight is the LinearLayout pattern where the parent shares spare width by
    * weight; it targets wrapperParams when a header or footer exists.
    */
   @Override
   public final void setWeight(float weight) {
      if(this.hasHeaderFooter) {
         this.wrapperParams.width = 0;
         this.wrapperParams.weight = weight;
      } else {
         this.scrollParams.width = 0;
         this.scrollParams.weight = weight;
      }

   }

   /**
    * Stores the screen-width fraction onMeasure uses; no layout params are touched.
    */
   @Override
   public final void setWidth(float width) {
      this.width = width;
   }

   /**
    * Sets the pixel width in scrollParams, re-applies it to the bare host and posts relayoutTask,
    * or gives it to the LayoutHost as content params. Unlike setHeight, wrapperParams is left
    * alone.
    */
   @Override
   public final void setWidth(int width) {
      this.scrollParams.width = width;
      if(!this.hasWrapper && this.scrollView != null) {
         this.scrollView.setLayoutParams(this.scrollParams);
         this.scrollView.post(this.relayoutTask);
      } else if(this.hasWrapper && this.wrapperView != null) {
         this.wrapperView.setContentLayoutParams(this.scrollParams);
      }

   }

   /**
    * Stores whether new children and a host built later are made focusable; an existing host is
    * not updated.
    */
   @Override
   public final void onEnabledChanged(boolean enabled) {
      this.childrenFocusable = enabled;
   }

   /**
    * Turns fading edges on or off for both axes, now on an existing host and later on a newly
    * built one.
    */
   @Override
   public final void onVisibleChanged(boolean visible) {
      this.fadingEdgeEnabled = visible;
      if(this.scrollView != null) {
         this.scrollView.setHorizontalFadingEdgeEnabled(visible);
         this.scrollView.setVerticalFadingEdgeEnabled(visible);
      }

   }
}
