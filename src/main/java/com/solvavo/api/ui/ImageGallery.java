/*
 * Wraps an Android Gallery as an image strip. GalleryItem entries hold URLs and build their views
 * on demand through GalleryAdapter. buildLayout places the gallery in a RelativeLayout holder,
 * optionally between left and right arrow ImageViews, inside the outer LinearLayout that getView
 * returns. Clicks, selection changes and focus changes go to small listener classes that read and
 * write package-visible fields such as items, currentIndex, selectedView and ignoreSelection. In
 * scaled transform mode, each child is rotated and zoomed by a Camera according to its distance
 * from the gallery center.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Vector;

/**
 * This class represents Gallery widget.
 **/

public final class ImageGallery extends Gallery implements ContainerApi, StripActions{
	/**
	 * Converts -100 density-independent pixels to device pixels with rounding, once when the class
	 * loads; a negative spacing makes neighbouring items overlap.
	 */
	private static int defaultSpacing=(int)(-100f*KonyMain.getActContext().getResources().getDisplayMetrics().density+0.5f);
	private LinearLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams galleryHolderParams;
	private RelativeLayout.LayoutParams galleryParams;
	/**
	 * Arrows are used only when this is set and the SDK version field is above 3, and they are
	 * created only by the first buildLayout call.
	 */
	boolean showArrows;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private String rightArrowImage;
	private String leftArrowImage;
	/**
	 * Set by the item-selected listener; applyTransform draws this child fully opaque and every
	 * other child at 0.6 alpha.
	 */
	View selectedView;
	/**
	 * Horizontal center of the content area, updated in onSizeChanged only in scaled mode.
	 */
	private int centerX;
	private int transformMode;
	boolean allowFirstEdge;
	boolean allowLastEdge;
	StripEventListener edgeListener;
	private StateSink stateListener;
	View.OnClickListener itemClickListener;
	/**
	 * Holds GalleryItem objects; the adapter reads its size and elements directly, so added items
	 * appear after refresh notifies the adapter.
	 */
	Vector items=new Vector();
	private LinearLayout container;
	private RelativeLayout galleryHolder;
	private int hiddenIndexA=0;
	private int hiddenIndexB=0;
	private Drawable selectedBackground=null;
	private Drawable unselectedBackground=null;
	/**
	 * Position used by the arrows, arrow visibility and edge checks; the arrow listeners,
	 * selection listener and selectItem all move it.
	 */
	int currentIndex=0;
	private GalleryAdapter adapter;
	/**
	 * Stays -1 until selectItem runs; marks which item carries the selected background.
	 */
	private int selectedIndex=-1;
	private boolean built=false;
	boolean ignoreSelection=false;
	/**
	 * These fixed ids let the RIGHT_OF and LEFT_OF rules in buildLayout place the gallery between
	 * the arrows.
	 */
	private int galleryId=123;
	private int leftArrowId=122;
	private int rightArrowId=124;
	private int hiddenFlag=0;
	WidgetStyle skin;
	
	/**
	 * Listener used for receiving notification when a gallery item is clicked.
	 */
	private OnItemClickListener onItemClickHandler=new GalleryItemClickListener(this);

	/**
	 * Listener used for receiving notification when a gallery item is selected.
	 */
	private OnItemSelectedListener onItemSelectedHandler=new GalleryItemSelectedListener(this);

	/**
	 * Listener used for receiving notification when a gallery item gains or loses focus
	 */
	private OnFocusChangeListener focusChangeHandler=new GalleryFocusListener(this);

	/**
	 * Camera used when applying 3D transformation to the items in the gallery
	 */
	private final Camera camera=new Camera();

	/**
	 * Maximum rotation angle for the 3D transformation of items in the gallery
	 */
	private int maxAngle=60;

	/**
	 * Base z offset added for children rotated less than maxAngle; see applyTransform.
	 */
	private int cameraDepth = -120;
	/**
	 * Item width and height are in pixels, set through setPaddingTop and setPaddingBottom;
	 * GalleryItem turns a zero value into WRAP_CONTENT.
	 */
	int itemWidth;
	int itemHeight;
	int padding;
	
