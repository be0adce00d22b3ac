/*
 * Keeps per-finger-count registries of gesture and scale handlers for a container widget, and
 * walks its child widgets for animation cleanup, table clearing and animation lookup.
 * registerGesture builds a listener and handler, files the handler in gestureTrackers or
 * scaleTrackers under its finger count and a per-count index, attaches its detector at once only
 * in the restore state, and returns a three-part id. releaseTracker parses that id back, drops the
 * event entry and, once a listener has no entries left, detaches the detector and removes the
 * handler. removeWidget queues restore work on the UI thread, and WidgetRestoreTask checks the
 * restore state again when it runs.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import app.animation.FlexUnits;
import app.animation.GestureListener;
import app.animation.GestureScaleListener;
import app.animation.LuaValues;
import app.animation.WidgetAnimator;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Base class for container widgets that keep gesture and scale
 * listeners grouped by the number of fingers.
 */
abstract public class GestureContainerWidget extends LuaWidget {

    /**
     * Gesture codes matched against gesture_type in registerGesture and against the parsed gesture
     * number in releaseTracker; SCALE_TYPE evaluates to 6.
     */
    private static Integer TAP_TYPE  = 1 ;
    private static Integer SWIPE_TYPE  = 2;
    private static Integer PAN_TYPE = 3;
    private static Integer FLING_TYPE = 4;
    private static Integer SCALE_TYPE = 5+1;

    /**
     * Child widgets walked by cleanAnimations, clearChildTables and hasAnimationInTree; each
     * element is cast to LuaWidget, so only widgets may be added.
     */
    public ArrayList children = new ArrayList();
    public ArrayList pendingChildren = new ArrayList();

    /**
     * Read by isTransitioning, which is true for 100 or 101, and by isVisibleState, which is true
     * only for 101; set through setState.
     */
    protected int state;
    protected boolean enabled = false;
    private Object tag = null;
    
    /**
     * Maps finger count to a SparseArray of GestureHandler keyed by handler index; scaleTrackers
     * holds ScaleGestureHandler the same way. releaseTracker deletes an inner array once it
     * empties.
     */
    public SparseArray gestureTrackers = new SparseArray();
    public SparseArray scaleTrackers = new SparseArray();

    public GestureContainerWidget() {

    }

	/**
	 * Only interactive is forwarded; the superclass receives 0, 1 and true in place of the other
	 * three arguments.
	 */
	public GestureContainerWidget(int recycling, int interactive, float anchorPointX, boolean scrollable) {
        super(0, interactive, 1, true);
	}
	
	@SuppressWarnings("rawtypes")
	public GestureContainerWidget(LuaTable properties, Hashtable extraData) {
		super(properties, extraData);
	}

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Subclass hooks that wire a detector into the view; registerGesture calls them only while the
     * widget is in the restore state.
     */
    public  abstract void attachGestureDetector(GestureDetector detector, int gestureType);
    public  abstract void attachScaleDetector(ScaleGestureDetector detector, int gestureType);

