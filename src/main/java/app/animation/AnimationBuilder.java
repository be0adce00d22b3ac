/*
 * Converts a script keyframe table into per-property keyframe maps, and starts or cancels the
 * prepared animators of several widgets as one group. build walks each numeric step and reads that
 * step's optional timing curve. It then files one SizeValue for each known property, first by
 * property id and then by step. PROPERTY_IDS, filled once in the static block, is the only filter
 * on property names. The WidgetAnimator methods act only on results that are Animator instances,
 * so widgets with nothing prepared are skipped.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.SparseArray;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Turns a script animation definition into the keyframe map a widget animates with, and runs the
 * animators of several widgets together.
 */
public final class AnimationBuilder {
    /**
     * Frame key that holds per-step settings; it is not in PROPERTY_IDS, so the property loop
     * skips it.
     */
    private static final String STEP_CONFIG = "stepConfig";
    private static final String TIMING_FUNCTION = "timingFunction";
    /**
     * Maps a script property name to its integer id; the static block fills it once and later code
     * only reads it.
     */
    private static final HashMap PROPERTY_IDS = new HashMap();

    static {
        // names and ids are parallel arrays paired by index, so both must keep the same length and
        // order; for example "opacity" at index 13 gets id 27.
        String[] names = {"height", "width", "top", "left", "bottom", "right", "transform", "minWidth", "maxWidth",
                "minHeight", "maxHeight", "centerX", "centerY", "opacity", "zIndex", "backgroundColor"};
        int[] ids = {0, 1, 3, 4, 5, 6, 7, 21, 22, 23, 24, 25, 26, 27, 28, 29};
        for (int i = 0; i < names.length; i++) {
            PROPERTY_IDS.put(names[i], Integer.valueOf(ids[i]));
        }
    }

    private AnimationBuilder() {
    }

    /**
     * definition is {step: {property: value, ..., stepConfig: {timingFunction: curve}}, ...} with
     * steps from 0 to 100. The result maps each property id to its keyframes: step to the
     * property's SizeValue. Keys that are not numbers, and unknown properties, are skipped.
     */
    public static SparseArray build(LuaTable definition) {
        SparseArray properties = new SparseArray();
        Enumeration keys = definition.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Float step;
            try {
                // A key such as "50" or 50 becomes step 50.0, so "50" and "50.0" land on the same
                // step.
                step = Float.valueOf(key.toString());
            } catch (NumberFormatException e) {
                continue;
            }
            Object frameValue = definition.map.get(key);
            if (!(frameValue instanceof LuaTable)) {
                continue;
            }
            LuaTable frame = (LuaTable) frameValue;
            Object stepConfig = frame.getTable(STEP_CONFIG);
            // The curve applies to every property of this step; it is null when the step has no
            // stepConfig table.
            Object curve = stepConfig instanceof LuaTable ? ((LuaTable) stepConfig).getTable(TIMING_FUNCTION) : null;
            Enumeration names = frame.map.keys();
            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                Integer id = (Integer) PROPERTY_IDS.get(name);
                if (id == null) {
                    continue;
                }
                Object value = frame.map.get(name);
                // Id 29 (backgroundColor) uses the constructor form that takes no step; every
                // other property is passed the step.
                SizeValue sizeValue = id.intValue() == 29 ? new SizeValue(29, value, curve, true)
                        : new SizeValue(id.intValue(), value, curve, step.floatValue());
                // The frames are a TreeMap keyed by Float step, so they come out in ascending step
                // order whatever order the keys were enumerated in.
                TreeMap frames = (TreeMap) properties.get(id.intValue());
                if (frames == null) {
                    frames = new TreeMap();
                    properties.put(id.intValue(), frames);
                }
                // Each step holds a SparseArray keyed by the same property id; if a step repeats
                // for the same property, the later SizeValue replaces the earlier one.
                SparseArray atStep = (SparseArray) frames.get(step);
                if (atStep == null) {
                    atStep = new SparseArray();
                    frames.put(step, atStep);
                }
                atStep.put(id.intValue(), sizeValue);
            }
        }
        return properties;
    }

    /**
     * Starts the animators prepared by the widgets together and returns their set.
     */
    public static AnimatorSet playTogether(WidgetAnimator[] animators) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < animators.length; i++) {
            // Null animators and results that are not Animator instances are left out; an empty
            // list still yields a set that is started.
            if (animators[i] != null && animators[i].getAnimationResult() instanceof Animator) {
                list.add(animators[i].getAnimationResult());
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(list);
        set.start();
        return set;
    }

    /**
     * Same as playTogether: the set is started before it is returned.
     */
    public static AnimatorSet build(WidgetAnimator[] animators) {
        return playTogether(animators);
    }

    public static void cancel(WidgetAnimator[] animators) {
        // Uses the same filter as playTogether, so it cancels exactly the kind of results that
        // method starts.
        for (int i = 0; i < animators.length; i++) {
            if (animators[i] != null && animators[i].getAnimationResult() instanceof Animator) {
                ((Animator) animators[i].getAnimationResult()).cancel();
            }
        }
    }
}
