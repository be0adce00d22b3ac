/*
 * Wraps an Android Button in its own LinearLayout and builds the button's look from per-state
 * styles, images and padding. The style setters and image setters only store drawables and sizes.
 * applyBackground merges them into one background, either a single drawable or a
 * StateListDrawable, and a matching text ColorStateList. attachToContainer must run once before
 * the container is used, and it applies the background for the first time. Bitmaps decoded from
 * bytes, a Uri or a Bitmap are kept in decodedBitmap and recycled before a replacement is stored,
 * and cleanup detaches and recycles the stored drawables.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.animation.BackgroundProvider;
import app.animation.BitmapDecoder;
import app.animation.BitmapHolderDrawable;
import app.animation.PaddedDrawable;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * 样式化按钮组件，继承自Android Button。
 */
public final class StyledButton extends Button implements ScalableView, MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
    /** 禁用状态集合 */
    private static final int[] disabledStateSet = { -android.R.attr.state_enabled };

    /**
     * Layout params for the button inside containerLayout; only setFullWidth and
     * setMatchParentHeight change them.
     */
    private LinearLayout.LayoutParams outerParams;
    /**
     * Layout params for containerLayout within its parent. The size, weight, gravity and padding
     * setters write here, and attachToContainer or relayout apply them.
     */
    private LinearLayout.LayoutParams contentParams;

    private Context context;
    private LinearLayout containerLayout;

    /**
     * Created by the first non-blank setOverlayText, and drawn over the button in onDraw while
     * hasOverlayText is true.
     */
    private BadgeRenderer textOverlay = null;

    private boolean attached = false;
    private boolean hasOverlayText = false;
    /**
     * True once a decoded image gave a positive long side; onMeasure then derives the height from
     * the image proportions. setBaseImage clears it.
     */
    private boolean aspectScaled;
    private boolean matchParentHeight;
    /**
     * Stored by setScalable and returned by isFocusRequested; nothing else here reads it.
     */
    private boolean touchable = false;

    /**
     * When it builds a non-null drawable, applyBackground uses that drawable alone and skips the
     * per-state drawables and the text colors.
     */
    private BackgroundProvider backgroundProvider;
    /**
     * Image that applyBackground copies into normalDrawable.
     */
    private Drawable baseImage = null;
    /**
     * Image that applyBackground copies into focusedDrawable. applyBitmap and setImageUri make it
     * the same drawable as baseImage, so a decoded image shows in both states.
     */
    private Drawable overlayImage = null;
    private Drawable focusedDrawable = null;
    private Drawable normalDrawable = null;
    private Drawable disabledDrawable = null;
    private Drawable pressedDrawable = null;
    /**
     * Padding as passed to setBasePadding; it stays fixed while scaledPadding is recomputed from
     * it.
     */
    private Rect basePadding = null;
    /**
     * Padding that applyBackground uses. It is null until setBasePadding runs, and applyBackground
     * then falls back to default padding.
     */
    private Rect scaledPadding = null;

    /**
     * Bitmap owned by this button; recycleBitmap frees it before another one is stored.
     */
    private Bitmap decodedBitmap = null;
    private ColorStateList textColors;
    private StateListDrawable stateDrawable;

    /**
     * Theme background captured in init before any style is set. It serves as the fallback, and
     * applyBackground prunes state drawables that equal it.
     */
    private Drawable defaultBackground;

    private WidgetStyle pressedStyle = null;
    private WidgetStyle enabledStyle = null;
    private WidgetStyle disabledStyle = null;
    private WidgetStyle focusedStyle = null;

    /**
     * Left, top, right and bottom, in that order, as copied by setPaddingValues.
     */
    private int[] paddingValues = { 0, 0, 0, 0 };
    /**
     * Larger and smaller side of the last decoded image; onMeasure uses them for the height ratio.
     */
    private int sourceLongSide;
    private int sourceShortSide;
    /**
     * -1 marks that no override is set; any other value is reapplied as the text color after each
     * state style.
     */
    private int textColorOverride = -1;
    private int scalePercent;

    private Vector contextMenuItems = null;
    private MenuItemClickHandler menuClickListener = null;
    
    private Handler mHandler; //Handler for post() API

    public StyledButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public StyledButton(Context ctx, int style) {
        super(ctx, null, 0);
        context = ctx;
        init();
    }
    
    /**
     * Spans the underline over the whole text only when the style asks for it. Otherwise plain
     * text is set, which drops any earlier underline.
     */
    private void setStyledText(String text, WidgetStyle style){
    	if (style != null && style.isUnderlineText()) {
            SpannableString spanStr = new SpannableString(text);
            spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
            super.setText(spanStr);
        } else {
        	super.setText(text);
        }
    }
    
    /**
     * Picks one style from the current state. Pressed uses pressedStyle and falls back to
     * focusedStyle; focused uses focusedStyle only; any other state uses enabledStyle, or only the
     * font without underline when there is none.
     */
    private void applyStateStyle() {
        if (isPressed()) {
            if (pressedStyle != null)
                pressedStyle.applyFullStyle(this);
            else if (focusedStyle != null)
                focusedStyle.applyFullStyle(this);
        } else if (isFocused()) {
            if (focusedStyle != null)
                focusedStyle.applyFullStyle(this);
        } else {
            if (enabledStyle != null)
                enabledStyle.applyFullStyle(this);
            else {
                WidgetStyle.applyFontWithUnderline(this, false);
            }
        }
        // Checked last, so a color from setTextColorFromStyle wins over the color the style just
        // applied.
        if (textColorOverride != -1) {
            setTextColor(textColorOverride);
        }
    }

    /**
     * Package-private so that ImageLoadTask can free the old bitmap before applying its own.
     */
    final void recycleBitmap() {
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
    }

    private void init() {
        // Must be read before any style setter replaces the background, because this is the only
        // copy of the theme default that is kept.
        defaultBackground = getBackground();
        normalDrawable = defaultBackground;
        containerLayout = new LinearLayout(context);
        contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setOnCreateContextMenuListener(this);
        if (KonyMain.mSDKVersion > 14) {
            this.setDrawingCacheEnabled(true);
        }
    }

    /**
     * Besides setting the height, the flag turns on applyHeightConstraint.
     */
    public final void setMatchParentHeight(boolean h) {
        outerParams.height = h ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        matchParentHeight = h;
    }

    @Override
    public final void setScalable(boolean touchableParam) {
        touchable = touchableParam;
    }

    public final void setContentGravity(int grav) {
        contentParams.gravity = grav;
        containerLayout.setGravity(grav);
        // The tag lets code that holds the container get back to this button.
        containerLayout.setTag(this);
    }

    /**
     * Takes the size from options filled by the decode; for 640 x 480 the long side is 640 and the
     * short side 480, in either orientation. aspectScaled is only ever set here, so a zero size
     * keeps the earlier flag. decodedBitmap is not touched here; callers that own the bitmap
     * assign it themselves.
     */
    public final void applyBitmap(BitmapFactory.Options opt, Bitmap bitmap) {
        baseImage = new BitmapHolderDrawable(bitmap);
        overlayImage = baseImage;
        
        if (opt.outWidth > opt.outHeight) {
            this.sourceLongSide = opt.outWidth;
            this.sourceShortSide = opt.outHeight;
        } else {
            this.sourceLongSide = opt.outHeight;
            this.sourceShortSide = opt.outWidth;
        }
        
        if (this.sourceLongSide > 0) {
            aspectScaled = true;
        }
    }

    public final void setBackgroundProvider(BackgroundProvider provider) {
        backgroundProvider = provider;
    }

    /**
     * A drawable loaded by path carries no source size, so the aspect-ratio height is turned off.
     */
    public final void setBaseImage(String imagePath) {
        if (imagePath != null) {
            baseImage = WidgetStyle.loadDrawable(imagePath);
        } else {
            baseImage = null;
        }
        aspectScaled = false;
    }

    public final void setOverlayImage(String overlayPath) {
        if (overlayPath != null) {
            overlayImage = WidgetStyle.loadDrawable(overlayPath);
        } else {
            overlayImage = null;
        }
    }

    /**
     * Scales each side of basePadding with integer division, then rebuilds the background. For
     * example, a left side of 20 at 150 percent gives 30, and 15 at 50 percent gives 7. Without
     * setBasePadding, only the background is rebuilt.
     */
    @Override
    public final void setScalePercent(int percent) {
        scalePercent = percent;
        if (basePadding != null && scaledPadding != null) {
            int leftPad = basePadding.left;
            int topPad = basePadding.top;
            int rightPad = basePadding.right;
            int bottomPad = basePadding.bottom;
            scaledPadding.left = leftPad * percent / 100;
            scaledPadding.top = topPad * percent / 100;
            scaledPadding.right = rightPad * percent / 100;
            scaledPadding.bottom = bottomPad * percent / 100;
        }
        this.applyBackground();
    }

    /**
     * Acts only when match-parent height is on. The minimum height goes on the container, and
     * layout is requested only when the measured height differs.
     */
    public final void applyHeightConstraint(int height) {
        if (matchParentHeight) {
            int convertedHeight = LayoutUtils.heightWithPadding(height, paddingValues);
            if (this.getMeasuredHeight() != convertedHeight) {
                containerLayout.setMinimumHeight(convertedHeight);
                containerLayout.requestLayout();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void setAccessibilityDescription (String description) {
        // Does nothing at SDK level 3 or below. On 16 and later, a null description marks the view
        // as not important for accessibility; older versions clear the description instead.
        if (KonyMain.mSDKVersion > 3) {
            if (description != null) {
                setContentDescription(description);
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    this.setContentDescription("");
                }
            }
        }
    }

    /**
     * Same size and aspect logic as applyBitmap, and the bitmap is also kept in decodedBitmap so
     * it can be recycled later.
     */
    public final void setImageUri(Uri uri) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap loaded = BitmapDecoder.decode(uri, opt);
        // The old bitmap is recycled only when the new decode succeeds.
        if (loaded != null) {
            this.recycleBitmap();
            decodedBitmap = loaded;
            baseImage = new BitmapHolderDrawable(loaded);
            overlayImage = baseImage;
            
            if (opt.outWidth > opt.outHeight) {
                sourceLongSide = opt.outWidth;
                sourceShortSide = opt.outHeight;
            } else {
                sourceLongSide = opt.outHeight;
                sourceShortSide = opt.outWidth;
            }
            
            if (sourceLongSide > 0) {
                aspectScaled = true;
            }
        }
    }

    public final void setMenuClickListener(MenuItemClickHandler listener) {
        menuClickListener = listener;
    }

    /**
     * Copies exactly four values, so the array needs at least four entries. The padding goes to
     * the container, not to the button itself.
     */
    public final void setPaddingValues(int[] padding) {
        for (int i = 0; i < 4; ++i) {
            paddingValues[i] = padding[i];
        }
        LayoutUtils.applyPadding(paddingValues, containerLayout, contentParams);
    }

    public final void setBaseDrawable(Drawable drawable) {
        this.normalDrawable = drawable;
    }

    /**
     * Decoding runs in the background, so the background is rebuilt after the task finishes, not
     * when this returns. A null stream is ignored.
     */
    public final void setImageStream(InputStream stream) {
        if (stream != null) {
            // The task recycles the old bitmap when it finishes.
            new ImageLoadTask(this).execute(new InputStream[]{stream});
        }
    }

    /**
     * Blank or whitespace-only text hides the overlay but keeps the renderer for reuse.
     * postInvalidate allows this to be called off the UI thread.
     */
    public final void setOverlayText(String text, WidgetStyle style) {
        if (text == null || text.trim().length() <= 0) {
            if (textOverlay != null) {
                textOverlay.setText("");
            }
            hasOverlayText = false;
        } else {
            // 如果文本输入不为空，初始化或设置徽章渲染器
            if (textOverlay == null) {
                textOverlay = new BadgeRenderer(this);
            }
            textOverlay.setText(text);
            if (style != null) {
                textOverlay.applyStyle(style);
            }
            hasOverlayText = true;
        }
        this.postInvalidate();
    }

    /**
     * Both rects start equal, and scaledPadding only diverges once setScalePercent runs. The array
     * needs four entries in left, top, right, bottom order.
     */
    public final void setBasePadding(int[] padding) {
        basePadding = new Rect();
        basePadding.left = padding[0];
        basePadding.top = padding[1];
        basePadding.right = padding[2];
        basePadding.bottom = padding[3];
        
        scaledPadding = new Rect();
        scaledPadding.left = padding[0];
        scaledPadding.top = padding[1];
        scaledPadding.right = padding[2];
        scaledPadding.bottom = padding[3];
    }

    /**
     * Callbacks are cleared before each recycle so the drawables no longer invalidate this view.
     * Afterwards the background is removed and the context menu and click listeners are dropped.
     */
    @SuppressWarnings("deprecation")
    public final void cleanup() {
        if (stateDrawable != null) {
            stateDrawable.setCallback(null);
        }
        stateDrawable = null;
        if (normalDrawable != null) {
            normalDrawable.setCallback(null);
        }
        WidgetStyle.recycleDrawable(normalDrawable);
        
        if (baseImage != null) {
            baseImage.setCallback(null);
        }
        WidgetStyle.recycleDrawable(baseImage);
        
        if (focusedDrawable != null) {
            focusedDrawable.setCallback(null);
        }
        WidgetStyle.recycleDrawable(focusedDrawable);
        
        if (overlayImage != null) {
            overlayImage.setCallback(null);
        }
        WidgetStyle.recycleDrawable(overlayImage);
        
        if (disabledDrawable != null) {
            disabledDrawable.setCallback(null);
        }
        WidgetStyle.recycleDrawable(disabledDrawable);
        
        if (defaultBackground != null) {
            defaultBackground.setCallback(null);
        }
        WidgetStyle.recycleDrawable(defaultBackground);
        
        setBackgroundDrawable(null);
        setOnCreateContextMenuListener(null);
        setOnClickListener(null);
    }

    /**
     * Every press, focus or enabled change re-runs the state style, so the font and the color
     * follow the state.
     */
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        applyStateStyle();
    }

    /**
     * With state -1, any visibility other than 0 (VISIBLE) becomes GONE (8) for the button, so
     * INVISIBLE (4) also becomes GONE. The container always gets the visibility exactly as passed.
     */
    public final void setVisibilityState(int state, int visibility) {
        if (state == -1) {
            int invis = (visibility == 0) ? 0 : 8;
            setVisibility(invis);
        } else {
            setVisibility(visibility);
        }
        containerLayout.setVisibility(visibility);
    }

    /**
     * Falls back to the theme background when there is no style, or when the style gives no
     * background and is disabled. A style that is not disabled can leave normalDrawable null.
     * Nothing is redrawn until applyBackground runs.
     */
    @SuppressWarnings("deprecation")
    public final void setEnabledStyle(WidgetStyle style) {
        enabledStyle = style;
        boolean applied = false;
        if (style != null) {
            normalDrawable = style.getStyledBackground(true);
            if (normalDrawable != null || !style.isDisabled()) {
                applied = true;
            }
        }
        if (!applied) {
            normalDrawable = defaultBackground;
        }
    }

    /**
     * Registering again puts the listener back after cleanup has removed it.
     */
    public final void setContextMenuItems(Vector menuItems) {
        contextMenuItems = menuItems;
        this.setOnCreateContextMenuListener(this);
    }

    /**
     * The attached flag guards this because adding a view that already has a parent throws
     * IllegalStateException. The first call also gives the container contentParams.
     */
    public final void attachToContainer() {
        if (!attached) {
            containerLayout.addView(this, outerParams);
            containerLayout.setLayoutParams(contentParams);
            /** 初始应用背景设置 */
            applyBackground();
            attached = true;
        }
    }

    public final View getContainer() {
        return containerLayout;
    }

    /**
     * Re-derives the normal, focused and pressed drawables from the stored styles and then
     * rebuilds. The disabled drawable is kept as it is.
     */
    @SuppressWarnings("deprecation")
    public final void refreshStyles() {
        setEnabledStyle(enabledStyle);
        setFocusedStyle(focusedStyle);
        setPressedStyle(pressedStyle);
        applyBackground();
    }

    @Override
    public final void reapplyScale() {
        setScalePercent(scalePercent);
    }

    @Override
    public final boolean isFocusRequested() {
        return touchable;
    }

    /**
     * Decodes synchronously on the calling thread, and the old bitmap is freed only after a
     * successful decode.
     */
    public final void setImageBytes(byte[] bytes) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap loaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
        if (loaded != null) {
            this.recycleBitmap();
            applyBitmap(opt, loaded);
            decodedBitmap = loaded;
        }
    }

    /**
     * Works out the padding first and then picks the background source. A provider drawable wins
     * outright; otherwise the images replace the normal and focused drawables and the per-state
     * set is built.
     */
    @SuppressWarnings("deprecation")
    public final void applyBackground() {
        Rect padRect = new Rect();
        if (scaledPadding == null) {
            // 未设置内边距时赋予默认值
            if (this.defaultBackground != null) {
                defaultBackground.getPadding(padRect);
            } else {
                // With no theme background, the fallback is 12 dp on the sides and bottom and 8 dp
                // on top.
                padRect.left = WidgetStyle.dpToPx(12);
                padRect.top = WidgetStyle.dpToPx(8);
                padRect.right = WidgetStyle.dpToPx(12);
                padRect.bottom = WidgetStyle.dpToPx(12);
            }
        } else {
            padRect.left = scaledPadding.left;
            padRect.right = scaledPadding.right;
            padRect.top = scaledPadding.top;
            padRect.bottom = scaledPadding.bottom;
        }

        Drawable bgDrawable = null;
        if (backgroundProvider != null) {
            bgDrawable = backgroundProvider.buildDrawable();
        }

        // On this path, the text colors and the state style are not rebuilt.
        if (bgDrawable != null) {
            setBackgroundDrawable(bgDrawable);
            setPadding(padRect.left, padRect.top, padRect.right, padRect.bottom);
        } else {
            if (overlayImage != null) {
                focusedDrawable = overlayImage;
            }
            if (baseImage != null) {
                normalDrawable = baseImage;
            }

            // A PaddedDrawable takes the computed padding itself instead of the view holding it.
            if (normalDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) normalDrawable).applyPadding(padRect);
            }
            // Drawables equal to the theme default are dropped so that an unstyled button gets one
            // background rather than a state list. When all three equal the default, focused and
            // pressed are dropped; when only focused and pressed equal it, pressed is dropped.
            if (normalDrawable == defaultBackground && focusedDrawable == defaultBackground && pressedDrawable == defaultBackground) {
                focusedDrawable = null;
                pressedDrawable = null;
            }
            if (focusedDrawable == defaultBackground && pressedDrawable == defaultBackground) {
                pressedDrawable = null;
            }

            // With no state-specific drawables, the normal drawable is the whole background. Its
            // padding comes from the PaddedDrawable when there is one, and from padRect otherwise.
            if (focusedDrawable == null && pressedDrawable == null && disabledDrawable == null) {
                setBackgroundDrawable(null);
                setBackgroundDrawable(normalDrawable);
                if (normalDrawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) normalDrawable).getPadding(padRect);
                }
                setPadding(padRect.left, padRect.top, padRect.right, padRect.bottom);
            } else {
                if (focusedDrawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) focusedDrawable).applyPadding(padRect);
                }
                if (pressedDrawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) pressedDrawable).applyPadding(padRect);
                }
                if (disabledDrawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) disabledDrawable).applyPadding(padRect);
                }

                // StateListDrawable uses the first entry whose states match, so
                // pressed-enabled-focused must come before focused. For pressed and enabled
                // without focus, the first two entries are skipped and the third is used; a
                // disabled button matches only the last entry. Pressed falls back to focused when
                // there is no pressed drawable.
                stateDrawable = new StateListDrawable();
                Drawable pressFocusDraw = (pressedDrawable != null ? pressedDrawable : focusedDrawable);
                stateDrawable.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, pressFocusDraw);
                stateDrawable.addState(FOCUSED_STATE_SET, focusedDrawable);
                Drawable pressEnabledDraw = (pressedDrawable != null ? pressedDrawable : focusedDrawable);
                stateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressEnabledDraw);
                stateDrawable.addState(ENABLED_STATE_SET, normalDrawable);
                Drawable disDrawable = (disabledDrawable != null ? disabledDrawable : normalDrawable);
                stateDrawable.addState(disabledStateSet, disDrawable);
                
                setBackgroundDrawable(stateDrawable);
                // A constant size makes the list report the size of its largest child, so
                // switching state does not change the button's size.
                DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
                state.setConstantSize(true);

                // View padding is set only when no drawable supplies its own padding.
                if (!(normalDrawable instanceof PaddedDrawable) && !(focusedDrawable instanceof PaddedDrawable)
                        && !(pressedDrawable instanceof PaddedDrawable) && !(disabledDrawable instanceof PaddedDrawable)) {
                    setPadding(padRect.left, padRect.top, padRect.right, padRect.bottom);
                }
            }
            // Uses the same state order as the background list, so the same first-match rule picks
            // the color. A missing style inherits down the chain from enabled to focused to
            // pressed. For example, with only a blue enabled style, the button is blue when
            // enabled, focused or pressed, and gray when disabled.
            int[][] stateArrays = { PRESSED_ENABLED_FOCUSED_STATE_SET, FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET,
                    disabledStateSet, ENABLED_STATE_SET };
            int defaultColor = -16777216; // 默认黑色
            int enableColor = defaultColor;
            if (enabledStyle != null) {
                enableColor = enabledStyle.getTextColor();
            }
            int focusColor = enableColor;
            if (focusedStyle != null) {
                focusColor = focusedStyle.getTextColor();
            }
            int pressColor = focusColor;
            if (pressedStyle != null) {
                pressColor = pressedStyle.getTextColor();
            }
            int disabledColor = -7829368; // 默认灰色
            if (disabledStyle != null) {
                disabledColor = disabledStyle.getTextColor();
            }
            int[] colorArray = { pressColor, focusColor, pressColor, disabledColor, enableColor };
            textColors = new ColorStateList(stateArrays, colorArray);
            setTextColor(textColors);
            // Runs last so the state style and any override color are applied on top of the list
            // just set.
            applyStateStyle();

        }
    }

    /**
     * Pushes changed size or weight params to the container and rebuilds the background.
     */
    public final void relayout() {
        containerLayout.setLayoutParams(contentParams);
        applyBackground();
    }

    /**
     * A disabled style without a background maps to the theme default, which applyBackground may
     * then prune. A null style clears the drawable.
     */
    public final void setPressedStyle(WidgetStyle style) {
        pressedStyle = style;
        if (style != null) {
            pressedDrawable = style.getStyledBackground(true);
            if (pressedDrawable == null && style.isDisabled()) {
                pressedDrawable = defaultBackground;
            }
        } else {
            pressedDrawable = null;
        }

    }

    public final void setDisabledStyle(WidgetStyle style) {
        disabledStyle = style;
        if (style != null) {
            disabledDrawable = style.getStyledBackground(true);
        } else {
            disabledDrawable = null;
        }
    }

    /**
     * Stores the color so that applyStateStyle keeps reapplying it after state changes.
     */
    public final void setTextColorFromStyle(WidgetStyle style) {
        textColorOverride = style.getTextColor();
        setTextColor(style.getTextColor());
    }

    /**
     * Item ids are the hash codes of the entry ids, and hidden entries are skipped. The menu is
     * cleared first so items do not pile up across openings.
     */
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        menu.clear();
        if(contextMenuItems != null){
            for(Enumeration e = contextMenuItems.elements(); e.hasMoreElements();){
                MenuEntry menuItem = (MenuEntry) e.nextElement();
                if (menuItem.visible) {
                    MenuItem contextItem = menu.add(0, menuItem.id.hashCode(), 0, menuItem.title);
                    contextItem.setOnMenuItemClickListener(this);
                }
            }
        }
    }

    /**
     * The overlay is drawn after the button, so it appears on top.
     */
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasOverlayText) {
            textOverlay.draw(canvas);
        }
    }

    /**
     * Keeps the measured width and sets height = width x short side / long side. For width 300 and
     * a 400 x 200 image, 300 x 200 / 400 = 150, and a 200 x 400 image gives the same 150. The
     * product is computed in int before the division.
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectScaled) {
            int measuredW = this.getMeasuredWidth();
            int heightRatio = measuredW * this.sourceShortSide;
            int aspectHeight = heightRatio / this.sourceLongSide;
            setMeasuredDimension(getMeasuredWidth(), aspectHeight);
        }
    }

    /**
     * Matches on hash code and notifies only the first matching entry. It returns false when
     * nothing matched or no listener is set, so the menu's default handling runs.
     */
    public final boolean onMenuItemClick(MenuItem item) {
        if (menuClickListener != null && contextMenuItems != null) {
            for (Iterator it = contextMenuItems.iterator(); it.hasNext();) {
                MenuEntry entry = (MenuEntry) it.next();
                if (item.getItemId() == entry.id.hashCode()) {
                    menuClickListener.onItemSelected(entry);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean post(Runnable action) {
        boolean result = false;
        // On API 24 and later, posting on a detached view is routed to a handler on the main
        // looper so the action still runs instead of waiting for attachment.
        if (Build.VERSION.SDK_INT >= 24 && action != null && !isAttachedToWindow()) {
            mHandler = new Handler(Looper.getMainLooper());
            result = mHandler.post(action);
        } else {
            result = super.post(action);
        }
        return result;
    }

    /**
     * Only stored; it takes effect when the container params are next applied.
     */
    public final void setHeight(int height) {
        contentParams.height = height;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 and decodes it again, so the button owns a
     * separate bitmap and any alpha is lost. The old bitmap is recycled first, even if the new
     * decode then fails.
     */
    @SuppressWarnings("deprecation")
    public final void setImageBitmap(Bitmap bitmap) {
        this.recycleBitmap();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        byte[] imageData = outStream.toByteArray();
        if (imageData != null && imageData.length > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            Bitmap decoded = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opt);
            if (decoded != null) {
                applyBitmap(opt, decoded);
                decodedBitmap = decoded;
            }
        }
    }

    /**
     * The current focus decides which style's underline setting is used.
     */
    public final void setText(String text) {
    	if(this.hasFocus()==true){
    		setStyledText(text, enabledStyle);
    	}else{
    		setStyledText(text, focusedStyle);
    	}
    }

    /**
     * A width of 0 with a weight lets the parent LinearLayout share out the remaining width by
     * weight.
     */
    public final void setWeight(float weight) {
        contentParams.width = 0;
        contentParams.weight = weight;
    }

    /**
     * Sets both the container width and the button's own width.
     */
    public final void setWidth(int width) {
        contentParams.width = width;
        super.setWidth(width);
    }

    /**
     * Filling applies both to the button in its container and to the container in its parent, so
     * the button spans the parent.
     */
    public final void setFullWidth(boolean fill) {
        outerParams.width = fill ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        contentParams.width = fill ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * One switch for click, focus and enabled state; disabling also selects the disabled
     * background and text color.
     */
    public final void setInteractive(boolean active) {
        setClickable(active);
        setFocusable(active);
        setEnabled(active);
    }

	/**
	 * Same rules as setPressedStyle. applyBackground makes this drawable the focused entry, and
	 * also uses it for pressed when there is no pressed drawable.
	 */
	public final void setFocusedStyle(WidgetStyle style) {
		focusedStyle = style;
		if (style != null) {
			focusedDrawable = style.getStyledBackground(true);
			if (focusedDrawable == null && style.isDisabled()) {
				focusedDrawable = defaultBackground;
			}
		} else {
			focusedDrawable = null;
		}
	}
}
