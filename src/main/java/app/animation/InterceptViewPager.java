/*
 * ViewPager that takes horizontal drags away from its parent and sizes itself from page content.
 * On touch down and move it stops ancestors from intercepting. It then claims the gesture once
 * sideways motion beats vertical motion and passes the touch slop. When its owner RecyclerListView
 * wraps content and is not in a FlexContainer, the first page's content is measured once and that
 * height is cached for later passes. Inside a FlexContainer it pushes its own height into each
 * page's FlexContainer instead. A finger drag clears the owner's programmaticChange flag.
 */
package app.animation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

final class InterceptViewPager extends ViewPager {
    private RecyclerListView owner;
    /**
     * cachedHeight stays 0 until the wrap-content branch of onMeasure measures a page; lastX and
     * lastY hold the touch-down point.
     */
    private int cachedHeight ,   lastX, lastY ;
    private boolean dragging = false;
    private Context context;
    private int touchSlop;
    /**
     * c builds the pager; ctx only supplies the touch slop.
     */
    InterceptViewPager(final RecyclerListView segmentList, Context c, Context ctx) {
        super(c);
        owner = segmentList;
        context = ctx;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
}
    @Override
    public final boolean onInterceptTouchEvent(android.view.MotionEvent l){
        boolean superCall = true;
        try{
            int action = l.getAction();
            if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                getParent().requestDisallowInterceptTouchEvent(true);
            superCall = super.onInterceptTouchEvent(l);
            if(action == MotionEvent.ACTION_DOWN){
                dragging = false;
                lastX = (int)l.getX();
                lastY = (int)l.getY();
            }
            else if(action == MotionEvent.ACTION_MOVE){
                int yPos = (int)l.getY();
                int xPos = (int)l.getX();
                // The dragging flag resets on each down. Example with slop 16: a move of 20 right
                // and 5 down intercepts, while 20 down and 5 right does not.
                if(!dragging) {
                    int xDiff = Math.abs(xPos - lastX);
                    int yDiff = Math.abs(yPos - lastY);
                    if(xDiff > yDiff) {
                        if(xDiff > touchSlop) {
                            dragging = true;
                            return true;
                        }
                    }
                }
            }
        }
        catch(Exception e){}
        return superCall;
    }
    @Override 
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the first wrap-content measure, every pass forces exactly the cached height.
        if(cachedHeight != 0)//use the cached child size if legit
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures the first child of the first page with unbounded height at the incoming width
        // spec and caches the result. If no page exists yet, cachedHeight stays 0 and this branch
        // runs again on the next pass.
        if(!owner.matchHeight && owner.pagerParams.height == LayoutParams.WRAP_CONTENT && cachedHeight == 0 && 
                !(owner.getParent() instanceof FlexContainer)){//make sure you are not inside a flexcontainer
            View child = getChildAt(0);//get the first page which is viewgroup
            if(child != null)
                child = ((ViewGroup)child).getChildAt(0);
            if(child != null){
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cachedHeight = child.getMeasuredHeight();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(getMeasuredWidth(), getDefaultSize(cachedHeight, heightMeasureSpec));
        }
        // Gives each page's FlexContainer, held inside a ScrollHostView, the pager's measured
        // height, then remeasures it with the current specs.
        if(owner.getParent() instanceof FlexContainer){//if inside a flexcontainer update explicit size of the child
            int numChildren = getChildCount();
            for(int i=0;i<numChildren;i++){
                View child = getChildAt(i);
                if(child instanceof com.solvavo.api.ui.ScrollHostView){
                    View innerchild = ((com.solvavo.api.ui.ScrollHostView) child).getChildAt(0);
                    if(innerchild instanceof FlexContainer){
                        ((FlexContainer) innerchild).setExplicitHeight(getMeasuredHeight());
                        innerchild.measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent ev){
        boolean superCall = true;
        try{
            superCall = super.onTouchEvent(ev);
            if(superCall){
                if(ev.getAction() == MotionEvent.ACTION_MOVE){
                    // A touch drag that the pager handles clears programmaticChange, so the idle
                    // state after the drag reaches pageListener.
                    if(owner.programmaticChange)
                        owner.programmaticChange = false;
                }
            }
        }
        catch(Exception e){}
        return superCall;
    }
}
