/*
 * Lays out a vertical list of sections, each a vertical layout holding an optional header followed
 * by row views, with divider views between rows when dividers are on. Rows arrive through
 * addChild, addSegmentChild, addWidgetRow and addTextRow, and each section's items list must stay
 * aligned with its child views, which childIndex maps between. The skin setters store per-state
 * styles and corner radii. onStart, relayoutSections and the refresh methods then build each row's
 * StateListDrawable from them, rounding the outer corners of a group. Taps, context menus and
 * setIndexMap drive selection: mode 1 keeps one checked marker and mode 2 keeps a list of checked
 * rows.
 */
package app.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class SegmentContainer extends LinearLayout
  implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, com.solvavo.api.ui.SegmentListView, BrowserSizeProvider, SegmentRowHost, SegmentSelectionHost
{
  /**
   * Fallback radius in pixels for all five states until a skin setter or setFirstWidget supplies a
   * nonzero getCornerRadius().
   */
  private static final float DEFAULT_CORNER_RADIUS = com.solvavo.api.ui.WidgetStyle.dpToPx(10);
  private SegmentSizedView scrollWrapper = null;
  /**
   * Remembered by setTouchMode so that a scroll wrapper created later in getView starts with the
   * same visibility.
   */
  private int visibilityState = View.VISIBLE;
  private Context context;
  private RowClickListener clickListener;
  /**
   * Selection behaviour. 1 keeps at most one checked marker and 2 collects checked rows in
   * selectedViews. 0 makes taps skip toggleSelection and makes setIndexMap return early.
   */
  int mode;
  /**
   * Set by setFirstWidget when the default skin has a nonzero radius. With it, styleRows picks
   * corner variants for the first and last rows. Without roundedCorners, only the first section's
   * header gets its radii and only the last section's last row gets bottom corners.
   */
  boolean hasSkinBorders;
  private boolean roundedCorners;
  private com.solvavo.api.ui.WidgetStyle defaultSkin;
  com.solvavo.api.ui.WidgetStyle headerSkin;
  private com.solvavo.api.ui.WidgetStyle normalSkin;
  private com.solvavo.api.ui.WidgetStyle focusedSkin;
  private com.solvavo.api.ui.WidgetStyle pressedSkin;
  private com.solvavo.api.ui.WidgetStyle enabledSkin;
  /**
   * Per-state corner radii in pixels, written by the skin setters. The corner builders apply each
   * one only to a PaddedDrawable whose own skin reports a getCornerRadius() of 0.
   */
  private float focusedRadius = DEFAULT_CORNER_RADIUS;
  float headerRadius = DEFAULT_CORNER_RADIUS;
  private float normalRadius = DEFAULT_CORNER_RADIUS;
  private float enabledRadius = DEFAULT_CORNER_RADIUS;
  private float pressedRadius = DEFAULT_CORNER_RADIUS;
  /**
   * Makes onStart run its layout pass only once. Later restyling goes through relayoutSections and
   * the refresh methods.
   */
  private boolean laidOut = false;
  /**
   * Shared params object for this container. setSelectedPosition writes its margins and setHeight
   * writes its height. onStart applies it, adding 10dp side margins when corners are rounded and
   * no margins were set.
   */
  private android.widget.LinearLayout.LayoutParams layoutParams;
  private boolean marginsSet;
  /**
   * Left, top, right and bottom offsets accumulated by setScrollPosition. addTextRow adds the left
   * and right ones to the header text padding.
   */
  private int[] paddingOffsets;
  /**
   * Turned on only by setSize. Rows inserted while it is off get no divider, and setSize does not
   * add dividers to them afterwards.
   */
  private boolean dividersEnabled;
  private int dividerColor;
  private int dividerThickness;
  /**
   * Section layouts in the same order as this container's child views. createSection,
   * removeSection, removeChild and removeAllSections change both together, so an index means the
   * same section in each.
   */
  ArrayList sections;
  RowEventListener rowListener;
  private TouchListener touchListener;
  /**
   * Context menu entries in insertion order, turned into menu items again on each long press.
   */
  private Vector contextMenuItems = new Vector();
  boolean refreshPending;
  private com.solvavo.api.ui.MenuItemClickHandler contextMenuHandler;
  private AccessibilityDelegateCompat accessibilityDelegate;
  /**
   * Checked rows in mode 2. The list exists only after setMode(2), so the mode 2 paths in
   * toggleSelection and clearSelections need that call first.
   */
  private ArrayList selectedViews;
  /**
   * Current row. Taps, long presses, attachView, the scroll calls and setIndexMap set it,
   * getSelectedIndex reads it, and removals, cleanup and mode 1 clearing reset it.
   */
  ViewGroup selectedContainer;
  private com.solvavo.api.ui.StyledButton selectedButton;
  /**
   * Strings handed to the marker's setUrl or setBaseImage for the checked and unchecked look.
   * setFontName and setFontStyle set them.
   */
  private String selectedLabel;
  private String unselectedLabel;
  private com.solvavo.api.ui.ImageLoaderView selectedItemWidget;
  /**
   * When true, the current row also carries the View selected state, which the SELECTED_STATE_SET
   * entry of its background draws.
   */
  boolean selectable;

  /**
   * Starts in mode 0 with nothing selected and vertical orientation. It keeps a
   * TableLayout.LayoutParams with match-parent width and wrap-content height for onStart. A single
   * click listener and a single accessibility delegate are shared by all rows.
   */
  public SegmentContainer(Context paramContext)
  {
    super(paramContext);
    paddingOffsets = new int[] { 0, 0, 0, 0 };
    contextMenuHandler = null;
    mode = 0;
    selectable = false;
    accessibilityDelegate = new RowAccessibilityDelegate(this);
    context = paramContext;
    clickListener = new RowClickListener(this);
    layoutParams = new TableLayout.LayoutParams(-1, -2);
    super.setOrientation(1);
    sections = new ArrayList();
  }

  /**
   * Tries the row skin first, then the container's normal skin, and returns null when there is
   * neither. With roundedCorners the normal skin's createFillDrawable is used instead of its
   * styled background, while styleSection puts createBorderDrawable on the section itself.
   */
  private Drawable resolveNormalDrawable(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    if (paramWidgetStyle != null)
      return paramWidgetStyle.getStyledBackground(true);
    if (normalSkin != null)
    {
      if (roundedCorners)
        return normalSkin.createFillDrawable();
      return normalSkin.getStyledBackground(true);
    }
    return null;
  }

  /**
   * Same lookup for the odd rows: row skin first, then enabledSkin, else null. Unlike the normal
   * case it has no rounded branch.
   */
  private Drawable resolveEnabledDrawable(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    if (paramWidgetStyle != null)
      return paramWidgetStyle.getStyledBackground(true);
    if (enabledSkin != null)
      return enabledSkin.getStyledBackground(true);
    return null;
  }

  // Child position of a row inside its section, counting the header and the dividers.
  private int childIndex(int paramInt, SegmentSectionLayout paramSection)
  {
    // Starts at 1 when a header occupies child 0, then adds one per earlier row, plus one more per
    // row when dividers are on. Example with header and dividers, row 2: i is 1, then 3 after row
    // 0, then 5 after row 1, so the row sits at child 5 (header, row, divider, row, divider, row).
    // A row index equal to the row count gives the append position just past a trailing divider
    // slot.
    int i = 0;
    if (paramSection.sectionData != null)
      i = 1;
    Iterator localIterator = paramSection.items.iterator();
    int j = 0;
    while (localIterator.hasNext())
    {
      localIterator.next();
      if (j == paramInt)
        break;
      j++;
      i++;
      if (dividersEnabled)
        i++;
    }
    return i;
  }

