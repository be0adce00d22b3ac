/*
 * Animates a widget's flex layout values, opacity, z-index, transform and background color through
 * percent-keyed keyframes that come from script tables. onAnimationUpdate first saves the widget's
 * current values. It then reads the timing, fill mode, direction and iteration options and the
 * start, iteration-end and end callbacks. For each property it builds one PropertyValuesHolder and
 * drives the widget with a single ObjectAnimator. applyInitialState is later called by EndListener
 * or cleanAnimations: using the fill mode and direction, it either applies one keyframe index or
 * puts back the saved values. The static apply* helpers blend one property between two SizeValues
 * and keep their working state in fields of the animator passed in.
 */
package app.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.ColorUtils;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class FlexPropertyAnimator extends WidgetAnimator {

    /**
     * Flex values saved by onAnimationUpdate with the unit argument -1L; applyInitialState writes
     * them back with the same -1L when the fill mode is 3 or 1.
     */
    private Object flexMaxHeight;
    private Object flexMinHeight;
    private Object flexMaxWidth;
    private Object flexMinWidth;
    private Object flexCenterY;
    private Object flexCenterX;

    /**
     * Raw attribute tables saved by onAnimationUpdate; applyInitialState writes them back only
     * when the fill mode is 1.
     */
    private Object tableWidth;
    private Object tableHeight;
    private Object tableTop;
    private Object tableBottom;
    private Object tableLeft;
    private Object tableRight;
    private Object tableMaxHeight;
    private Object tableMinHeight;
    private Object tableMaxHeightEnd;
    private Object tableMinHeightEnd;
    private Object tableCenterX;
    private Object tableCenterY;
    private Object tableOpacity;
    private Object tableZIndex;
    private Object tableTransform;
    private Object flexRight;
    private Object flexLeft;
    private Object flexBottom;
    private Object flexTop;
    private Object flexHeight;
    private Object flexWidth;

    /**
     * Only stores the widget; keyframes, options and saved values are all filled in later by
     * onAnimationUpdate.
     */
    public FlexPropertyAnimator(LuaWidget widget){
        this.widget=widget;
    }

    /**
     * Chooses the widget's final state from animationMode, which holds the fill-mode option, and
     * repeatCount, which holds the direction option. Modes 0 and 2 apply one keyframe index
     * through applyKeyframes with stateHidden. Modes 3 and 1 restore the saved values. Any other
     * mode, or a direction outside 0 to 3 in modes 0 and 2, changes nothing.
     */
    final void applyInitialState(SparseArray array) {
        if(animationMode!=3 && animationMode!=1){

            // Direction 0 passes index 0 and direction 1 passes index 1. For the alternating
            // directions 2 and 3, the index depends on whether the iteration count is odd or even.
            if(animationMode==0 || animationMode==2){

                if(repeatCount == 0){
                    //apply state defined in keyframe 0
                    applyKeyframes(array,0,stateHidden);
                }
                else if(repeatCount == 1){
                    //apply state defined in keyframe 1
                    applyKeyframes(array,1,stateHidden);
                }
                else if(repeatCount == 2){

                    // Direction 2 with cycleCount 3 is odd, so index 0 is applied; with cycleCount
                    // 2 it is index 1. cycleCount 0, used for endless repeats, counts as even.
                    if(cycleCount%2!=0) {
                        //apply state defined in keyframe 0
                        applyKeyframes(array, 0, stateHidden);

                    }
                    else {

                        //apply state defined in keyframe 1
                        applyKeyframes(array,1,stateHidden);

                    }

                }
                else if(repeatCount == 3){



                    // Direction 3 is the mirror of direction 2: cycleCount 2 gives index 0 and
                    // cycleCount 3 gives index 1.
                    if(cycleCount%2==0) {
                        //apply state defined in keyframe 0
                        applyKeyframes(array, 0, stateHidden);

                    }
                    else {

                        //apply state defined in keyframe 1
                        applyKeyframes(array,1,stateHidden);

                    }

                }
            }



        }else{//restore the values saved before the animation


            // Reached for modes 3 and 1. Opacity, z-index, transform and background color come
            // from the fields captured in onAnimationUpdate, so this branch relies on that
            // snapshot having been taken first.
            widget.setFlexWidth(flexWidth,-1L);
            widget.setFlexHeight(flexHeight,-1L);
            widget.setFlexLeft(flexLeft,-1L);
            widget.setFlexRight(flexRight,-1L);
            widget.setFlexTop(flexTop,-1L);
            widget.setFlexBottom(flexBottom,-1L);
            widget.setFlexMinHeight(flexMinHeight,-1L);
            widget.setFlexMaxHeight(flexMaxHeight,-1L);
            widget.setFlexMinWidth(flexMinWidth,-1L);
            widget.setFlexMaxWidth(flexMaxWidth, -1L);
            widget.setFlexCenterY(flexCenterY, -1L);
            widget.setFlexCenterX(flexCenterX, -1L);

            widget.setOpacity(opacity);
            widget.setZIndex(zIndex);
            widget.setTransform(transform);
            widget.setBackgroundColor(backgroundColor);

        }

        // Mode 1 also writes the saved raw attribute tables back. Because this runs after the
        // setters above, the tables are the last values written.
        if(animationMode==1){
            widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH,tableWidth);
            widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT,tableHeight);
            widget.setTable(LuaWidget.ATTR_WIDGET_TOP,tableTop);
            widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM,tableBottom);
            widget.setTable(LuaWidget.ATTR_WIDGET_LEFT,tableLeft);
            widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT,tableRight);
            widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT,tableMaxHeight);
            widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT,tableMinHeight);
            widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT,tableMaxHeightEnd);
            widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT,tableMinHeightEnd);
            widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX,tableCenterX);
            widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY,tableCenterY);
            widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY,tableOpacity);
            widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX,tableZIndex);
            widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM,tableTransform);

            widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR,backgroundColor);
        }

    }

    /**
     * Applies a keyframe index with the given state while a delayed animation waits to start, and
     * again from notifyStart. This happens only for fill modes 2 and 1. Directions 0 and 2 pass
     * index 1 and directions 1 and 3 pass index 0; any other combination changes nothing.
     */
    private void applyDirectionKeyframes(SparseArray array, int guideId){
        if(repeatCount == 0 ||
                repeatCount == 2){
            if(animationMode==2 || animationMode==1) {

                //apply state defined in keyframe 1
                applyKeyframes(array,1,guideId);

            }

        }else
        if(repeatCount == 1
                || repeatCount == 3){

            if(animationMode==2 || animationMode==1) {

                //apply state defined in keyframe 0
                applyKeyframes(array,0,guideId);

            }


        }

    }



    /**
     * Turns one property's frames, a map from percent step to a SparseArray of SizeValue, into
     * PropertyValuesHolders. Keyframes are grouped by animator property name in mapHolders.
     * forcePixelsOnly and isFlex are only ever set to true within a call, so after the loop they
     * apply to every holder this call adds.
     */
    private void buildPropertyHolders(TreeMap frames, final ArrayList objectHolders, final ArrayList flexValuesHolders) {
        final HashMap mapHolders = new HashMap();

        boolean forcePixelsOnly = false;

        String property = null;

        Object currentValue=null;
        Object extraValue=null;
        boolean isFlex = false;

        // frames is a TreeMap, so steps are visited in ascending order, and each property's
        // keyframe list is built with rising fractions.
        Set keys = frames.keySet();
        Iterator iterator = keys.iterator();

        while(iterator.hasNext()){
            float keyframeStep = (Float)iterator.next();
            SparseArray propertyList=(SparseArray)frames.get(keyframeStep);

            for(int j=0;j<propertyList.size();j++){
                SizeValue v = (SizeValue) propertyList.get(propertyList.keyAt(j));

                int propertyName = v.propertyName;

                // If the first step read is not 0, a keyframe at fraction 0 is made from the
                // widget's current value. This happens only while mapHolders is still empty, which
                // is true only for the first SizeValue read from this map. Without it, the
                // animation would have no value at fraction 0.
                if(keyframeStep!=0&&mapHolders.size()==0){
                    //no keyframe at 0: add a starting keyframe from the widget's current values
                    SizeValue firstKeyframe=null;
                    Object startingValue=null;

                    if(propertyName==0){
                        // Current sizes are read in pixels and marked UNIT_PX. fillFlexDefault
                        // then replaces a NaN value by a measured one when the parent is a flex
                        // container.
                        startingValue= (Double) widget.getFlexHeight(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(0,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);
                        property="flexHeight";
                        startingValue=null;
                    }else
                    if(propertyName==1){
                        startingValue= (Double) widget.getFlexWidth(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(1,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);
                        property="flexWidth";
                        startingValue=null;
                    }else
                    if(propertyName==3){
                        startingValue= (Double) widget.getFlexTop(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(3,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);
                        property="flexTop";
                        startingValue=null;
                    }else
                    if(propertyName==4){
                        startingValue= (Double) widget.getFlexLeft(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(4,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);
                        property="flexLeft";
                        startingValue=null;
                    }else
                    if(propertyName==2){
                        // Weight is the only case that keeps startingValue and builds no
                        // SizeValue. It switches the holders to plain float keyframes through
                        // forcePixelsOnly.
                        startingValue= widget.getWeight();
                        property="weight";
                        forcePixelsOnly=true;
                    }else
                    if(propertyName==6){

                        startingValue= (Double) widget.getFlexRight(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(6,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);
                        property="flexRight";
                        startingValue=null;
                    }else
                    if(propertyName==5){


                        startingValue= (Double) widget.getFlexBottom(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(5,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);

                        property="flexBottom";
                        startingValue=null;
                    }
                    else
                    if(propertyName==24){
                        startingValue= (Double) widget.getFlexMaxHeight(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(24,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);

                        property="flexMaxHeight";
                        startingValue=null;
                    }else
                    if(propertyName==23){
                        startingValue= (Double) widget.getFlexMinHeight(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(23,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);

                        property="flexMinHeight";
                        startingValue=null;
                    }else
                    if(propertyName==22){
                        startingValue= (Double) widget.getFlexMaxWidth(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(22,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);

                        property="flexMaxWidth";
                        startingValue=null;
                    }else
                    if(propertyName==21){
                        startingValue= (Double) widget.getFlexMinWidth(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(21,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);

                        property="flexMinWidth";
                        startingValue=null;
                    }else
                    if(propertyName==25){
                        startingValue= (Double) widget.getFlexCenterX(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(25,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);

                        property="flexCenterX";
                        startingValue=null;
                    }else
                    if(propertyName==26){
                        startingValue= (Double) widget.getFlexCenterY(SizeValue.UNIT_PX);
                        firstKeyframe=new SizeValue(26,startingValue,0);
                        firstKeyframe.unit=SizeValue.UNIT_PX;
                        fillFlexDefault(firstKeyframe);
                        property="flexCenterY";

                        startingValue=null;
                    }else
                    if(propertyName==27){
                        startingValue= widget.getOpacity();
                        firstKeyframe=new SizeValue(27,startingValue,0);
                        property="opacity";
                        startingValue=null;
                    }else
                    if(propertyName==28){
                        startingValue= widget.getZIndex();
                        firstKeyframe=new SizeValue(28,startingValue,0);
                        property="zIndex";
                        startingValue=null;
                    }else
                    if(propertyName== 7){
                        startingValue= new WidgetTransform(true);
                        firstKeyframe=new SizeValue(7,startingValue,0);
                        property="transform";
                        startingValue=null;
                    }
                    else
                    if(propertyName== 29){
                        startingValue= widget.getBackgroundColor();
                        firstKeyframe=new SizeValue(29,startingValue,0,false);
                        property="backgroundColor";
                        startingValue=null;
                    }

                    // extraValue is still null here, because it is first assigned after this block
                    // on the first pass. The synthesized keyframe therefore always gets
                    // createInterpolator(null).
                    Keyframe currentKeyframe=forcePixelsOnly?Keyframe.ofFloat(0, ((Float) startingValue)):Keyframe.ofObject(0, firstKeyframe);


                    currentKeyframe.setInterpolator(createInterpolator(
                            extraValue
                    ));
                    // Appends to any list already stored under this property name, so repeated
                    // names share a single list in mapHolders.
                    ArrayList list = (ArrayList)mapHolders.get(property);
                    if(list==null)
                        list = new ArrayList();
                    list.add(currentKeyframe);
                    mapHolders.put(property,list);

                    // For every case except weight, startingValue was set back to null above, so
                    // currentValue only keeps a value for weight.
                    currentValue=startingValue;
                }else{
                    currentValue=null;
                }

                // The interpolator source read from this value is used only by the synthesized
                // start keyframe on a later pass; the keyframes added below get no interpolator
                // set here.
                extraValue = v.extraValue;


                // Maps the numeric property id to the animator property name. Every id except
                // weight marks the holders as flex, so they go into flexValuesHolders.
                if(propertyName== 0) {
                    property = "flexHeight";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 1) {
                    property = "flexWidth";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 3) {
                    property = "flexTop";
                    // Adding 0.0F makes the value a float before it is boxed into currentValue.
                    currentValue=0.0F+v.value;
                    isFlex = true;
                }
                else if(propertyName== 4) {
                    property = "flexLeft";
                    currentValue=0.0F+v.value;
                    isFlex = true;
                }
                else if(propertyName== 5) {
                    property = "flexBottom";
                    currentValue=0.0F+v.value;
                    isFlex = true;
                }
                else if(propertyName== 6) {
                    property = "flexRight";
                    currentValue=0.0F+v.value;
                    isFlex = true;
                }
                else if(propertyName== 2) {
                    property = "weight";
                    currentValue=v.value;
                    forcePixelsOnly=true;
                }

                if(propertyName== 24) {
                    property = "flexMaxHeight";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 23) {
                    property = "flexMinHeight";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 22) {
                    property = "flexMaxWidth";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 21) {
                    property = "flexMinWidth";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 25) {
                    property = "flexCenterX";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 26) {
                    property = "flexCenterY";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 27) {
                    property = "opacity";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 28) {
                    property = "zIndex";
                    currentValue=v.value;
                    isFlex = true;
                }
                else if(propertyName== 7) {
                    currentValue=v.value;
                    // The script's transform has its matrix computed against the widget before it
                    // is used as a keyframe value.
                    if(ViewUtils.isDefined(v.rawValue)) {
                        WidgetTransform wTransform = (WidgetTransform)v.rawValue;
                        wTransform.getMatrix(widget);
                    }
                    property = "transform";
                    isFlex = true;
                }
                else if(propertyName== 29){
                    // Background color keeps the raw script value, which applyBackgroundColor
                    // later converts with ColorUtils.toColor.
                    property = "backgroundColor";
                    currentValue=v.rawValue;
                    isFlex=true;
                }



                // Steps are percentages: a step of 50 becomes fraction 0.5 and a step of 100
                // becomes 1. Weight keyframes hold the Float value; all others hold the SizeValue
                // itself for FlexEvaluator to read.
                Keyframe currentKeyframe=forcePixelsOnly?Keyframe.ofFloat(keyframeStep/100, ((Float) currentValue)):Keyframe.ofObject(keyframeStep/100, v);


                ArrayList list = (ArrayList)mapHolders.get(property);
                if(list==null)
                    list = new ArrayList();
                list.add(currentKeyframe);
                mapHolders.put(property,list);
            }

        }
        // mapHolders is empty only when frames had no values, and then no holder is added.
        if(mapHolders.size()>0){
            //some input exists


            Object[] propertyNames = mapHolders.keySet().toArray();
            for(int i=0;i<propertyNames.length;i++){

                final String propertyName=(String) propertyNames[i];
                ArrayList list = (ArrayList)mapHolders.get(propertyName);
                if(list.size()>0) {
                    Keyframe lastKeyframe = (Keyframe) list.get(list.size() - 1);
                    // Keeps the last value until the end. With keyframes at 0 and 0.6, a copy of
                    // the 0.6 value is added at fraction 1, so the property holds still over the
                    // final 40% of the duration.
                    if (lastKeyframe.getFraction() != 1)
                        list.add(Keyframe.ofObject(1,lastKeyframe.getValue())); //add final keyframe to complete the animation
                }
                Keyframe[] keyframeArray = new Keyframe[list.size()];
                list.toArray(keyframeArray);

                // The holder's property name is the one the ObjectAnimator resolves on its target,
                // the widget, such as "flexHeight".
                PropertyValuesHolder h = PropertyValuesHolder.ofKeyframe(propertyName,keyframeArray);

                // Unless weight was seen, FlexEvaluator computes each animated value from the
                // keyframe objects, with access to this animator and the widget.
                if(!forcePixelsOnly) {
                    h.setEvaluator(new FlexEvaluator(this,widget));
                }

                // Since isFlex is never cleared within a call, a single flex property sends all
                // holders from this call to flexValuesHolders.
                if(isFlex) {
                    flexValuesHolders.add(h);
                }
                else{

                    objectHolders.add(h);

                }

            }
        }

    }


    /**
     * Applies the direction keyframe with stateShown, then posts the start callback when one
     * exists and is not nil. cleanAnimations calls this for a delayed animator that has already
     * been started.
     */
    final void notifyStart() {

        applyDirectionKeyframes(keyframeMap,stateShown);


        if(startValue!= null&&startValue!= LuaNil.nil){

            postWidgetMessage(startValue,0);
        }

    }


    /**
     * Only a NaN value in a flex parent is replaced, using measureFlexProperty with 0 and the
     * property id. Any other value stays as given.
     */
    private void fillFlexDefault(SizeValue s){
        if(widget.isParentTypeFlex()&& Float.isNaN(s.value))
            s.value=measureFlexProperty(0,s.propertyName);
    }


    /**
     * Entry point that builds the animator. propertyMap maps an id to a TreeMap of frames,
     * animationValues holds the options table, callbacks holds the event table, and requestPlay
     * decides whether the animator starts right away.
     */
    @Override
    public final void onAnimationUpdate(SparseArray propertyMap, boolean requestPlay,Object animationValues,Object callbacks) {
        if(propertyMap==null){

            //no properties to animate: run an empty animator that only notifies the listener
            view= widget.getWidget();
            // A null property map gives an animator with no holders, started at once whether or
            // not requestPlay is set. Its only effect is to let AnimatorEndListener report the
            // end.
            animator = ObjectAnimator.ofPropertyValuesHolder(view);
            animator.addListener(new AnimatorEndListener(this));
            animator.start();

        }else{


            // An empty, non-null map builds nothing: animator keeps its previous value, and no
            // callback is posted.
            if (propertyMap.size() > 0) {

                if(widget.isParentTypeFlex()) {

                    view = widget.getWidget();
                    if(view!=null&& widget.getParent()!=null && widget.getParent().getWidget()!=null){
                        widget.getParent().getWidget().getMeasuredHeight();
                        widget.getParent().getWidget().getMeasuredWidth();
                    }
                }else {

                    view= widget.getWidget();
                    if(view!=null&& widget.getParent()!=null && widget.getParent().getWidget()!=null){
                        widget.getParent().getWidget().getMeasuredHeight();
                        widget.getParent().getWidget().getMeasuredWidth();
                    }
                }

                // Stored so that notifyStart and cleanAnimations can apply keyframes or restore
                // state for this same map later.
                this.keyframeMap=propertyMap;
                    // Snapshot of the current state, taken before any option or keyframe is
                    // applied. It is what applyInitialState puts back for fill modes 3 and 1.
                    flexWidth = widget.getFlexWidth(-1L);
                    flexHeight = widget.getFlexHeight(-1L);
                    flexTop = widget.getFlexTop(-1L);
                    flexBottom = widget.getFlexBottom(-1L);
                    flexLeft = widget.getFlexLeft(-1L);
                    flexRight = widget.getFlexRight(-1L);

                    flexMaxHeight =widget.getFlexMaxHeight(-1L);
                    flexMinHeight =widget.getFlexMinHeight(-1L);
                    flexMaxWidth =widget.getFlexMaxWidth(-1L);
                    flexMinWidth =widget.getFlexMinWidth(-1L);

                    flexCenterX=widget.getFlexCenterX(-1L);
                    flexCenterY=widget.getFlexCenterY(-1L);


                    opacity=widget.getOpacity();
                    zIndex=widget.getZIndex();
                    transform=widget.getTransform();
                    // A nil color is not converted. backgroundColor then keeps what it held
                    // before: LuaNil.nil on a new animator, or the color from an earlier run.
                    if(widget.getBackgroundColor()!= LuaNil.nil)
                        backgroundColor= ColorUtils.toColor(widget.getBackgroundColor());



                    // Max and min height are each read twice; the End copies are taken at the same
                    // moment as the first ones.
                    tableWidth= widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
                    tableHeight= widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                    tableTop= widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
                    tableBottom= widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
                    tableLeft= widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
                    tableRight= widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
                    tableMaxHeight= widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
                    tableMinHeight= widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
                    tableMaxHeightEnd= widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
                    tableMinHeightEnd= widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
                    tableCenterX= widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
                    tableCenterY= widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
                    tableOpacity= widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
                    tableZIndex= widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
                    tableTransform= widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);

                if(view!=null){
                    // Measured from the widget's own view. These stay unchanged when view is null.
                    containerWidth=view.getMeasuredWidth();
                    containerHeight=view.getMeasuredHeight();
                }

                ArrayList objectValuesHolders = new ArrayList();
                ArrayList flexValuesHolders = new ArrayList();

                //set default values (animationOptions)
                animationDuration=0;
                // Options are reset on every call so a reused animator does not keep values from
                // an earlier run. cycleCount -1 means no iteration option was given, and mode 3
                // restores the saved state at the end.
                cycleCount = -1;
                repeatCount=0;
                startFrame = 0;
                animationMode=3;//by default
                startValue=null;
                endValue=null;
                currentValue=null;


                // Each option is taken with LuaValues.valueAt at index 1, read as a Double, and
                // used only when the result is not null.
                if(animationValues!= LuaNil.nil){
                    LuaTable t= (LuaTable) animationValues;
                    Object duration=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
                    if(duration!=LuaNil.nil){

                        Object dur = LuaValues.valueAt(duration,1);


                        if(dur!=null){

                            // Seconds become milliseconds: a duration of 0.25 gives 250. Negative
                            // results are clamped to 0.
                            animationDuration=(int)((((Double)dur).floatValue())*1000);

                        }

                        if(animationDuration<0)
                            animationDuration=0;
                    }

                    duration=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);

                    if(duration!=LuaNil.nil) {

                        Object dur = LuaValues.valueAt(duration, 1);


                        if (dur != null) {

                            // The delay also becomes milliseconds, with 1.5 giving 1500 and
                            // negatives clamped to 0. It feeds setStartDelay and the delayed
                            // refresh post.
                            startFrame = (int) ((((Double) dur).floatValue()) * 1000);

                        }

                        if (startFrame < 0)
                            startFrame = 0;
                    }

                    duration=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                    if(duration!=LuaNil.nil) {

                        Object dur = LuaValues.valueAt(duration, 1);


                        if (dur != null) {

                            // The fill mode is truncated to an int, so 2.0 gives mode 2; the value
                            // is not range-checked.
                            animationMode = (int) ((Double) dur).floatValue();

                        }
                    }
                    duration=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                    if(duration!=LuaNil.nil) {

                        Object dur = LuaValues.valueAt(duration, 1);


                        if (dur != null) {

                            // The direction option is stored in repeatCount: 0 plays forward, 1
                            // plays reversed, and 2 and 3 alternate.
                            repeatCount = (int) ((Double) dur).floatValue();

                        }


                    }
                    duration=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
                    if(duration!=LuaNil.nil){

                        Object dur = LuaValues.valueAt(duration,1);


                        if(dur!=null){

                            cycleCount = (int) ((Double) dur).floatValue();

                        }

                        // Negative iteration counts become 1. A value of 0 is kept and later means
                        // endless repeats.
                        if(cycleCount<0)
                            cycleCount=1;
                    }


                }
                // Stores the end, start and iteration-end callbacks. currentValue here is the
                // inherited field; buildPropertyHolders has a local of the same name and never
                // touches it.
                if(callbacks!=null&&callbacks!=LuaNil.nil){
                    LuaTable t= (LuaTable) callbacks;

                    endValue=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
                    startValue=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                    currentValue=t.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
                }


                // Each entry of propertyMap holds one property's frames and adds its holders to
                // the two lists.
                for(int i=0;i<propertyMap.size();i++){

                    TreeMap frames = (TreeMap)propertyMap.get(propertyMap.keyAt(i));
                    buildPropertyHolders(frames,objectValuesHolders,flexValuesHolders);


                }

                //creates the animator
                PropertyValuesHolder[] pArray = new PropertyValuesHolder[flexValuesHolders.size()];
                flexValuesHolders.toArray(pArray);

                animator=null;

                // The animator is built only from flexValuesHolders and targets the widget. With
                // no such holder, animator stays null, nothing below runs, and no listener or
                // callback is attached.
                if(pArray.length>0) {
                        animator = ObjectAnimator.ofPropertyValuesHolder(widget, pArray);
                        // The iteration count becomes a repeat count: 3 gives setRepeatCount(2),
                        // which is three runs in all. 0 gives INFINITE, and the default -1 leaves
                        // the animator's own repeat count.
                        if (cycleCount == 0)
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                        else if (cycleCount > 0)
                            animator.setRepeatCount(cycleCount - 1);

                        if (repeatCount == 1)
                            animator.reverse();

                        // Alternating directions make every second run play backwards.
                        if (repeatCount == 2 || repeatCount == 3)
                            animator.setRepeatMode(ObjectAnimator.REVERSE);


                    // The delay is set before start, so isStarted is already true while the
                    // animation waits out the delay.
                    animator.setStartDelay(startFrame);
                }


                if(animator!=null) {
                    animator.setDuration(animationDuration);


                    // Directions 1 and 3 get a ReverseInterpolator, all others a linear one; the
                    // duration was set just before.
                    if (repeatCount == 1 ||
                            repeatCount == 3)
                        animator.setInterpolator(new ReverseInterpolator());//set custom interpolator
                    else
                        animator.setInterpolator(new LinearInterpolator());


                    animator.addUpdateListener(new ScrollableWidget(this));

                    // EndListener posts the start, iteration and end callbacks, and at the end
                    // applies applyInitialState for this map unless cancelled is set.
                    animator.addListener(new EndListener(this,propertyMap));

                    // For a delayed animation, the keyframe required by the fill mode and
                    // direction is applied at once, and a PendingRefreshTask is posted on the view
                    // once the delay has passed.
                    if (startFrame > 0) {
                        //delayed animation: apply the keyframe state required by the fill mode before it starts


                        applyDirectionKeyframes(propertyMap,stateShown);


                        if (view != null)
                            view.postDelayed(new PendingRefreshTask(this), startFrame);
                    }

                    // Without requestPlay the animator is left unstarted, and the caller can reach
                    // it through getAnimationResult.
                    if(requestPlay)
                        animator.start();

                    // The holders have already been copied into pArray and the animator, so
                    // clearing the lists has no effect on the animation.
                    objectValuesHolders.clear();
                    flexValuesHolders.clear();

                }
            }


        }

    }



    float opacity,zIndex;
    private Object backgroundColor=LuaNil.nil;
    Object transform;
    public ValueAnimator animator=null;


    boolean cancelled =false;
    @Override
    public final Object getAnimationResult() {

        // Returns the animator from the last onAnimationUpdate; this is null if none was built or
        // cleanAnimations has run.
        return animator;
    }

    @Override
    public final void cleanAnimations(boolean flag) {

        // isStarted is true from start() on, including during the start delay, so a delayed
        // animator still gets its start handling here before it is cancelled.
        if(startFrame>0&& animator!=null&& animator.isStarted()){//animation has started
            notifyStart();
        }

        if(flag){

            // cancelled must be set before cancel() below. cancel() reports onAnimationEnd to
            // EndListener, which checks this flag and skips its own end handling. Without the
            // flag, the end state, the end callback and AnimationEndRunnable still run through
            // EndListener.
            cancelled =true;
            if(keyframeMap!=null&&keyframeMap.size()>0){

                applyInitialState(keyframeMap);

            }

        }

        // The reference is dropped after cancelling, so a second call does nothing more to the
        // animator.
        if(animator!=null){

            animator.cancel();
            animator=null;
        }
    }

    /**
     * Working values for applyTransform, overwritten on every call from the two keyframe
     * transforms and then blended.
     */
    float startRotation =0;
    float endRotation =0;
    float startScaleX =1;
    float startScaleY =1;
    float endScaleX =1;
    float endScaleY =1;
    float startTranslateX =0;
    float startTranslateY =0;
    float endTranslateX =0;
    float endTranslateY =0;
    float startAlpha =0;
    float endAlpha =0;
    float startSkewX=0;
    float endSkewX =0;
    float startPivotX=0;
    float endPivotX =0;
    /**
     * Created once by applyTransform and then reused for every frame, so the widget is given the
     * same object each time.
     */
    WidgetTransform blendedTransform=null;
    float startSkewY;
    float endSkewY;

    //interpolates the opacity between two keyframes, a missing value falls back to the saved opacity
    static void applyOpacity(FlexPropertyAnimator animator, SizeValue from, SizeValue to, float fraction){
        // A NaN keyframe falls back to the saved opacity. Only one side is replaced, with start
        // checked first.
        float start = from.value;
        float end = to.value;
        if(Float.isNaN(start))
            start = animator.opacity;
        else if(Float.isNaN(end))
            end = animator.opacity;
        // Linear blend: with start 0.2, end 1 and fraction 0.5, the value is 0.6.
        float value = (end - start) * fraction + start;
        animator.widget.setOpacity(value);
    }

    //interpolates the z-index between two keyframes, -1 marks an unset value
    static void applyZIndex(FlexPropertyAnimator animator, SizeValue from, SizeValue to, float fraction){
        // Here both NaN and -1 mean unset. An unset start is replaced by the saved zIndex. An
        // unset end is replaced only when the start is set.
        float unset = -1;
        float start = from.value;
        float end = to.value;
        if(!Float.isNaN(start) && start != -1){
            if(Float.isNaN(end) || end == -1)
                end = animator.zIndex;
        }else{
            start = animator.zIndex;
        }
        // With equal ends the value is set directly, with no blending.
        if(start == end){
            animator.widget.setZIndex(start);
        }else{
            float value;
            // When only one side is -1, the other side is used for the whole transition. For
            // example, a saved zIndex of -1 and an end of 5 gives 5 at every fraction. With both
            // set, start 2, end 10 and fraction 0.5 give 6.
            if(start != -1 || end != -1){
                if(start == -1 && end != -1)
                    value = end;
                else if(end == -1 && start != -1)
                    value = start;
                else
                    value = (end - start) * fraction + start;
            }else{
                value = unset;
            }
            animator.widget.setZIndex(value);
        }
    }

    //blends the start and end transforms for the given fraction
    static void applyTransform(FlexPropertyAnimator animator, SizeValue from, SizeValue to, float fraction){
        // Nothing is applied while the animator has no view.
        if(animator.view!=null){
            if(ViewUtils.isDefined(from.rawValue)){
                WidgetTransform start = (WidgetTransform)from.rawValue;
                start.getMatrix(animator.widget);
                animator.startScaleX = start.scaleX;
                animator.startScaleY = start.scaleY;
                animator.startTranslateX = start.translationX;
                animator.startTranslateY = start.translationY;
                animator.startRotation = start.rotation;
                animator.startAlpha = start.alpha;
                animator.startSkewX = start.skewX;
                animator.startPivotX = start.pivotX;
                animator.startSkewY = start.skewY;
            }else{
                // For a missing start or end transform, only scale, translation and rotation are
                // reset. Alpha, skew and pivot keep the values from the last defined transform.
                animator.startScaleX = 1;
                animator.startScaleY = 1;
                animator.startTranslateX = 0;
                animator.startTranslateY = 0;
                animator.startRotation = 0;
            }
            if(ViewUtils.isDefined(to.rawValue)){
                WidgetTransform end = (WidgetTransform)to.rawValue;
                end.getMatrix(animator.widget);
                animator.endScaleX = end.scaleX;
                animator.endScaleY = end.scaleY;
                animator.endTranslateX = end.translationX;
                animator.endTranslateY = end.translationY;
                animator.endRotation = end.rotation;
                animator.endAlpha = end.alpha;
                animator.endSkewX = end.skewX;
                animator.endPivotX = end.pivotX;
                animator.endSkewY = end.skewY;
            }else{
                animator.endScaleX = 1;
                animator.endScaleY = 1;
                animator.endTranslateX = 0;
                animator.endTranslateY = 0;
                animator.endRotation = 0;
            }
            // On first use, the blended transform is enabled if either keyframe transform is
            // enabled. The saved transform is enabled as well, and applyInitialState later writes
            // it back.
            if(animator.blendedTransform==null){
                animator.blendedTransform = new WidgetTransform();
                if(ViewUtils.isDefined(from.rawValue) && ((WidgetTransform)from.rawValue).enabled
                        || ViewUtils.isDefined(to.rawValue) && ((WidgetTransform)to.rawValue).enabled){
                    animator.blendedTransform.enabled = true;
                    ((WidgetTransform)animator.transform).enabled = true;
                }
            }
            if(animator.blendedTransform!=null){
                WidgetTransform blended = animator.blendedTransform;
                blended.scaleX = animator.startScaleX + (animator.endScaleX - animator.startScaleX) * fraction;
                blended.scaleY = animator.startScaleY + (animator.endScaleY - animator.startScaleY) * fraction;
                blended.translationX = animator.startTranslateX + (animator.endTranslateX - animator.startTranslateX) * fraction;
                blended.translationY = animator.startTranslateY + (animator.endTranslateY - animator.startTranslateY) * fraction;
                //rotate along the shortest way
                float rotation = animator.endRotation - animator.startRotation;
                // Picks the shorter way round. For start 10 and end 350, the difference 340
                // becomes -20, so fraction 0.5 gives 0.
                if(rotation > 180)
                    rotation = -(360 - rotation);
                // For start 350 and end 10, the difference -340 becomes 20, so fraction 0.5 gives
                // 360.
                float delta = rotation < -180 ? rotation + 360 : rotation;
                blended.rotation = delta * fraction + animator.startRotation;
                blended.alpha = animator.startAlpha + (animator.endAlpha - animator.startAlpha) * fraction;
                blended.skewX = animator.startSkewX + (animator.endSkewX - animator.startSkewX) * fraction;
                blended.pivotX = animator.startPivotX + (animator.endPivotX - animator.startPivotX) * fraction;
                blended.skewY = animator.startSkewY + (animator.endSkewY - animator.startSkewY) * fraction;
                animator.widget.setTransform(blended);
            }
        }
    }

    //interpolates each ARGB channel between two background colors
    static void applyBackgroundColor(FlexPropertyAnimator animator, SizeValue from, SizeValue to, float fraction){
        // If both colors are null nothing changes. Any exception thrown while converting or
        // setting the color is caught, and the widget keeps its color for that frame.
        try {
            if(from.rawValue!=null || to.rawValue!=null){
                // When only one side has a color, that color is set at every fraction, with no
                // blending.
                if(from.rawValue==null && to.rawValue!=null){
                    int color = ColorUtils.toColor(to.rawValue);
                    animator.widget.setBackgroundColor(color);
                }else if(from.rawValue!=null && to.rawValue==null){
                    int color = ColorUtils.toColor(from.rawValue);
                    animator.widget.setBackgroundColor(color);
                }else{
                    int startColor = ColorUtils.toColor(from.rawValue);
                    int startA = startColor >> 24 & 0xff;
                    int startR = startColor >> 16 & 0xff;
                    int startG = startColor >> 8 & 0xff;
                    int startB = startColor & 0xff;
                    int endColor = ColorUtils.toColor(to.rawValue);
                    // Each of A, R, G and B is blended on its own and truncated to an int. From
                    // 0xFF000000 to 0xFFFFFFFF at fraction 0.5, each color channel is (int)127.5,
                    // which is 127, and alpha stays 255, giving 0xFF7F7F7F.
                    animator.widget.setBackgroundColor((startB + (int) (((endColor & 0xff) - startB) * fraction))
                            | ((startA + (int) (((endColor >> 24 & 0xff) - startA) * fraction)) << 24
                            | (startR + (int) (((endColor >> 16 & 0xff) - startR) * fraction)) << 16
                            | ((int) (((endColor >> 8 & 0xff) - startG) * fraction) + startG) << 8));
                }
            }
        } catch (Exception e) {}
    }

}