	public ImageGallery(Context context) {
		super(context);
		// Without static transformations enabled, Gallery never calls
		// getChildStaticTransformation, so scaled mode would have no effect.
		setStaticTransformationsEnabled(true);
		super.setSpacing(defaultSpacing);
		setAnimationDuration(1000);
		adapter=new GalleryAdapter(this);
		this.setAdapter(adapter);
		this.setOnItemClickListener(onItemClickHandler);
		this.setOnItemSelectedListener(onItemSelectedHandler);
		this.setOnFocusChangeListener(focusChangeHandler);
		this.setFocusable(true);
		container=new LinearLayout(getContext());
		containerParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		galleryHolder=new RelativeLayout(getContext());
		galleryHolderParams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);			
		galleryParams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);		
		this.setId(galleryId);		
	}
	
	/**
	 * The camera is translated 100 along z and, for angles under maxAngle, further by cameraDepth
	 * + 1.5 × |angle|: angle 20 gives -120 + 30 = -90, a net z of 10. It is then rotated about Y,
	 * and the matrix is shifted so rotation pivots on the center given by itemWidth and
	 * itemHeight. save and restore keep one child's camera state from reaching the next.
	 */
	private void applyTransform(View imageView, Transformation t, int rotationAngle) {
		camera.save();
		final Matrix imageMatrix = t.getMatrix();		
		t.setAlpha(imageView == selectedView?1.0f:0.6f);
		final int rotation = Math.abs(rotationAngle);
		camera.translate(0.0f, 0.0f, 100.0f);

		if (rotation < maxAngle) {
			final float zoomAmount = (float) (cameraDepth + rotation *1.5);
			camera.translate(0.0f, 0.0f, zoomAmount);
		}
		camera.rotateY(rotationAngle);
		camera.getMatrix(imageMatrix);
		imageMatrix.preTranslate(-(itemWidth / 2.0f), -(itemHeight / 2.0f));
		imageMatrix.postTranslate(itemWidth / 2.0f, itemHeight / 2.0f);
		camera.restore();
	}
	
	/**
	 * Calling getView builds the item's view if needed before the selected or unselected
	 * background is set; a null item is ignored.
	 */
	final void setItemHighlighted(GalleryItem item,boolean focused){
		if(item!=null){
			View itemView=item.getView();
			if(itemView!=null){
				itemView.setBackgroundDrawable(focused?selectedBackground:unselectedBackground);
			}
		}
	}
	
	/**
	 * Unhighlights the previous item only while its index is still in range, then highlights the
	 * new one and reports it to the state sink as a Double; index must be valid for items.
	 */
	final void selectItem(int index){
		if(selectedIndex>=0&&selectedIndex<items.size())setItemHighlighted((GalleryItem)items.elementAt(selectedIndex),false);
		selectedIndex=index;
		currentIndex=index;
		setItemHighlighted((GalleryItem)items.elementAt(selectedIndex),true);	
		if(stateListener!=null){
			selectedIndex=(selectedIndex==-1)?0:selectedIndex;
			stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(selectedIndex)));
		} 
	}
	
	/**
	 * With two or more items both arrows show, except that the right one hides on the last index
	 * and the left one on index 0: with 3 items and currentIndex 2, only the left shows. With 0 or
	 * 1 item both hide, and nothing happens before the arrows exist.
	 */
	final void updateArrows(){
		if(leftArrow!=null&&rightArrow!=null){
			if(items.size()>1){
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				if(currentIndex==items.size()-1) {
					rightArrow.setVisibility(View.INVISIBLE);
				} else if(currentIndex==0) {
					leftArrow.setVisibility(View.INVISIBLE);					
				} 
			}else{
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);				
			}
		}
	}
	/**
	 * The argument is not read; any call sets the gallery height to FILL_PARENT in the params that
	 * buildLayout uses.
	 */
	@Override
	public final void setStripEnabled(boolean fill) {
		galleryParams.height=android.view.ViewGroup.LayoutParams.FILL_PARENT;
	}

	@Override
	public final void setWrapAtStart(boolean grow) {
		allowFirstEdge=grow;
	}

	@Override
	public final void setWrapAtEnd(boolean allow) {
		allowLastEdge=allow;
	}

	@Override
	public final void setArrowsEnabled(boolean show) {
		showArrows=show;
	}

	/**
	 * Sets the largest rotation angle, in degrees, used by scaled mode.
	 */
	@Override
	public final void setMarginLeft(int angle) {
		maxAngle=angle;
	}

	@Override
	public final void setMarginRight(int x) {
		//UNUSED Method
	}

	/**
	 * The value is applied as gravity both to the outer container and to its layout params.
	 */
	@Override
	public final void setPaddingLeft(int gH) {
		containerParams.gravity=gH;
		container.setGravity(gH);
	}

	/**
	 * The value is passed to the outer container as a View visibility constant.
	 */
	@Override
	public final void setPaddingRight(int visi) {
		container.setVisibility(visi);
	}

	@Override
	public final void setClickListener(OnClickListener listener) {
		this.itemClickListener=listener;
	}

	/**
	 * Stores the sink that selectItem reports to; a later call replaces it.
	 */
	@Override
	public final void addChild(StateSink sink) {
		this.stateListener=sink;
	}

	@Override
	public final void setLeftImageName(String url) {
		leftArrowImage=url;
	
	}

	@Override
	public final void setRightImageName(String url) {
		rightArrowImage=url;

	}

	@Override
	public final void setLeftText(String alt) {
		//UNUSED Method

	}

	@Override
	public final void setRightText(String alt) {
		//UNUSED Method

	}

	public final void setTransformMode(int mode) {
		this.transformMode=mode;
	}

	@Override
	public final void setPaddingTop(int h) {
		// Converts dp to pixels with rounding: 100 at density 1.5 gives 150.
		itemWidth=(int)(h*getContext().getResources().getDisplayMetrics().density+0.5f);
	}

	@Override
	public final void setPaddingBottom(int h) {
		itemHeight=(int)(h*getContext().getResources().getDisplayMetrics().density+0.5f);

	}

	@Override
	public final void setMarginTop(int sel) {
			// setSelection may trigger the selected listener, which this flag makes skip once, so
			// selectItem below does the highlighting and state report itself.
			ignoreSelection=true;
		 	 this.setSelection(sel);
		 	 selectItem(sel);
	}

	@Override
	public final void setSkin(String skin) {
		//UNUSED Method
		
	}
	
	@Override
	public final void setFocusSkin(String image) {
		// The placeholder and loading image are read only when an item view is first built, so
		// items built earlier keep their old images.
		itemPlaceholder=image;
	}
	
	@Override
	public final void setHoverSkin(String image) {
		itemLoadingImage=image;
	}
	
	@Override
	public final void setSelectionListener(StripEventListener listener) {
		edgeListener=listener;
	}
	
	/**
	 * Replaces an item's URL. An image that is already built reloads through setUrl; otherwise the
	 * new URL is used when the view is first built. A null text leaves the item unchanged.
	 */
	@Override
	public final void setTextAt(String text,int index) {
		if(text!=null&&items!=null){
			GalleryItem item=(GalleryItem)items.elementAt(index);
			item.url=text;
			if(item.image!=null)item.image.setUrl(item.url);
		}
	}

	@Override
	public final void setTextAtWithHint(String text,int index,String hint) {
		//UNUSED Method
	}

	@Override
	public final void setPadding2(int[] pad) {
		// LayoutUtils applies these values as margins of the outer container through
		// containerParams.
		LayoutUtils.applyMargins(pad, container, containerParams);
	}

	@Override
	public final void setMargin(int[] margin) {
		// The array is read as left, top, right, bottom and needs at least four entries.
		this.setPadding(margin[0], margin[1], margin[2], margin[3]);
	}
	
	@Override
	public final void cleanup() {
		// Callbacks are detached before each background is recycled, the arrow images are cleared,
		// and then every item is removed.
		if(unselectedBackground!=null)unselectedBackground.setCallback(null);
		WidgetStyle.recycleDrawable(unselectedBackground);	
		if(selectedBackground!=null)selectedBackground.setCallback(null);
		WidgetStyle.recycleDrawable(selectedBackground);
		if(leftArrow!=null)leftArrow.setBackgroundDrawable(null);
		if(rightArrow!=null)rightArrow.setBackgroundDrawable(null);
		this.removeAll();
	}

	@Override
	public final void addItem(WidgetStyle style) {
		// Stores the style as the item skin and builds the unselected background from it; null
		// clears that background.
		skin=style;
		if(style!=null){
			unselectedBackground=style.createBackgroundDrawable();
		}else{
			unselectedBackground=null;
		}
	}
	
	@Override
	public final void buildLayout(){
		// The built flag makes this run once per instance. With arrows enabled, each arrow image
		// falls back to a default file name when none was set.
		if (!built) {
			if(showArrows&&showArrows&&KonyMain.mSDKVersion>3){
				galleryHolderParams.addRule(RelativeLayout.CENTER_VERTICAL);
				galleryParams.addRule(RelativeLayout.CENTER_VERTICAL);	
				galleryParams.addRule(RelativeLayout.RIGHT_OF,leftArrowId);
				galleryParams.addRule(RelativeLayout.LEFT_OF, rightArrowId);
				RelativeLayout.LayoutParams leftParams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				leftParams.addRule(RelativeLayout.CENTER_VERTICAL);				
				leftArrow=new ImageView(getContext());
				leftArrow.setId(leftArrowId);
				leftArrow.setClickable(true);
				Drawable leftDrawable=leftArrowImage!=null?WidgetStyle.loadDrawable(leftArrowImage):WidgetStyle.loadDrawable("ic_himagestrip_left.png");
				leftArrow.setBackgroundDrawable(leftDrawable);
				leftArrow.setLayoutParams(leftParams);
				leftArrow.setOnClickListener(new GalleryPrevClickListener(this));
				RelativeLayout.LayoutParams rightParams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				rightArrow=new ImageView(getContext());
				rightArrow.setId(rightArrowId);
				rightArrow.setClickable(true);
				Drawable rightDrawable=rightArrowImage!=null?WidgetStyle.loadDrawable(rightArrowImage):WidgetStyle.loadDrawable("ic_himagestrip_right.png");
				rightArrow.setBackgroundDrawable(rightDrawable);
				rightArrow.setLayoutParams(rightParams);				
				rightArrow.setOnClickListener(new GalleryNextClickListener(this));
			}
			container.setLayoutParams(containerParams);
			// The gallery joins the holder with galleryParams here, so setStripEnabled and
			// setVisible must run before this point to take effect.
			galleryHolder.addView(this,galleryParams);
			if(showArrows&&KonyMain.mSDKVersion>3){
				galleryHolder.addView(leftArrow);
				galleryHolder.addView(rightArrow);
			}
			container.addView(galleryHolder,galleryHolderParams);
			built=true;
		}
	}
	
	@Override
	public final View getView(){
		return container;
	}

	String itemLoadingImage;
	@Override
	public final void clearStripFocus(){
		//UNUSED Method
	}
	
	@Override
	public final void removeItem(WidgetStyle style) {
		if(style!=null){
			// Builds the selected background from the style; null clears it.
			selectedBackground=style.createBackgroundDrawable();
		}else{
			selectedBackground=null;
		}
	}

	@Override
	protected final boolean getChildStaticTransformation(View child, Transformation t) {
		boolean ret = false;
		// The angle is proportional to the child center's offset from centerX, in units of child
		// width. A 200 px child centered 100 px left of centerX with maxAngle 60 gets (100/200)×60
		// = 30 degrees, capped to ±maxAngle. Other modes defer to Gallery.
		if(transformMode == ViewFactory.TYPE_SCALED) {
			final int childWidth = child.getWidth();
			int childCenter = child.getLeft() + childWidth / 2;
				t.clear();
				t.setTransformationType(Transformation.TYPE_MATRIX);
				if (childCenter == centerX) {
					applyTransform(child, t, 0);
				} else {
					int rotationAngle = (int) ((float) (centerX - childCenter) /
							childWidth * maxAngle);	
					if (Math.abs(rotationAngle) > maxAngle) {
						rotationAngle = (rotationAngle < 0) ? -maxAngle : maxAngle;
					}				
					applyTransform(child, t, rotationAngle);
				}
				ret=true;
		}else{
			ret=super.getChildStaticTransformation(child, t);
		}
		return ret;
	}

	String itemPlaceholder;
	
	@Override
	public final void setItemText(String text, String hint) {
		// The text becomes the item's URL and the hint is not used; the adapter shows the new item
		// after refresh.
		items.add(new GalleryItem(this,text));
		
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(transformMode == ViewFactory.TYPE_SCALED) {
			// With width 400, left padding 20 and right padding 40, the center is (400-60)/2+20 =
			// 190.
			final int centerOfGallery = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
			
			centerX = centerOfGallery;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
			// Asks the parent chain not to intercept touches, so horizontal drags stay with the
			// gallery inside scrolling parents.
			if(getParent()!=null)getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
	
	@Override
	public final void refresh() {
		adapter.notifyDataSetChanged();
		if(showArrows&&KonyMain.mSDKVersion>3)updateArrows();
	}

	@Override
	public final void removeAll() {
		// Child views are detached first. Each built item then has its image and container
		// background released and image set to null, and the list is emptied.
		detachAllViewsFromParent();
		for(int i=0;i<items.size();i++){
			if(((GalleryItem)items.elementAt(i)).image != null) {
				((GalleryItem)items.elementAt(i)).image.cleanup();
				((GalleryItem)items.elementAt(i)).cleanup();
				((GalleryItem)items.elementAt(i)).image=null;
			}
		}
		items.clear();		
	}
	
	@Override
	public final void removeAt(int idx) {
		// Converts the item index to a child index: item 5 with first visible position 3 is child
		// 2. The view is detached only when on screen.
		int child=idx-getFirstVisiblePosition();
		if(child>=0&&child<getChildCount())detachViewFromParent(child);
		if(((GalleryItem)items.elementAt(idx)).image != null) {
			((GalleryItem)items.elementAt(idx)).image.cleanup();
			((GalleryItem)items.elementAt(idx)).cleanup();
			((GalleryItem)items.elementAt(idx)).image=null;
		}
		items.removeElementAt(idx);		
	}

	@Override
	public final void setFocus() {
		// Touch-mode focus is enabled just long enough for requestFocus to succeed while in touch
		// mode, then turned off again.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}
	@Override
	public final void setHeight(int height){
		//UNUSED Method
	}

	@Override
	public final void setScaleMode(int mode){
		//UNUSED Method
	}
	
	@Override
	public final void setSpacing(int pixels){
		// Spacing is in dp and converted to pixels; the constructor sets its pixel default
		// directly, so it is not scaled again.
		super.setSpacing((int)(pixels*getContext().getResources().getDisplayMetrics().density+0.5f));
	}
	
	@Override
	public final void setWeight(float ratio){
		// A width of 0 with a weight lets the parent LinearLayout divide space by the given ratio.
		containerParams.width=0;
		containerParams.weight=ratio;
	}
	
	@Override
	public final void setWidth(int w){
		//UNUSED Method
	}
	
	@Override
	public final void setVisible(boolean fill){
		// The argument is not read; any call makes both the gallery and the outer container fill
		// their parent's width.
		galleryParams.width=android.view.ViewGroup.LayoutParams.FILL_PARENT;
		containerParams.width=android.view.ViewGroup.LayoutParams.FILL_PARENT;			
	}
	
	@Override
	public final void setScrollable(boolean val){
		// With false, every item except the selected one loses its highlight; with true, the
		// selected item is highlighted again if there is one. Items whose views are not yet built
		// get built in the process.
		int tempSelected=this.selectedIndex;
		int len = adapter.getCount();
		if(!val){
			for (int i = 0; i < len; i++) {
				if (i != tempSelected)
					setItemHighlighted((GalleryItem)adapter.getItem(i), false);
			}   
		}
		if(val){
			if (tempSelected!=-1)
				setItemHighlighted((GalleryItem)adapter.getItem(selectedIndex), true);
		}

	}
}