    // Returns an id of the form "<fingers>-<handler index>-<gesture id>" that releaseTracker accepts.
    public String registerGesture(int gesture_type, Object gestProps, Object event) {
        String displayName = null;
        // Scale gestures get a GestureScaleListener and ScaleGestureHandler filed in
        // scaleTrackers; every other code uses GestureListener and GestureHandler in
        // gestureTrackers.
        if (gesture_type == SCALE_TYPE) {

            // Finger count defaults to 1 and is overridden by a fingers entry, a Double truncated
            // by intValue, so 2.0 gives 2; gestProps must be nil or a LuaTable for the cast to
            // hold.
            int noOfFingers = 1;
            if (gestProps != LuaNil.nil) {
                LuaTable gestPropsTbl = (LuaTable) gestProps ;
                Object fingers = gestPropsTbl.getTable("fingers");
                if (fingers != LuaNil.nil) {
                    noOfFingers = ((Double) fingers).intValue();
                }
            }

            GestureScaleListener scaleListener = new GestureScaleListener(noOfFingers);
            scaleListener.setWidget(this);
            ScaleGestureHandler scalehandler = new ScaleGestureHandler(noOfFingers, scaleListener);

            SparseArray scaleGestureTrackerList =  null;
            // An existing per-finger array is reused, otherwise a new one is made; the put after
            // storing the handler registers it in the outer map either way.
            if (scaleTrackers.indexOfKey(noOfFingers) < 0) {
                scaleGestureTrackerList = new SparseArray();
            } else {
                scaleGestureTrackerList = (SparseArray) scaleTrackers.get(noOfFingers);
            }
            // Index follows the highest live index, so it never equals a live one.
            int hdlIndex = scaleGestureTrackerList.size() == 0 ? 0 : scaleGestureTrackerList.keyAt(scaleGestureTrackerList.size() - 1) + 1;
            // SparseArray keeps keys sorted, so keyAt(size - 1) is the largest: with live keys 0
            // and 2, size is 2, keyAt(1) is 2 and the new handler goes under 3.
            scaleGestureTrackerList.put(hdlIndex, scalehandler);
            scaleTrackers.put(noOfFingers, scaleGestureTrackerList);

            // Outside the restore state the handler is stored but its detector is not attached
            // here.
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                attachScaleDetector(scalehandler.detector, scalehandler.gestureType);
            }

            GestureScaleListener l = scalehandler.listener;
            // The start handler and props are keyed by gesture_type, 6, on the listener;
            // releaseTracker removes them using the number in the id's last part.
            l.startHandlers.put(new Integer(gesture_type), (Object) event);
            l.paramsMap.put(new Integer(gesture_type), (Object)gestProps);
            // Id example: two fingers and handler index 0 give 2-0- followed by the scale type's
            // text, which releaseTracker later splits on the dashes.
            displayName = noOfFingers+"-"+hdlIndex+"-"+GestureScaleListener.SCALE_TYPE.toString();

        } else {
            int noOfFingers = 1;
            if (gestProps != LuaNil.nil) {
                LuaTable gestPropsTbl = (LuaTable) gestProps;
                Object fingers = gestPropsTbl.getTable("fingers");
                if (fingers != LuaNil.nil) {
                    noOfFingers = ((Double) fingers).intValue();
                }
            }

            GestureListener listener = new GestureListener(noOfFingers);
            listener.setOwner(this);

            GestureHandler handler = new GestureHandler(noOfFingers, listener);

            SparseArray gestureTrackerList =  null;
            if (gestureTrackers.indexOfKey(noOfFingers) < 0) {
                gestureTrackerList = new SparseArray();
            } else {
                gestureTrackerList = (SparseArray) gestureTrackers.get(noOfFingers);
            }
            int hdlIndex = gestureTrackerList.size() == 0 ? 0 : gestureTrackerList.keyAt(gestureTrackerList.size() - 1) + 1;
            gestureTrackerList.put(hdlIndex, handler);
            gestureTrackers.put(noOfFingers, gestureTrackerList);

            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                attachGestureDetector(handler.detector, handler.gestureType);
            }

