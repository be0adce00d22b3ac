/*
 * Backs script transform objects. createInstance wraps the native pointer in a WidgetTransform,
 * and each later method call arrives with that transform as args[0] and either adds an operation
 * to it or sets its perspective fields. Every method returns null to the script.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

import app.animation.LuaValues;
import app.animation.WidgetTransform;

/**
 * Method ids follow methodNames order: 0 rotate, 1 scale, 2 translate, 3 setPerspective, 4
 * rotate3D.
 */
public final class TransformLibrary extends JSLibrary {
    private final static String[] methodNames = {"rotate", "scale", "translate", "setPerspective", "rotate3D"};

    @Override
    public final Object createInstance(Object[] args, long pointer) {
        // The constructor arguments are not read; all state is built up later through execute.
        return new WidgetTransform(pointer);
    }

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        // With no arguments or a null receiver, every method does nothing instead of failing.
        WidgetTransform transform = args.length > 0 ? (WidgetTransform)args[0] : null;
        if (transform == null) {
            return null;
        }
        switch (methodId) {
            case 0: {
                // Raw script values are passed on unconverted; addRotate, addScale and
                // addTranslate receive them as given.
                transform.addRotate(args[1]);
                return null;
            }
            case 1: {
                transform.addScale(args[1], args[2]);
                return null;
            }
            case 2: {
                transform.addTranslate(args[1], args[2]);
                return null;
            }
            case 3: {
                // Id 3 ("setPerspective") only sets cameraDistance from args[1]; no rotation is added
                // here.
                transform.cameraDistance = ((Double) LuaValues.convert(args[1], 1)).floatValue();
                return null;
            }
            case 4: {
                Object perspective = args[1];
                Object xFlag = args[2];
                Object yFlag = args[3];
                Object zFlag = args[4];
                // Perspective is turned on even when no axis flag is set, so a call with all flags
                // 0 still enables it.
                transform.perspectiveEnabled = true;
                float x = ((Double) LuaValues.convert(xFlag, 1)).floatValue();
                float y = ((Double) LuaValues.convert(yFlag, 1)).floatValue();
                float z = ((Double) LuaValues.convert(zFlag, 1)).floatValue();
                float value = ((Double) LuaValues.convert(perspective, 1)).floatValue();
                // the perspective value is applied to every axis whose flag is set
                if (x >= 1.0) {
                    transform.perspectiveX = value;
                }
                if (y >= 1.0) {
                    transform.perspectiveY = value;
                }
                if (z >= 1.0) {
                    transform.perspectiveZ = value;
                }
                return null;
            }
        }
        // Unknown ids fall through the switch and also return null.
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.transform";
    }
}