  /**
   * Corner variants: 0 square, 1 top corners only, 2 bottom corners only, 3 all corners. Radii are
   * applied only when the skin's getCornerRadius() value is 0 and the drawable is a PaddedDrawable. A nonzero
   * value keeps the skin's own corners.
   */
  private Drawable cornerDrawable(int paramInt, com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    Drawable localDrawable = null;
    // Either skin is enough to build a drawable; with neither, or with an unknown variant, the row
    // gets no ENABLED background. The radius check reads the same skin that produced the drawable,
    // the row skin before the normal skin.
    if ((normalSkin != null) || (paramWidgetStyle != null))
      switch (paramInt)
      {
      default:
        break;
      case 0:
        localDrawable = resolveNormalDrawable(paramWidgetStyle);
        break;
      case 1:
        localDrawable = resolveNormalDrawable(paramWidgetStyle);
        int i3 = paramWidgetStyle != null ? paramWidgetStyle.getCornerRadius() : normalSkin != null ? normalSkin.getCornerRadius() : 0;
        if ((i3 == 0) && ((localDrawable instanceof PaddedDrawable)))
          ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { normalRadius, normalRadius, normalRadius, normalRadius, 0.0F, 0.0F, 0.0F, 0.0F });
        break;
      case 2:
        localDrawable = resolveNormalDrawable(paramWidgetStyle);
        int i2 = paramWidgetStyle != null ? paramWidgetStyle.getCornerRadius() : normalSkin != null ? normalSkin.getCornerRadius() : 0;
        if ((i2 == 0) && ((localDrawable instanceof PaddedDrawable)))
          ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F, normalRadius, normalRadius, normalRadius, normalRadius });
        break;
      case 3:
        localDrawable = resolveNormalDrawable(paramWidgetStyle);
        int i1 = paramWidgetStyle != null ? paramWidgetStyle.getCornerRadius() : normalSkin != null ? normalSkin.getCornerRadius() : 0;
        if ((i1 == 0) && ((localDrawable instanceof PaddedDrawable)))
          ((PaddedDrawable)localDrawable).setCornerRadius(normalRadius);
        break;
      }
    return localDrawable;
  }

  /**
   * Returns true as soon as any child is visible. Visible containers of type ContainerLayout or FlexContainer
   * count only when something inside them is visible too.
   */
  private boolean hasVisibleChild(ViewGroup paramViewGroup)
  {
    // Example: a row whose only child is a visible ContainerLayout holding nothing visible counts
    // as empty, so addChild and addSegmentChild leave it out of the section and out of items. A
    // group with no children returns false.
    int i = paramViewGroup.getChildCount();
    boolean bool = false;
    for (int j = 0; j < i; j++)
    {
      View localView = paramViewGroup.getChildAt(j);
      if (localView.getVisibility() == 0)
        bool = true;
      else
        bool = false;
      if (((localView instanceof com.solvavo.api.ui.ContainerLayout)) || ((localView instanceof FlexContainer)))
        if (bool)
          bool = hasVisibleChild((ViewGroup)localView);
      if (bool)
        break;
    }
    return bool;
  }

  // Whether the selection marker of the given row is currently checked.
  final boolean isRowChecked(View paramView)
  {
    // The row's tag must be a RowStateHolder whose selectionView is an ImageLoaderView or a
    // StyledButton tagged with a Boolean. Any other marker type ends in a ClassCastException.
    View localView = ((RowStateHolder)((ViewGroup)paramView).getTag()).selectionView;
    if ((localView instanceof com.solvavo.api.ui.ImageLoaderView))
      return ((Boolean)((com.solvavo.api.ui.ImageLoaderView)localView).getTag()).booleanValue();
    return ((Boolean)((com.solvavo.api.ui.StyledButton)localView).getTag()).booleanValue();
  }

  private void prepareChild(View paramView, RowStateHolder paramRowState)
  {
    // Every row gets full width and content height and is made focusable. The click listener is
    // skipped only when a holder marks the row as not clickable.
    paramView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    paramView.setFocusable(true);
    if ((paramRowState == null) || (paramRowState.clickable))
      paramView.setOnClickListener(this.clickListener);
    // The accessibility delegate is attached only in the selecting modes 1 and 2.
    if ((this.mode == 2) || (this.mode == 1))
      ViewCompat.setAccessibilityDelegate(paramView, this.accessibilityDelegate);
    paramView.setOnCreateContextMenuListener(this);
    // A null holder leaves any existing tag in place, and toggleSelection and isRowChecked read
    // that tag later.
    if (paramRowState != null)
      paramView.setTag(paramRowState);
  }

  private void styleSection(SegmentSectionLayout localSection)
  {
    // Rounded groups get vertical spacing and an outlined background
    if (this.roundedCorners)
    {
      // 10dp top and bottom margins and no side margins. The cast relies on the section having
      // been added to this LinearLayout, so its params are LinearLayout.LayoutParams.
      int[] arrayOfInt = { 0, com.solvavo.api.ui.WidgetStyle.dpToPx(10), 0, com.solvavo.api.ui.WidgetStyle.dpToPx(10) };
      LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)localSection.getLayoutParams();
      localLayoutParams.leftMargin = arrayOfInt[0];
      localLayoutParams.topMargin = arrayOfInt[1];
      localLayoutParams.rightMargin = arrayOfInt[2];
      localLayoutParams.bottomMargin = arrayOfInt[3];
      if (localSection.sectionData != null)
      {
        SectionHeader localHeader = localSection.sectionData;
        localHeader.roundCorners = true;
        localHeader.applyCornerRadius();
      }
      com.solvavo.api.ui.WidgetStyle localSkin = this.normalSkin;
      Drawable localDrawable = null;
      if (localSkin != null)
      {
        // Border drawable of the normal skin. Its corners take the segment's normalRadius only
        // when the skin has no radius of its own, and padding is enabled either way.
        localDrawable = localSkin.createBorderDrawable();
        if ((localDrawable instanceof PaddedDrawable))
        {
          int j = localSkin.getCornerRadius();
          if ((localSection.segment.roundedCorners) && (j == 0))
            ((PaddedDrawable)localDrawable).setCornerRadius(localSection.segment.normalRadius);
          ((PaddedDrawable)localDrawable).setPaddingEnabled(true);
        }
      }
      else if (localSection.segment.roundedCorners)
      {
        // Used when no normal skin is set: a 1dp border with the segment's normalRadius and
        // padding enabled. With neither a skin nor rounding on the segment, the section background
        // is cleared.
        PaddedDrawable localPaddedDrawable = new PaddedDrawable(0);
        localDrawable = localPaddedDrawable;
        localPaddedDrawable.setBorder(com.solvavo.api.ui.WidgetStyle.dpToPx(1), -16777216);
        localPaddedDrawable.setCornerRadius(localSection.segment.normalRadius);
        localPaddedDrawable.setPaddingEnabled(true);
      }
      localSection.setBackgroundDrawable(localDrawable);
    }
    if (localSection.sectionData != null)
    {
      localSection.sectionData.applySkin(this.headerSkin);
      // The header is reskinned on every pass. Its radius is reapplied when rounding is on, or,
      // with skin borders alone, only for the section at index 0.
      int i1 = this.sections.indexOf(localSection);
      if ((this.roundedCorners) || ((this.hasSkinBorders) && (i1 == 0)))
        localSection.sectionData.applyCornerRadius();
    }
    // Row backgrounds are rebuilt after the header has its skin and radius.
    styleRows(localSection);
  }

  // Handles a tap on a row; returns false when the row got deselected.
  static boolean handleRowClick(SegmentContainer paramSegmentContainer, View paramView)
  {
    // Order matters: the previous row loses its selected state before selectedContainer moves to
    // the tapped row, and the new row gains it afterwards. Outside modes 1 and 2 no marker changes
    // and the result is true. In mode 1 a second tap on the checked row leaves it checked and also
    // returns true.
    boolean bool = true;
    if ((paramSegmentContainer.selectable) && (paramSegmentContainer.selectedContainer != null))
      paramSegmentContainer.selectedContainer.setSelected(false);
    paramSegmentContainer.selectedContainer = ((ViewGroup)paramView);
    if ((paramSegmentContainer.mode == 2) || (paramSegmentContainer.mode == 1))
      bool = paramSegmentContainer.toggleSelection(paramSegmentContainer.selectedContainer);
    if (paramSegmentContainer.selectable)
      paramSegmentContainer.selectedContainer.setSelected(paramSegmentContainer.selectable);
    return bool;
  }

  private void addDividerBefore(SegmentSectionLayout paramSection, int paramInt)
  {
    // Builds a full-width divider from the current color and thickness and inserts its container
    // view at the given child index. The view's tag holds the DividerView so setSize can restyle
    // it later. The section's sections list records every divider view so removeChild can tell
    // dividers from rows.
    com.solvavo.api.ui.DividerView localDivider = new com.solvavo.api.ui.DividerView(this.context);
    localDivider.setOrientation(1);
    localDivider.setColor(this.dividerColor);
    localDivider.setThickness(this.dividerThickness);
    localDivider.setFillWidth(true);
    localDivider.attachToContainer();
    View localView = localDivider.getContainer();
    localView.setTag(localDivider);
    paramSection.addView(localView, paramInt);
    if (paramSection.sections == null)
    {
      paramSection.sections = new ArrayList();
      paramSection.sections.add(localView);
    }
    else
    {
      paramSection.sections.add(localView);
    }
  }

  private void styleRows(SegmentSectionLayout paramSection)
  {
    // Even rows use normalStateDrawable and odd rows use enabledStateDrawable, giving alternating
    // backgrounds. The corner variant depends on the row's position in the group.
    int i = paramSection.items.size();
    if (i == 0)
    {
      // A section that has only a header rounds the header's whole background, because no row
      // closes the group beneath it.
      if (paramSection.sectionData != null)
      {
        Drawable localDrawable1 = paramSection.sectionData.getBackground();
        if (((localDrawable1 instanceof PaddedDrawable)) && ((roundedCorners) || (hasSkinBorders)))
          ((PaddedDrawable)localDrawable1).setCornerRadius(headerRadius);
      }
    }
    else
    {
      int j = this.sections.indexOf(paramSection);
      for (int k = 0; k < i; k++)
      {
        ViewGroup localViewGroup = (ViewGroup)paramSection.items.get(k);
        Object localObject = localViewGroup.getTag();
        com.solvavo.api.ui.WidgetStyle localSkin;
        if ((localObject instanceof RowStateHolder))
          localSkin = ((RowStateHolder)localObject).skin;
        else
          localSkin = null;
        Drawable localDrawable2;
        // Without rounding or skin borders, every row is square and only the even/odd alternation
        // applies.
        if ((!this.roundedCorners) && (!this.hasSkinBorders))
        {
          localDrawable2 = k % 2 == 0 ? normalStateDrawable(0, localSkin) : enabledStateDrawable(0, localSkin);
        }
        else if (k == 0)
        {
          // Under a header, the header gets applyCornerRadii and the first row stays square unless
          // it is the only row, which then closes the group with bottom corners (variant 2).
          // Without a header, the first row opens the group with top corners, or all four corners
          // when it is alone.
          if (paramSection.sectionData != null)
          {
            if ((this.roundedCorners) || ((this.hasSkinBorders) && (j == 0)))
              paramSection.sectionData.applyCornerRadii();
            if (i > 1)
              localDrawable2 = normalStateDrawable(0, localSkin);
            else
              localDrawable2 = normalStateDrawable(2, localSkin);
          }
          else if (i > 1)
          {
            localDrawable2 = normalStateDrawable(1, localSkin);
          }
          else
          {
            localDrawable2 = normalStateDrawable(3, localSkin);
          }
        }
        else if (k == i - 1)
        {
          // The last of several rows gets bottom corners when rounding is on, or, with skin
          // borders alone, only in the last section. Otherwise it is square.
          if ((this.roundedCorners) || ((this.hasSkinBorders) && (j == this.sections.size() - 1)))
            localDrawable2 = k % 2 == 0 ? normalStateDrawable(2, localSkin) : enabledStateDrawable(2, localSkin);
          else
            localDrawable2 = k % 2 == 0 ? normalStateDrawable(0, localSkin) : enabledStateDrawable(0, localSkin);
        }
        else
        {
          localDrawable2 = k % 2 == 0 ? normalStateDrawable(0, localSkin) : enabledStateDrawable(0, localSkin);
        }
        localViewGroup.setBackgroundDrawable(localDrawable2);
      }
    }
  }

  // Returns { row index, section index } of the given row view, or null.
  static int[] findRowPosition(SegmentContainer paramSegmentContainer, View paramView)
  {
    // Sections are searched in order and the first match wins. Headers and dividers are never in
    // items, so passing one of them yields null.
    int i = paramSegmentContainer.sections.size();
    for (int j = 0; j < i; j++)
    {
      int k = ((SegmentSectionLayout)paramSegmentContainer.sections.get(j)).items.indexOf(paramView);
      if (k != -1)
        return new int[] { k, j };
    }
    return null;
  }

  private Drawable normalStateDrawable(int paramInt, com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // StateListDrawable uses the first state set that matches, so focus and selection outrank
    // pressing. A pressed row shows the focused look when no pressed skin is set. The ENABLED
    // entry is the resting background, and a disabled row that is neither focused nor selected
    // matches no entry.
    StateListDrawable localStateListDrawable = new StateListDrawable();
    localStateListDrawable.addState(FOCUSED_STATE_SET, focusedCornerDrawable(paramInt));
    localStateListDrawable.addState(SELECTED_STATE_SET, focusedCornerDrawable(paramInt));
    localStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedSkin != null ? pressedCornerDrawable(paramInt) : focusedCornerDrawable(paramInt));
    localStateListDrawable.addState(ENABLED_STATE_SET, cornerDrawable(paramInt, paramWidgetStyle));
    return localStateListDrawable;
  }

  private Drawable focusedCornerDrawable(int paramInt)
  {
    // Each call builds a new drawable through focusedBaseDrawable. focusedRadius goes on the
    // chosen corners only when the focused skin is absent or has no radius. Without a focused
    // skin, the fallback PaddedDrawable is therefore always rounded for variants 1 to 3.
    Drawable localDrawable = null;
    switch (paramInt)
    {
    default:
      break;
    case 0:
      localDrawable = focusedBaseDrawable();
      break;
    case 1:
      localDrawable = focusedBaseDrawable();
      int j = this.focusedSkin != null ? this.focusedSkin.getCornerRadius() : 0;
      if ((j == 0) && ((localDrawable instanceof PaddedDrawable)))
        ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { focusedRadius, focusedRadius, focusedRadius, focusedRadius, 0.0F, 0.0F, 0.0F, 0.0F });
      break;
    case 2:
      localDrawable = focusedBaseDrawable();
      int i = this.focusedSkin != null ? this.focusedSkin.getCornerRadius() : 0;
      if ((i == 0) && ((localDrawable instanceof PaddedDrawable)))
        ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F, focusedRadius, focusedRadius, focusedRadius, focusedRadius });
      break;
    case 3:
      localDrawable = focusedBaseDrawable();
      if ((this.focusedSkin != null ? this.focusedSkin.getCornerRadius() : 0) == 0)
        if ((localDrawable instanceof PaddedDrawable))
          ((PaddedDrawable)localDrawable).setCornerRadius(focusedRadius);
      break;
    }
    return localDrawable;
  }

  private Drawable focusedBaseDrawable()
  {
    // Without a focused skin, focus and selection are still drawn, using a new PaddedDrawable
    // built from a fixed constant.
    if (this.focusedSkin != null)
      return this.focusedSkin.getStyledBackground(true);
    return new PaddedDrawable(-7829368);
  }

  private Drawable pressedCornerDrawable(int paramInt)
  {
    // Returns null without a pressed skin, and callers check pressedSkin first and use the focused
    // drawable instead. A pressed skin with its own radius keeps it instead of pressedRadius.
    Drawable localDrawable = null;
    if (this.pressedSkin == null)
      return null;
    switch (paramInt)
    {
    default:
      break;
    case 0:
      localDrawable = this.pressedSkin.getStyledBackground(true);
      break;
    case 1:
      if (this.pressedSkin != null)
      {
        localDrawable = this.pressedSkin.getStyledBackground(true);
        if ((this.pressedSkin.getCornerRadius() == 0) && ((localDrawable instanceof PaddedDrawable)))
          ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { pressedRadius, pressedRadius, pressedRadius, pressedRadius, 0.0F, 0.0F, 0.0F, 0.0F });
      }
      break;
    case 2:
      if (this.pressedSkin != null)
      {
        localDrawable = this.pressedSkin.getStyledBackground(true);
        if ((this.pressedSkin.getCornerRadius() == 0) && ((localDrawable instanceof PaddedDrawable)))
          ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F, pressedRadius, pressedRadius, pressedRadius, pressedRadius });
      }
      break;
    case 3:
      if (this.pressedSkin != null)
      {
        localDrawable = this.pressedSkin.getStyledBackground(true);
        if ((this.pressedSkin.getCornerRadius() == 0) && ((localDrawable instanceof PaddedDrawable)))
          ((PaddedDrawable)localDrawable).setCornerRadius(pressedRadius);
      }
      break;
    }
    return localDrawable;
  }

  private Drawable enabledStateDrawable(int paramInt, com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // Same state order as normalStateDrawable; only the resting ENABLED entry differs. Without an
    // enabled skin it reuses the normal corner drawable, so odd rows look like even ones until
    // setThirdWidget provides one.
    StateListDrawable localStateListDrawable = new StateListDrawable();
    localStateListDrawable.addState(FOCUSED_STATE_SET, focusedCornerDrawable(paramInt));
    localStateListDrawable.addState(SELECTED_STATE_SET, focusedCornerDrawable(paramInt));
    localStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedSkin != null ? pressedCornerDrawable(paramInt) : focusedCornerDrawable(paramInt));
    if (this.enabledSkin != null)
      localStateListDrawable.addState(ENABLED_STATE_SET, enabledCornerDrawable(paramInt, paramWidgetStyle));
    else
      localStateListDrawable.addState(ENABLED_STATE_SET, cornerDrawable(paramInt, paramWidgetStyle));
    return localStateListDrawable;
  }

  private Drawable enabledCornerDrawable(int paramInt, com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // Returns null when neither skin exists. It is only called with enabledSkin set, and the row
    // skin still wins inside resolveEnabledDrawable.
    Drawable localDrawable = null;
    if ((this.enabledSkin == null) && (paramWidgetStyle == null))
      return null;
    switch (paramInt)
    {
    default:
      localDrawable = null;
      break;
    case 0:
      localDrawable = resolveEnabledDrawable(paramWidgetStyle);
      break;
    case 1:
      localDrawable = resolveEnabledDrawable(paramWidgetStyle);
      int j = paramWidgetStyle != null ? paramWidgetStyle.getCornerRadius() : this.enabledSkin != null ? this.enabledSkin.getCornerRadius() : 0;
      if ((j == 0) && ((localDrawable instanceof PaddedDrawable)))
        ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { enabledRadius, enabledRadius, enabledRadius, enabledRadius, 0.0F, 0.0F, 0.0F, 0.0F });
      break;
    case 2:
      localDrawable = resolveEnabledDrawable(paramWidgetStyle);
      int i = paramWidgetStyle != null ? paramWidgetStyle.getCornerRadius() : this.enabledSkin != null ? this.enabledSkin.getCornerRadius() : 0;
      if ((i == 0) && ((localDrawable instanceof PaddedDrawable)))
        ((PaddedDrawable)localDrawable).setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F, enabledRadius, enabledRadius, enabledRadius, enabledRadius });
      break;
    case 3:
      localDrawable = resolveEnabledDrawable(paramWidgetStyle);
      int k = paramWidgetStyle != null ? paramWidgetStyle.getCornerRadius() : this.enabledSkin != null ? this.enabledSkin.getCornerRadius() : 0;
      if ((k == 0) && ((localDrawable instanceof PaddedDrawable)))
        ((PaddedDrawable)localDrawable).setCornerRadius(enabledRadius);
      break;
    }
    return localDrawable;
  }

  private SegmentSectionLayout createSection(int paramInt)
  {
    // Inserting into sections and into the child views at the same index keeps them aligned. An
    // index above the current count makes ArrayList.add throw IndexOutOfBoundsException.
    SegmentSectionLayout localSection = new SegmentSectionLayout(this, this.context);
    localSection.setOrientation(1);
    this.sections.add(paramInt, localSection);
    super.addView(localSection, paramInt);
    return localSection;
  }

  private ViewGroup getRowAt(int paramInt1, int paramInt2)
  {
    // The first argument is the section index and the second is the row index within its items.
    // Negative or out-of-range values give null.
    if ((paramInt1 < 0) || (paramInt2 < 0))
      return null;
    if (paramInt1 < this.sections.size())
    {
      SegmentSectionLayout localSegmentContainer2 = (SegmentSectionLayout)this.sections.get(paramInt1);
      if (paramInt2 < localSegmentContainer2.items.size())
        return (ViewGroup)localSegmentContainer2.items.get(paramInt2);
    }
    return null;
  }

  final boolean toggleSelection(View paramView)
  {
    // The marker's Boolean tag is the checked state. Checking sets the selected label. In mode 1
    // it also unchecks the remembered marker of the same kind (image or button); in mode 2 the row
    // joins selectedViews. An already checked marker is unchecked only in mode 2, which is the
    // only case that returns false.
    boolean bool = true;
    this.selectedContainer = ((ViewGroup)paramView);
    View localView = ((RowStateHolder)((ViewGroup)paramView).getTag()).selectionView;
    if ((localView instanceof com.solvavo.api.ui.ImageLoaderView))
    {
      com.solvavo.api.ui.ImageLoaderView localImageWidget = (com.solvavo.api.ui.ImageLoaderView)localView;
      if (((Boolean)localImageWidget.getTag()).booleanValue())
      {
        if (this.mode == 2)
        {
          bool = false;
          this.selectedItemWidget = null;
          localImageWidget.setUrl(this.unselectedLabel);
          localImageWidget.setTag(UNCHECKED);
          this.selectedViews.remove(this.selectedContainer);
        }
      }
      else
      {
        localImageWidget.setUrl(this.selectedLabel);
        localImageWidget.setTag(CHECKED);
        if (this.mode == 1)
        {
          if (this.selectedItemWidget != null)
          {
            this.selectedItemWidget.setUrl(this.unselectedLabel);
            this.selectedItemWidget.setTag(UNCHECKED);
          }
          this.selectedItemWidget = localImageWidget;
        }
        else
        {
          this.selectedViews.add(this.selectedContainer);
        }
      }
    }
    else
    {
      com.solvavo.api.ui.StyledButton localButton = (com.solvavo.api.ui.StyledButton)localView;
      if (((Boolean)localButton.getTag()).booleanValue())
      {
        if (this.mode == 2)
        {
          bool = false;
          this.selectedButton = null;
          localButton.setBaseImage(this.unselectedLabel);
          localButton.setTag(UNCHECKED);
          this.selectedViews.remove(this.selectedContainer);
        }
      }
      else
      {
        localButton.setBaseImage(this.selectedLabel);
        localButton.setTag(CHECKED);
        if (this.mode == 1)
        {
          if (this.selectedButton != null)
          {
            this.selectedButton.setBaseImage(this.unselectedLabel);
            this.selectedButton.setTag(UNCHECKED);
          }
          this.selectedButton = localButton;
        }
        else
        {
          this.selectedViews.add(this.selectedContainer);
        }
      }
    }
    return bool;
  }

  @Override
  public final void setSelectable(boolean paramBoolean)
  {
    // Applies the new flag to the current row at once, so its background enters or leaves the
    // selected state without a tap.
    this.selectable = paramBoolean;
    if (this.selectedContainer != null)
      if (paramBoolean)
        this.selectedContainer.setSelected(true);
      else
        this.selectedContainer.setSelected(false);
  }

  @Override
  public final void attachView(View paramView)
  {
    // Moves the current row like a tap but changes no marker. The old row loses its selected state
    // only when selectable, and the new row does not gain it here.
    if ((this.selectable) && (this.selectedContainer != null))
      this.selectedContainer.setSelected(false);
    this.selectedContainer = ((ViewGroup)paramView);
  }

  @Override
  public final void detachView(View paramView)
  {
  }

  /**
   * A nonzero getCornerRadius() on the default skin turns on bordered styling and becomes the radius for every
   * state whose own skin is unset or has getCornerRadius() of 0.
   */
  @Override
  public final void setFirstWidget(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // The skin also becomes this container's own background. The other skin setters read
    // defaultSkin when they are called, so setting it first lets them fall back to its radius. A
    // null skin clears the background and skin borders but keeps defaultSkin and the radii.
    if (paramWidgetStyle != null)
    {
      this.defaultSkin = paramWidgetStyle;
      Drawable localDrawable = paramWidgetStyle.getStyledBackground(true);
      int i = paramWidgetStyle.getCornerRadius();
      if (i != 0)
      {
        this.hasSkinBorders = true;
        if ((this.focusedSkin == null) || (this.focusedSkin.getCornerRadius() == 0))
          this.focusedRadius = i;
        if ((this.normalSkin == null) || (this.normalSkin.getCornerRadius() == 0))
          this.normalRadius = i;
        if ((this.headerSkin == null) || (this.headerSkin.getCornerRadius() == 0))
          this.headerRadius = i;
        if ((this.enabledSkin == null) || (this.enabledSkin.getCornerRadius() == 0))
          this.enabledRadius = i;
        if ((this.pressedSkin == null) || (this.pressedSkin.getCornerRadius() == 0))
          this.pressedRadius = i;
      }
      else
      {
        this.hasSkinBorders = false;
      }
      setBackgroundDrawable(localDrawable);
    }
    else
    {
      this.hasSkinBorders = false;
      setBackgroundDrawable(null);
    }
  }

  /**
   * The skin's own getCornerRadius() wins. Its value is 0 when the default skin's getCornerRadius() is used instead, and a
   * result of 0 leaves the current radius as it is.
   */
  @Override
  public final void setThirdWidget(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // Example: an enabled skin with radius 0 and a default skin with radius 12 set enabledRadius
    // to 12; an enabled skin with radius 6 sets 6.
    this.enabledSkin = paramWidgetStyle;
    int i = 0;
    if (paramWidgetStyle != null)
    {
      i = paramWidgetStyle.getCornerRadius();
      if ((i == 0) && (this.defaultSkin != null))
        i = this.defaultSkin.getCornerRadius();
    }
    else if (this.defaultSkin != null)
    {
      i = this.defaultSkin.getCornerRadius();
    }
    if (i != 0)
      this.enabledRadius = i;
  }

  @Override
  public final void setFourthWidget(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // Same resolution for the pressed state: the pressed skin's radius, else the default skin's. A
    // result of 0 keeps pressedRadius.
    this.pressedSkin = paramWidgetStyle;
    int i = 0;
    if (paramWidgetStyle != null)
    {
      i = paramWidgetStyle.getCornerRadius();
      if ((i == 0) && (this.defaultSkin != null))
        i = this.defaultSkin.getCornerRadius();
    }
    else if (this.defaultSkin != null)
    {
      i = this.defaultSkin.getCornerRadius();
    }
    if (i != 0)
      this.pressedRadius = i;
  }

  @Override
  public final void setTouchMode(int paramInt)
  {
    // Takes a View visibility constant and applies it to the scroll wrapper as well, when getView
    // has already built one, keeping both in step.
    this.visibilityState = paramInt;
    if (this.scrollWrapper != null)
      this.scrollWrapper.setVisibility(paramInt);
    super.setVisibility(paramInt);
  }

  @Override
  public final void addSegmentChild(View paramView, int paramInt1, int paramInt2, RowStateHolder paramRowState)
  {
    // Rows with no visible content are skipped entirely, yet a FlexContainer is still marked
    // below. The section must already exist, and the row index must not exceed its row count.
    if (hasVisibleChild((ViewGroup)paramView))
    {
      prepareChild(paramView, paramRowState);
      SegmentSectionLayout localSection = (SegmentSectionLayout)this.sections.get(paramInt2);
      // The row goes in at its computed child index and the divider goes right after it, or right
      // before it when the row is appended. No divider is added when the section had no rows yet.
      int i = childIndex(paramInt1, localSection);
      if ((this.dividersEnabled) && (localSection.items.size() > 0) && (paramInt1 >= localSection.items.size()))
      {
        addDividerBefore(localSection, i - 1);
        localSection.addView(paramView, i);
      }
      else
      {
        localSection.addView(paramView, i);
        i++;
        if ((this.dividersEnabled) && (localSection.items.size() > 0))
          addDividerBefore(localSection, i);
      }
      // items is updated after the views, so childIndex and the divider checks above see the old
      // row list.
      localSection.items.add(paramInt1, (ViewGroup)paramView);
    }
    if ((paramView instanceof FlexContainer))
      ((FlexContainer)paramView).markHeightFromContent(true);
  }

  /**
   * Always opens a new section at the index, shifting later sections down, with the given view as
   * its header container. Rows go in after it, so childIndex counts it as child 0.
   */
  public final void addWidgetRow(View paramView, int paramInt, com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    SegmentSectionLayout localSection = createSection(paramInt);
    SectionHeader localHeader = new SectionHeader(this);
    localHeader.skin = paramWidgetStyle;
    localHeader.container = ((ViewGroup)paramView);
    localSection.sectionData = localHeader;
    localSection.addView(paramView);
  }

  @Override
  public final void addChild(View paramView, int paramInt, RowStateHolder paramRowState)
  {
    // Reuses the section at the index, or creates one when the index is at or past the end. Rows
    // are always appended.
    SegmentSectionLayout localSection = null;
    if (paramInt < this.sections.size())
      localSection = (SegmentSectionLayout)this.sections.get(paramInt);
    if (localSection == null)
      localSection = createSection(paramInt);
    if (hasVisibleChild((ViewGroup)paramView))
    {
      // The divider goes at the current end before the new row, so dividers only ever sit between
      // rows.
      if ((this.dividersEnabled) && (localSection.items.size() > 0))
        addDividerBefore(localSection, localSection.getChildCount());
      prepareChild(paramView, paramRowState);
      localSection.items.add((ViewGroup)paramView);
      localSection.addView(paramView);
    }
    if ((paramView instanceof FlexContainer))
      ((FlexContainer)paramView).markHeightFromContent(true);
  }

  @Override
  public final void setIndexMap(LinkedHashMap paramLinkedHashMap)
  {
    // Keys are section indexes. In mode 2 each value is a list of row indexes toggled one by one,
    // so a row listed twice ends up unchecked. In mode 1 each value is one row index that is
    // checked and scrolled to, and selectedContainer ends on the last key's row.
    if ((this.mode == 0) || (this.sections.size() <= 0))
      return;
    // Existing checks are cleared first so the map replaces them instead of adding to them.
    clearSelections();
    Iterator localIterator = paramLinkedHashMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      int i = ((Integer)localIterator.next()).intValue();
      ArrayList localArrayList1 = ((SegmentSectionLayout)this.sections.get(i)).items;
      ArrayList localArrayList2;
      if (this.mode == 2)
      {
        localArrayList2 = (ArrayList)paramLinkedHashMap.get(i);
        int m = localArrayList2.size();
        for (int n = 0; n < m; n++)
          toggleSelection((View)localArrayList1.get(((Integer)localArrayList2.get(n)).intValue()));
      }
      else if (this.mode == 1)
      {
        int j = ((Integer)paramLinkedHashMap.get(i)).intValue();
        this.selectedContainer = ((ViewGroup)localArrayList1.get(j));
        toggleSelection(this.selectedContainer);
        scrollToItemAt(i, j);
      }
    }
  }

  @Override
  public final void setDataSource(TouchListener paramTouchListener)
  {
    this.touchListener = paramTouchListener;
  }

  public final void setContextMenuHandler(com.solvavo.api.ui.MenuItemClickHandler paramContextMenuHandler)
  {
    this.contextMenuHandler = paramContextMenuHandler;
  }

  @Override
  public final void setRowEventListener(RowEventListener paramRowEventListener)
  {
    this.rowListener = paramRowEventListener;
  }

  @Override
  public final void setFontName(String paramString)
  {
    this.selectedLabel = paramString;
  }

  @Override
  public final void setFontStyle(String paramString)
  {
    this.unselectedLabel = paramString;
  }

  @Override
  public final void setSelectedPosition(int[] paramArrayOfInt)
  {
    // Needs four values: left, top, right, bottom. Marking them set stops onStart from replacing
    // the side margins with its 10dp default. They take effect the next time onStart or setHeight
    // applies the params.
    this.marginsSet = true;
    this.layoutParams.leftMargin = paramArrayOfInt[0];
    this.layoutParams.topMargin = paramArrayOfInt[1];
    this.layoutParams.rightMargin = paramArrayOfInt[2];
    this.layoutParams.bottomMargin = paramArrayOfInt[3];
  }

  public final void setRoundedCorners(boolean paramBoolean)
  {
    this.roundedCorners = paramBoolean;
  }

  public final void markRefreshPending(boolean paramBoolean)
  {
    this.refreshPending = true;
  }

  public final void addTextRow(String paramString1, int paramInt, String paramString2)
  {
    TextRow localTextRow = new TextRow(this, this.context);
    localTextRow.textView.setText(paramString1);
    // Content descriptions need API level 4, and importantForAccessibility needs level 16. A
    // description makes the text important for accessibility, while no description on level 16 or
    // later hides the text from it.
    if (KonyMain.mSDKVersion > 3)
      if (paramString2 != null)
      {
        localTextRow.textView.setContentDescription(paramString2);
        if (KonyMain.mSDKVersion >= 16)
          localTextRow.textView.setImportantForAccessibility(1);
      }
      else if (KonyMain.mSDKVersion >= 16)
      {
        localTextRow.textView.setImportantForAccessibility(2);
      }
      else
      {
        localTextRow.setContentDescription("");
      }
    // Like addWidgetRow, this always inserts a new section, here with the text row as the header
    // holder.
    SegmentSectionLayout localSection = createSection(paramInt);
    SectionHeader localHeader = new SectionHeader(this);
    localHeader.holder = localTextRow;
    localSection.sectionData = localHeader;
    localSection.addView(localTextRow);
    // Padding uses the current paddingOffsets, so setScrollPosition must come first. Left is
    // offset 0 plus 2dp, right is offset 2 plus 2dp, and top and bottom are a fixed 3dp.
    localTextRow.setPadding(this.paddingOffsets[0] + com.solvavo.api.ui.WidgetStyle.dpToPx(2), com.solvavo.api.ui.WidgetStyle.dpToPx(3), this.paddingOffsets[2] + com.solvavo.api.ui.WidgetStyle.dpToPx(2), com.solvavo.api.ui.WidgetStyle.dpToPx(3));
  }

  @Override
  public final void setScrollPosition(int[] paramArrayOfInt)
  {
    // Adds to the stored offsets rather than replacing them: two calls with {4,0,4,0} leave left
    // and right at 8. Only the left and right values are read, by addTextRow.
    for (int i = 0; i < 4; i++)
      paddingOffsets[i] += paramArrayOfInt[i];
  }

  @Override
  public final void cleanup()
  {
    // Only child layouts with a non-null tag are visited. For those, the first child's tag is
    // cleaned when it is a RowStateHolder.
    int i = getChildCount();
    for (int j = 0; j < i; j++)
    {
      LinearLayout localLinearLayout = (LinearLayout)getChildAt(j);
      if (localLinearLayout.getTag() != null)
      {
        Object localObject = localLinearLayout.getChildAt(0).getTag();
        if ((localObject instanceof RowStateHolder))
          ((RowStateHolder)localObject).cleanup();
      }
    }
    // Backgrounds are dropped and selection, touch listener and wrapper references are released
    // before removeAllSections detaches the views.
    Iterator localIterator = this.sections.iterator();
    while (localIterator.hasNext())
    {
      SegmentSectionLayout localSection = (SegmentSectionLayout)localIterator.next();
      localSection.setBackgroundDrawable(null);
      if (localSection.sectionData != null)
        localSection.sectionData.clearBackground();
    }
    if (this.selectedViews != null)
      this.selectedViews.clear();
    this.selectedButton = null;
    this.selectedItemWidget = null;
    this.selectedContainer = null;
    this.touchListener = null;
    this.scrollWrapper = null;
    removeAllSections();
  }

  public final void addContextMenuItem(com.solvavo.api.ui.MenuEntry paramMenuEntry)
  {
    this.contextMenuItems.add(paramMenuEntry);
  }

  public final void refreshSection(int paramInt)
  {
    // Rebuilds only the row backgrounds of one section; the section outline and header skin stay
    // as they were. Out-of-range indexes are ignored.
    if ((this.sections == null) || (paramInt >= this.sections.size()))
      return;
    SegmentSectionLayout localSection = (SegmentSectionLayout)this.sections.get(paramInt);
    styleRows(localSection);
  }

  public final void removeSection(int paramInt)
  {
    // Releases the header holder and container and calls cleanup on each row container. It then
    // removes the view and the list entry at the same index, keeping sections aligned with the
    // child views.
    if ((this.sections == null) || (paramInt < 0) || (paramInt >= this.sections.size()))
      return;
    SegmentSectionLayout localSection = (SegmentSectionLayout)this.sections.get(paramInt);
    if (localSection == null)
      return;
    if (localSection.sectionData != null)
    {
      if (localSection.sectionData.holder != null)
      {
        localSection.sectionData.holder.setBackgroundDrawable(null);
        localSection.sectionData.holder = null;
      }
      if (localSection.sectionData.container != null)
      {
        if ((localSection.sectionData.container instanceof com.solvavo.api.ui.ContainerLayout))
          ((com.solvavo.api.ui.ContainerLayout)localSection.sectionData.container).cleanup();
        else if ((localSection.sectionData.container instanceof FlexContainer))
          ((FlexContainer)localSection.sectionData.container).cleanup();
        localSection.sectionData.container = null;
      }
    }
    if (localSection.items != null)
    {
      int i = localSection.items.size();
      for (int j = 0; j < i; j++)
      {
        ViewGroup localViewGroup = (ViewGroup)localSection.items.get(j);
        if ((localViewGroup instanceof com.solvavo.api.ui.ContainerLayout))
          ((com.solvavo.api.ui.ContainerLayout)localViewGroup).cleanup();
        else if ((localViewGroup instanceof FlexContainer))
          ((FlexContainer)localViewGroup).cleanup();
      }
      // items is set to null, so the removed section object must not be passed to the row methods
      // again.
      localSection.items = null;
    }
    localSection.setBackgroundDrawable(null);
    localSection.removeAllViews();
    this.removeViewAt(paramInt);
    this.sections.remove(paramInt);
  }

  @Override
  public final void onStart()
  {
    // Runs once. With roundedCorners and no explicit margins, the container gets 10dp side
    // margins, then every section is styled. Sections added later need requestRelayout, refresh,
    // onRefresh or relayoutRange to get their backgrounds.
    if (this.laidOut)
      return;
    if ((!this.marginsSet) && (this.roundedCorners))
    {
      this.layoutParams.leftMargin = com.solvavo.api.ui.WidgetStyle.dpToPx(10);
      this.layoutParams.rightMargin = com.solvavo.api.ui.WidgetStyle.dpToPx(10);
    }
    setLayoutParams(this.layoutParams);
    relayoutSections();
    this.laidOut = true;
  }

  @Override
  public final View getContentView()
  {
    return this;
  }

  @Override
  public final void clearSelections()
  {
    // In mode 2, every row in selectedViews has its marker reset to the unselected label, and
    // selectedContainer is kept. In mode 1, only the remembered button, or failing that the
    // remembered image marker, is reset, and the current row is forgotten.
    if (this.mode == 2)
    {
      Iterator localIterator = this.selectedViews.iterator();
      while (localIterator.hasNext())
      {
        View localView = (View)localIterator.next();
        RowStateHolder localRowState = (RowStateHolder)localView.getTag();
        View localSelectionView = localRowState.selectionView;
        localSelectionView.setTag(UNCHECKED);
        if ((localSelectionView instanceof com.solvavo.api.ui.ImageLoaderView))
          ((com.solvavo.api.ui.ImageLoaderView)localSelectionView).setUrl(this.unselectedLabel);
        else
          ((com.solvavo.api.ui.StyledButton)localSelectionView).setBaseImage(this.unselectedLabel);
      }
      this.selectedButton = null;
      this.selectedItemWidget = null;
      this.selectedViews.clear();
    }
    else if (this.mode == 1)
    {
      if (this.selectedButton != null)
      {
        this.selectedButton.setBaseImage(this.unselectedLabel);
        this.selectedButton.setTag(UNCHECKED);
        this.selectedButton = null;
        this.selectedContainer = null;
      }
      else if (this.selectedItemWidget != null)
      {
        this.selectedItemWidget.setUrl(this.unselectedLabel);
        this.selectedItemWidget.setTag(UNCHECKED);
        this.selectedItemWidget = null;
        this.selectedContainer = null;
      }
    }
  }

  @Override
  public final void requestRelayout()
  {
    relayoutSections();
  }

  @Override
  public final void setSize(int paramInt1, int paramInt2)
  {
    // The first argument is the divider thickness and the second its color. Dividers are switched
    // on for future insertions. Existing divider views, found through each section's sections list
    // and their DividerView tags, are restyled in place.
    this.dividersEnabled = true;
    this.dividerThickness = paramInt1;
    this.dividerColor = paramInt2;
    Iterator localIterator1 = this.sections.iterator();
    while (localIterator1.hasNext())
    {
      ArrayList localArrayList = ((SegmentSectionLayout)localIterator1.next()).sections;
      if (localArrayList != null)
      {
        int i = localArrayList.size();
        for (int j = 0; j < i; j++)
        {
          com.solvavo.api.ui.DividerView localDivider = (com.solvavo.api.ui.DividerView)((View)localArrayList.get(j)).getTag();
          localDivider.setColor(paramInt2);
          localDivider.setThickness(paramInt1);
          localDivider.requestLayout();
        }
      }
    }
  }

  @Override
  public final long getDefaultWidth()
  {
    // Both default sizes are configuration values read as longs.
    return ConfigReader.getLong("SegUIWidth");
  }

  @Override
  public final long getDefaultHeight()
  {
    return ConfigReader.getLong("SegUIHeight");
  }

  @Override
  public final void refresh()
  {
    relayoutSections();
  }

  public final void onRefresh()
  {
    relayoutSections();
  }

  @Override
  public final void setBackgroundWidget(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // A nonzero radius, from the header skin or else the default skin, replaces headerRadius.
    // styleSection applies the skin itself to each header.
    this.headerSkin = paramWidgetStyle;
    int i = 0;
    if (paramWidgetStyle != null)
    {
      i = paramWidgetStyle.getCornerRadius();
      if ((i == 0) && (this.defaultSkin != null))
        i = this.defaultSkin.getCornerRadius();
    }
    else if (this.defaultSkin != null)
    {
      i = this.defaultSkin.getCornerRadius();
    }
    if (i != 0)
      this.headerRadius = i;
  }

  @Override
  public final int getMode()
  {
    return this.mode;
  }

  @Override
  public final View getView()
  {
    // Built once and cached. The wrapper scrolls vertically, holds this container as its child and
    // takes the visibility saved by setTouchMode.
    if (this.scrollWrapper != null)
      return this.scrollWrapper;
    this.scrollWrapper = new SegmentSizedView(this, KonyMain.getActContext());
    this.scrollWrapper.setScrollContainer(true);
    this.scrollWrapper.setScrollMode(com.solvavo.api.ui.ScrollHostView.SCROLL_VERTICAL);
    this.scrollWrapper.addView(this);
    this.scrollWrapper.setVisibility(this.visibilityState);
    return this.scrollWrapper;
  }

  @Override
  public final void removeAllSections()
  {
    // Clears views, sections and selection references together. Mode, skins and radii stay.
    super.removeAllViews();
    this.sections.clear();
    if (this.selectedViews != null)
      this.selectedViews.clear();
    this.selectedButton = null;
    this.selectedItemWidget = null;
    this.selectedContainer = null;
  }

  public final void relayoutSections()
  {
    // Restyles every section in list order. styleSection and styleRows use each section's index to
    // decide first- and last-section corners, so the list must already be in its final order.
    Iterator localIterator = this.sections.iterator();
    while (localIterator.hasNext())
    {
      SegmentSectionLayout localSection = (SegmentSectionLayout)localIterator.next();
      styleSection(localSection);
    }
  }

  public final void clearContextMenuItems()
  {
    this.contextMenuItems.clear();
  }

  public final void removeRows(int paramInt1, int paramInt2, int paramInt3)
  {
    // The second and third arguments are the first and last rows, both inclusive, of the section
    // given by the first. A last row at or past the end removes every child from the first row on.
    // Otherwise the range also takes the divider after the last row, unless that row is the
    // section's last.
    SegmentSectionLayout localSection = (SegmentSectionLayout)this.sections.get(paramInt1);
    int i = childIndex(paramInt2, localSection);
    int j = localSection.items.size();
    int k;
    if (paramInt3 >= j)
    {
      k = localSection.getChildCount();
      int m = k - i;
      if (m < k)
        k = m;
      paramInt3 = j;
    }
    else
    {
      int m = childIndex(paramInt3, localSection);
      // Example without header, dividers on, five rows, removing rows 1 to 2: i is 2 and m is 4,
      // so k is 5 - 2 + 1 = 4. That removes row, divider, row, divider and leaves rows 0, 3 and 4
      // with their dividers.
      k = ((this.dividersEnabled) && (paramInt3 < j - 1) ? m + 1 : m) - i + 1;
    }
    // Checked rows in the range leave selectedViews; the divider views in the range are simply not
    // found there.
    if (this.selectedViews != null)
    {
      int m = k + i;
      for (int n = i; n < m; n++)
        this.selectedViews.remove(localSection.getChildAt(n));
    }
    this.selectedContainer = null;
    localSection.removeViews(i, k);
    // The inclusive end becomes exclusive for subList, capped at the row count.
    paramInt3++;
    int n = paramInt3 < j ? paramInt3 : j;
    localSection.items.subList(paramInt2, n).clear();
  }

  @Override
  public final int getSelectedIndex()
  {
    // Flat index across sections, counting rows only: with sections of 3 and 4 rows, row 1 of the
    // second section gives 4. Returns -1 when nothing is current or the row is no longer in any
    // section.
    if (this.selectedContainer != null)
    {
      ViewGroup localViewGroup = this.selectedContainer;
      int i = 0;
      Iterator localIterator = this.sections.iterator();
      while (localIterator.hasNext())
      {
        SegmentSectionLayout localSegmentContainer2 = (SegmentSectionLayout)localIterator.next();
        int j = localSegmentContainer2.items.indexOf(localViewGroup);
        if (j != -1)
          return i + j;
        i += localSegmentContainer2.items.size();
      }
    }
    return -1;
  }

  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    // The menu is rebuilt from scratch each time, and an icon is set only when the entry's icon
    // name loads a drawable. The long-pressed row becomes current only when there are entries to
    // show.
    paramContextMenu.clear();
    if (!this.contextMenuItems.isEmpty())
    {
      Iterator localIterator = this.contextMenuItems.iterator();
      while (localIterator.hasNext())
      {
        com.solvavo.api.ui.MenuEntry localMenuEntry = (com.solvavo.api.ui.MenuEntry)localIterator.next();
        // Item ids are the entry's key hash codes, and onMenuItemClick matches on them. Two entries
        // with equal hashes would resolve to the first one.
        MenuItem localMenuItem = paramContextMenu.add(0, localMenuEntry.key.hashCode(), 0, localMenuEntry.title);
        Drawable localDrawable = com.solvavo.api.ui.WidgetStyle.loadDrawable(localMenuEntry.iconName);
        if (localDrawable != null)
          localMenuItem.setIcon(localDrawable);
        localMenuItem.setOnMenuItemClickListener(this);
      }
      this.selectedContainer = ((ViewGroup)paramView);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    // Every intercepted event goes to the listener from setDataSource first. The result comes from
    // LinearLayout, so interception is unchanged and children still get their touches.
    if (this.touchListener != null)
      this.touchListener.handleTouch(paramMotionEvent);
    return super.onInterceptTouchEvent(paramMotionEvent);
  }

  @Override
  public boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    // Without a handler the click is not consumed. Otherwise the first entry whose key hash equals
    // the item id goes to the handler, and finding no match also returns false.
    if (this.contextMenuHandler != null)
    {
      Iterator localIterator = this.contextMenuItems.iterator();
      com.solvavo.api.ui.MenuEntry localMenuEntry;
      do
      {
        if (!localIterator.hasNext())
          return false;
        localMenuEntry = (com.solvavo.api.ui.MenuEntry)localIterator.next();
      }
      while (paramMenuItem.getItemId() != localMenuEntry.key.hashCode());
      this.contextMenuHandler.onItemSelected(localMenuEntry);
      return true;
    }
    return false;
  }

  @Override
  public final void setSecondWidget(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // The focused and selected states both draw from this skin. A nonzero resolved radius, from
    // this skin or else the default skin, replaces focusedRadius.
    this.focusedSkin = paramWidgetStyle;
    int i = 0;
    if (paramWidgetStyle != null)
    {
      i = paramWidgetStyle.getCornerRadius();
      if ((i == 0) && (this.defaultSkin != null))
        i = this.defaultSkin.getCornerRadius();
    }
    else if (this.defaultSkin != null)
    {
      i = this.defaultSkin.getCornerRadius();
    }
    if (i != 0)
      this.focusedRadius = i;
  }

  @Override
  public final void setFocus()
  {
    // Focusable in touch mode is switched on only around requestFocus, so the call works in touch
    // mode without leaving the container able to take focus on later touches.
    setFocusableInTouchMode(true);
    requestFocus();
    setFocusableInTouchMode(false);
  }

  @Override
  public final void setHeight(int paramInt)
  {
    // Writes into the same params object that onStart applies, so margins set earlier are kept.
    this.layoutParams.height = paramInt;
    setLayoutParams(this.layoutParams);
  }

  @Override
  public final void setMode(int paramInt)
  {
    // Mode 2 gets a new empty selectedViews, dropping any earlier list. Other modes leave the
    // existing list alone.
    this.mode = paramInt;
    if (paramInt == 2)
      this.selectedViews = new ArrayList(1);
  }

  @Override
  public final void removeChild(int paramInt1, int paramInt2)
  {
    // The first argument is the row index and the second the section index.
    SegmentSectionLayout localSection = (SegmentSectionLayout)this.sections.get(paramInt2);
    int i = childIndex(paramInt1, localSection);
    if (this.selectedViews != null)
      this.selectedViews.remove(localSection.getChildAt(i));
    // When the row is the last child, the divider before it also goes, if there is one. Otherwise
    // the child that slides into its slot is removed when it is a recorded divider. Example: with
    // rows A, divider, B, removing B removes child 2, then the divider at child 1.
    if (i == localSection.getChildCount() - 1)
    {
      localSection.removeViewAt(i);
      if ((this.dividersEnabled) && (localSection.items.size() > 1))
      {
        int j = --i;
        View localView = localSection.getChildAt(j);
        localSection.removeViewAt(j);
        localSection.sections.remove(localView);
        localView.getTag();
      }
    }
    else
    {
      localSection.removeViewAt(i);
      if ((this.dividersEnabled) && (localSection.sections != null) && (localSection.sections.contains(localSection.getChildAt(i))))
      {
        int k = i;
        View localView = localSection.getChildAt(k);
        localSection.removeViewAt(k);
        localSection.sections.remove(localView);
        localView.getTag();
      }
    }
    localSection.items.remove(paramInt1);
    // A section without a header that loses its last row is removed, together with its view at the
    // same index, so later section indexes shift down by one.
    if ((localSection.sectionData == null) && (localSection.items.size() == 0))
    {
      this.sections.remove(paramInt2);
      super.removeViewAt(paramInt2);
    }
    this.selectedContainer = null;
  }

  @Override
  public final void setFifthWidget(com.solvavo.api.ui.WidgetStyle paramWidgetStyle)
  {
    // Unlike the other skin setters, a nonzero resolved radius here overwrites all five radii.
    // Calling it after setSecondWidget, setThirdWidget, setFourthWidget or setBackgroundWidget
    // replaces their radii.
    this.normalSkin = paramWidgetStyle;
    int i = 0;
    if (paramWidgetStyle != null)
    {
      i = paramWidgetStyle.getCornerRadius();
      if ((i == 0) && (this.defaultSkin != null))
        i = this.defaultSkin.getCornerRadius();
    }
    else if (this.defaultSkin != null)
    {
      i = this.defaultSkin.getCornerRadius();
    }
    if (i != 0)
    {
      this.focusedRadius = i;
      this.headerRadius = i;
      this.enabledRadius = i;
      this.pressedRadius = i;
      this.normalRadius = i;
    }
  }

  @Override
  public final void scrollToItemAt(int paramInt1, int paramInt2)
  {
    // The first argument is the section and the second the row. When selectable, -1 in either
    // clears the current row's selected state and focus; otherwise the old row is deselected and
    // the new one selected. When not selectable, only the current row changes.
    if (this.selectable)
    {
      if ((paramInt1 == -1) || (paramInt2 == -1))
      {
        if (this.selectedContainer != null)
        {
          this.selectedContainer.setSelected(false);
          this.selectedContainer.clearFocus();
          this.selectedContainer = null;
        }
      }
      else
      {
        if (this.selectedContainer != null)
          this.selectedContainer.setSelected(false);
        this.selectedContainer = getRowAt(paramInt1, paramInt2);
        if (this.selectedContainer != null)
          this.selectedContainer.setSelected(true);
      }
    }
    else
      this.selectedContainer = getRowAt(paramInt1, paramInt2);
    // Passes the row up the parent chain as the focused child.
    if (this.selectedContainer != null)
      requestChildFocus(this.selectedContainer, this.selectedContainer);
  }

  @Override
  public final void moveToItemAt(int paramInt1, int paramInt2)
  {
    // Scrolling first leaves selectedContainer on the target row, and in mode 1 that row's marker
    // is then checked.
    scrollToItemAt(paramInt1, paramInt2);
    if (this.mode == 1)
      toggleSelection(this.selectedContainer);
  }

  public final void relayoutRange(int paramInt1, int paramInt2)
  {
    // The second argument is a section count. A start at or past the end is pulled back so the
    // range ends at the last section: with 5 sections, start 7 and count 2 become sections 3 and
    // 4. The loop also stops at the section count.
    if ((this.sections == null) || (paramInt1 < 0))
      return;
    int i = this.sections.size();
    if (paramInt1 >= i)
      paramInt1 = i - paramInt2;
    int j = paramInt1 + paramInt2 - 1;
    for (int k = paramInt1; (k <= j) && (k < i); k++)
    {
      SegmentSectionLayout localSection = (SegmentSectionLayout)this.sections.get(k);
      styleSection(localSection);
    }
  }
}