            GestureListener l = handler.listener;
            // Taps defaults to 1 unless a taps entry overrides it. One tap is stored under key
            // gesture_type - 1, which is 0, and more taps under key 1, so single and multi tap can
            // share one listener and are told apart by SINGLE_TAP or MULTI_TAP text in the id.
            if (gesture_type == TAP_TYPE) {
                int taps = 1;
                if (gestProps != LuaNil.nil) {
                    LuaTable tapsProps = (LuaTable) gestProps;
                    Object numTaps = tapsProps.getTable("taps");
                    if (numTaps != LuaNil.nil) {
                        taps = ((Double)numTaps).intValue();
                    }
                }

                if (taps == 1) {
                    l.eventHandlers.put(new Integer(gesture_type - 1), (Object)event);
                    l.gestureProps.put(new Integer(gesture_type -1), (Object)gestProps);
                    displayName = noOfFingers+"-"+hdlIndex+"-"+ GestureListener.SINGLE_TAP.toString();
                }else {
                    l.eventHandlers.put(new Integer(gesture_type), (Object)event);
                    l.gestureProps.put(new Integer(gesture_type), (Object)gestProps);
                    displayName = noOfFingers+"-"+hdlIndex+"-"+ GestureListener.MULTI_TAP.toString();
                }
            } else if (gesture_type == SWIPE_TYPE) {
                // Optional swipedistance and swipevelocity entries, truncated to int, tune the
                // listener before the handler and props are recorded under key 2.
                if (gestProps != LuaNil.nil) {
                    LuaTable swipeProps = (LuaTable) gestProps;
                    Object swipeDistance = swipeProps.getTable("swipedistance");
                    if (swipeDistance != LuaNil.nil) {
                        l.setSwipeDistance(((Double)swipeDistance).intValue());
                    }

                    Object swipeVelocity = swipeProps.getTable("swipevelocity");
                    if (swipeVelocity != LuaNil.nil) {
                        l.setSwipeVelocity(((Double)swipeVelocity).intValue());
                    }
                }

                l.eventHandlers.put(new Integer(gesture_type), (Object)event);
                l.gestureProps.put(new Integer(gesture_type), (Object)gestProps);
                displayName = noOfFingers+"-"+hdlIndex+"-"+ GestureListener.SWIPE.toString();

            } else if (gesture_type == PAN_TYPE) {
                l.eventHandlers.put(new Integer(gesture_type), (Object)event);
                l.gestureProps.put(new Integer(gesture_type), (Object)gestProps);
                displayName = noOfFingers+"-"+hdlIndex+"-"+ GestureListener.PAN.toString();
            } else if (gesture_type == FLING_TYPE) {
                l.eventHandlers.put(new Integer(gesture_type), (Object)event);
                l.gestureProps.put(new Integer(gesture_type), (Object)gestProps);
                displayName = noOfFingers+"-"+hdlIndex+"-"+ GestureListener.FLING.toString();
            }
        }

        // Null when gesture_type matches no known code; the handler has still been stored by then
        // and, in the restore state, attached.
        return displayName;

    }

    /**
     * Counterparts to the attach hooks, called by releaseTracker only in the restore state; it
     * passes the finger count as the second argument.
     */
    public  abstract void detachGestureDetector(GestureDetector detector, int gestureType);
    public  abstract void detachScaleDetector(ScaleGestureDetector detector, int gestureType);

    public void attachToGroup(ViewGroup group) {

    }

    @Override
    public void cleanAnimations(boolean isWidgetRemoved) {

        // Recurses into every child before the superclass cleanup; both branches reach the child's
        // own override through normal dispatch.
        int size = children.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                LuaWidget comp = (LuaWidget)children.get(i);

                if (comp instanceof GestureContainerWidget) {
                    ((GestureContainerWidget) comp).cleanAnimations(isWidgetRemoved);
                } else {
                    comp.cleanAnimations(isWidgetRemoved);
                }
            }
        }

        super.cleanAnimations(isWidgetRemoved);
    }

    public final void setState(int state) {
        this.state = state;
    }

    public abstract void invokeWithArgs(Object[] param, boolean shouldUpdateKey);

    public abstract LuaWidget wrapWidget(LuaWidget comp);

    /**
     * Clears, in comp's table, the entry named by each descendant's ID, recursing into nested
     * containers so the whole subtree is covered.
     */
    public final void clearChildTables(LuaWidget comp) {
        if (children != null) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                LuaWidget wid = (LuaWidget) children.get(i);

                comp.setTable(wid.getID(), null);

                if (wid instanceof GestureContainerWidget)
                    ((GestureContainerWidget) wid).clearChildTables(comp);
            }
        }
    }

	/**
	 * These defaults (not scrollable, not recycling, not interactive, alignment 0, not clipped,
	 * not focusable) hold unless a subclass overrides them.
	 */
	public boolean isScrollable(){
		return false;
		
	}
	public boolean isRecycling(){
		return false;
	}

    /**
     * Called from WidgetRestoreTask with the removed widget and its tag object, only if this
     * widget is still in the restore state when that task runs.
     */
    protected abstract void onRestore(Object key, Object value);

    /**
     * Acts only when key is a LuaWidget: removes its trackers, sets its parent attribute to nil
     * and, in the restore state, queues onRestore on the UI thread. Being synchronized on this
     * widget, concurrent removals run one at a time.
     */
    public synchronized void removeWidget(Object key, Object tagObject)
	{
		if (key != null && key != LuaNil.nil && key instanceof LuaWidget) {
            removeTracker(key);
            ((LuaTable)key).setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                KonyMain.postOnUiThread(new WidgetRestoreTask(this, key, tagObject));
            }
		}
	}

	public void initialize() {}

    public boolean isInteractive() {
        return false;
    }

    public final Object getTag(){
		return tag;
	}


	public final boolean isTransitioning(){
		if(this.state == 101 || 
				this.state == 100)
		{
			return true;
		}
		return false;
	}
	@Override
	public boolean isRowCopy() {
		return isTransitioning();
	}

	@Override
	public boolean isRowCopyShown() {
		return isVisibleState();
	}

	public int getDefaultAlignment() {
		return 0;
	    
	}

    public boolean isClipped() {
        return false;
    }
	public boolean isFocusable() {
		return false;
	}
	public final boolean isVisibleState() {
		if(this.state == 101)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Reads defaultUnitSize through LuaValues.coerceType and matches the text %, dp or px ignoring
	 * case, each to its own unit constant; nil, null or any other text yields FlexUnits.DEFAULT.
	 */
	public final long getDefaultUnitSize() {
		Object table = super.getTable("defaultUnitSize");
		long unitType =  FlexUnits.DEFAULT;
		Object keyval = LuaValues.coerceType(table, 2);
		if (keyval == LuaNil.nil || keyval == null) {
			return unitType;
        }
		if (((String) keyval).equalsIgnoreCase("%")) {
			return 536870912L;
		} else if (((String) keyval).equalsIgnoreCase("dp")) {
			return 268435456L;
		} else if (((String) keyval).equalsIgnoreCase("px")) {
			return 805306368L;
		}			
		return unitType;
	}

    /**
     * Starts with this widget's own animation object. While none is found, it scans the current
     * branch's children in order: a plain child with an animation ends the search with true, and
     * the first nested container met becomes the new branch, its own animation checked before its
     * children. A pass that finds neither returns false.
     */
    public final boolean hasAnimationInTree() {
        GestureContainerWidget branch = this;

        WidgetAnimator obj = branch.getAnimationObject();
        while (obj == null) {
            int count = branch.children.size();
            int index;
            for (index = 0; index < count; index += 1) {
               LuaWidget comp = (LuaWidget) branch.children.get(index);
                if (comp instanceof GestureContainerWidget) {
                    branch = (GestureContainerWidget) comp;
                    obj = branch.getAnimationObject();
                    break;
                }

                obj = comp.getAnimationObject();
                if (obj != null) {
                    break;
                }
            }

            if (index >= count) {
                return false;
            }
        }

        return true;
    }

    /**
     * Parses ids made by registerGesture; an id without exactly three dash-separated parts is
     * ignored, and non-numeric parts throw NumberFormatException. The last part is parsed as a
     * double and truncated, so 1 and 1.0 both give 1.
     */
    public final void releaseTracker(Object tid) {
        String[] tidparts = tid.toString().split("-");
        if (tidparts.length == 3) {
            int noOfFingers = Integer.parseInt(tidparts[0]);
            int trackerId  = Integer.parseInt(tidparts[1]);
            int gestureId = (int) Double.parseDouble(tidparts[2].toString());

            // Scale release drops the start handler and params for this gesture; once none remain
            // it detaches in the restore state, nulls the handler's fields and deletes its index,
            // then the finger entry if that emptied.
            if (gestureId == SCALE_TYPE) {
                SparseArray scaleTrackerList = (SparseArray) this.scaleTrackers.get(noOfFingers);
                if (scaleTrackerList != null) {
                    //Get the handler
                    ScaleGestureHandler scalehandler = (ScaleGestureHandler) scaleTrackerList.get(trackerId);
                    if (scalehandler != null) {
                        //Get the corresponding listener
                        GestureScaleListener l = scalehandler.listener;
                        if (l != null) {
                            //Check if an entry exists for this gestureId
                            if (l.startHandlers.get(gestureId) != null) {
                                //Remove this ids mapping from the listener.
                                l.startHandlers.remove(new Integer(gestureId));
                                l.paramsMap.remove(new Integer(gestureId));
                            }

                            //After removing this ids mapping, if size of the hash map is 0 then it's better to stop the gesture detetion by removing it detaching the detector from it's view
                            if (l.startHandlers.isEmpty()) {
                                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                                    //detach the detector. Implemntation is container specific.
                                    detachScaleDetector(scalehandler.detector, noOfFingers);
                                }

                                scalehandler.detector = null;
                                scalehandler.listener = null;

                                // Also remove the tid from the tracker list
                                if (this.scaleTrackers.indexOfKey(noOfFingers) >= 0) {
                                    ((SparseArray)this.scaleTrackers.get(noOfFingers)).remove(trackerId);
                                    if (((SparseArray)this.scaleTrackers.get(noOfFingers)).size() == 0) {
                                        this.scaleTrackers.remove(noOfFingers);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                SparseArray gestureTrackerList = (SparseArray) this.gestureTrackers.get(noOfFingers);
                if (gestureTrackerList != null) {
                    //Get the handler
                    GestureHandler handler = (GestureHandler) gestureTrackerList.get(trackerId);
                    if (handler != null) {
                        //Get the corresponding listener
                        GestureListener l = handler.listener;
                        if (l != null) {
                            //Check if an entry exists for this gestureId
                            if (tid instanceof Double) { // Only in case of Tap this needs to be done
                                // Key 0 holds single-tap registrations; it is removed here only
                                // when tid is a Double naming gesture 1.
                                if (gestureId == 1) {
                                    if (l.eventHandlers.get(gestureId - 1) != null) {
                                        //Remove this ids mapping from the listener.
                                        l.eventHandlers.remove(new Integer(gestureId - 1));
                                        l.gestureProps.remove(new Integer(gestureId - 1));
                                    }
                                }
                            }

                            // A fling release recycles and clears the listener's velocity tracker
                            // even if other gestures remain on it.
                            if (gestureId == FLING_TYPE) {
                                if (l.mVelocityTracker != null) {
                                    l.mVelocityTracker.recycle();
                                    l.mVelocityTracker = null;
                                }
                            }

                            if (l.eventHandlers.get(gestureId) != null) {
                                //Remove this ids mapping from the listener.
                                l.eventHandlers.remove(new Integer(gestureId));
                                l.gestureProps.remove(new Integer(gestureId));
                            }

                            //After removing this ids mapping, if size of the hash map is 0 then it's better to stop the gesture detetion by removing it detaching the detector from it's view
                            if (l.eventHandlers.isEmpty()) {
                                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                                    //detach the detector. Implemntation is container specific.
                                    detachGestureDetector(handler.detector, noOfFingers);
                                }

                                // With its index, and possibly its finger entry, removed below, a
                                // second release of the same id finds no handler and does nothing.
                                handler.detector = null;
                                handler.listener = null;

                                // Also remove the tid from the tracker list
                                if (this.gestureTrackers.indexOfKey(noOfFingers) >= 0) {
                                    ((SparseArray)this.gestureTrackers.get(noOfFingers)).remove(trackerId);
                                    if (((SparseArray)this.gestureTrackers.get(noOfFingers)).size() == 0) {
                                        this.gestureTrackers.remove(noOfFingers);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclass hook that removeWidget calls first, before clearing the child's parent attribute.
     */
    protected abstract void removeTracker(Object key);
}
