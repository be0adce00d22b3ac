/*
 * Defines script widget classes from masters and dispatches their methods. registerMaster
 * validates the info table, stores namespace, class name and master id on this instance, registers
 * it with the library registry and records the id so each master is registered once. getClasses
 * returns a copy with initialized set, the only kind that reports methods and properties, and
 * createInstance builds a UserWidget from the master and the script's property table. execute runs
 * removeFromParent, the two gesture adders and the point conversions on the calling thread, and
 * posts every other method through KonyMain.postRunnable as a WidgetCallTask.
 */
package com.solvavo.js.api;

import com.solvavo.android.JsRuntimeState;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AudioCache;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

import app.animation.FlexWidget;
import app.animation.LuaValues;
import app.animation.NativeStateReset;

public final class WidgetLibrary extends JSLibrary {
    /**
     * Master id passed to NativeStateReset.createWidget for each new instance and used as the key
     * for duplicate registration checks.
     */
    private String masterId;
    private String nameSpace;
    private String className;
    /**
     * Only the private constructor sets this, so the instance filled in by registerMaster reports
     * no methods or properties while its getClasses copies do.
     */
    private boolean initialized = false;
    /**
     * Order gives the ids that invokeWidgetMethod's switch uses: e.g. 0 setVisibility, 6 animate,
     * 7 removeFromParent, 8 and 9 the point conversions.
     */
    private static String[] methodNames = {"setVisibility", "setFocus", "setEnabled", "setGestureRecognizer", "addGestureRecognizer", "removeGestureRecognizer", "animate", "removeFromParent", "convertPointToWidget", "convertPointFromWidget"};
    private static String[] propertyNames = {"doLayout", "onTouchEnd", "onTouchMove", "onTouchStart", "anchorPoint", "backgroundColor", "bottom", "centerX", "centerY", "opacity", "right", "skin", "top", "width", "zIndex", "parent", "transform", "frame", "isVisible", "left", "maxHeight", "maxWidth", "minHeight", "minWidth", "height", "id", "focusSkin", "_konyControllerName"};
    /**
     * Holds registered master ids when the app type is not 3; see getRegistry.
     */
    private static final Vector registeredMasters = new Vector();

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        // Method names are resolved to ids here, while the setVisibility check below and
        // invokeWidgetMethod use literal ids.
        HashMap methodIds = LuaValues.methodIndexMap(this);
        Object[] ret;
        // methods that return a value run synchronously, the rest are posted
        if (methodId != ((Integer) methodIds.get("removeFromParent")).intValue()
                && methodId != ((Integer) methodIds.get("setGestureRecognizer")).intValue()
                && methodId != ((Integer) methodIds.get("addGestureRecognizer")).intValue()
                && methodId != ((Integer) methodIds.get("convertPointToWidget")).intValue()
                && methodId != ((Integer) methodIds.get("convertPointFromWidget")).intValue()) {
            // setVisibility also writes the isVisible attribute at once, before the posted call
            // runs; args[1] must be a Boolean.
            if (methodId == 0 && args.length > 1 && args[0] != null) {
                ((UserWidget) args[0]).setWidgetProperty(UserWidget.ATTR_WIDGET_ISVISIBLE, ((Boolean) args[1]).booleanValue());
            }
            // A posted call returns null to the script immediately, and any LuaError from its
            // argument checks is raised inside the task, not in this call.
            KonyMain.postRunnable(new WidgetCallTask(this, methodId, args));
            ret = null;
        } else {
            // These five produce results or must finish before returning, so they run on the
            // calling thread.
            ret = invokeWidgetMethod(methodId, args);
        }
        return ret;
    }

    @Override
    public final Library[] getClasses() {
        // The copy uses className as both namespace and class name, carries masterId, and has
        // initialized set.
        return new Library[]{new WidgetLibrary(this.className, this.className, this.masterId, true)};
    }

    @Override
    public final String[] getMethods() {
        return this.initialized ? methodNames : null;
    }

    @Override
    public final String[] getProperties() {
        return this.initialized ? propertyNames : null;
    }

    @Override
    public final String getNameSpace() {
        return this.nameSpace;
    }

    public WidgetLibrary() {
    }

    private WidgetLibrary(String nameSpace, String className, String masterId, boolean withMembers) {
        this.nameSpace = nameSpace;
        this.className = className;
        this.masterId = masterId;
        this.initialized = true;
    }

    @Override
    public final Object createInstance(Object[] args, long pointer) {
        // A nil id in the script's property table, or one that converts to null, produces no
        // instance.
        Object table = ((LuaTable) args[0]).getTable("id");
        if (table == LuaNil.nil) {
            return null;
        }
        table = LuaValues.convert(table, 2);
        if (table == null) {
            return null;
        }
        // The native widget is built from the master id, the converted id and the full argument
        // array, then bound to the script object through the pointer.
        UserWidget userWidget = new UserWidget((FlexWidget) NativeStateReset.createWidget(this.masterId, table, args), args);
        userWidget.setJSObject(pointer);
        return userWidget;
    }

    public final void registerMaster(Object[] args) {

        // A table with fewer than three hash entries cannot hold the three mandatory keys, so it
        // is rejected with code 100 before the key checks.
        if (args == null || args.length == 0 || (args[0] instanceof LuaTable && ((LuaTable) args[0]).hashSize() < 3)) {
            throw new LuaError(100, "Error", "Invalid number of arguments for kony.application.registerMaster()");
        }

        LuaTable mInfoTable = (LuaTable) args[0];

        // Error codes used here: 100 bad argument count, 102 missing key, 101 wrong type or empty
        // string, 103 duplicate id.
        if (!mInfoTable.map.containsKey(UserWidget.NAMESPACE_KEY) || !mInfoTable.map.containsKey(UserWidget.CLASSNAME_KEY) || !mInfoTable.map.containsKey(UserWidget.NAME_KEY)) {
            throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.registerMaster()");
        }

        Object nsInfo = mInfoTable.getTable(UserWidget.NAMESPACE_KEY);
        Object widgetName = mInfoTable.getTable(UserWidget.CLASSNAME_KEY);
        Object masterName = mInfoTable.getTable(UserWidget.NAME_KEY);

        if (!(nsInfo instanceof String) || !(widgetName instanceof String) || !(masterName instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
        }
        // Fields are assigned before the emptiness and duplicate checks, so a rejected call can
        // still leave the new values on this instance.
        this.masterId = (String) masterName;
        this.nameSpace = (String) nsInfo;
        this.className = (String) widgetName;

        if (this.nameSpace.isEmpty() || this.className.isEmpty() || this.masterId.isEmpty()) {
            throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
        }

        // Duplicates are detected by master id alone; a repeated namespace or class name under a
        // new id is accepted.
        if (getRegistry().contains(this.masterId)) {
            throw new LuaError(103, "Error", this.masterId + " is already registered");
        }
        // Registration happens before the id is recorded, so if register throws, the id stays
        // unrecorded.
        KonyMain.getLibraryRegistry().register(this, 2, false);
        getRegistry().add(this.masterId);
    }

    private static Vector getRegistry() {
        // App type 3 keeps registered ids in JsRuntimeState, other types in this class's static
        // vector, so duplicate checks only see the store for the current type.
        if (KonyMain.getAppType() == 3) {
            return JsRuntimeState.registeredMasters;
        }
        return registeredMasters;
    }

    @Override
    public final void configureInstance(Object userdata) {
        // Hands the object unchanged to NativeStateReset.configure.
        NativeStateReset.configure(userdata);
    }

    /**
     * Returns a one-element array for ids that yield a value (3 and 4 with a UserWidget receiver,
     * 7, 8, 9) and null for the rest.
     */
    static Object[] invokeWidgetMethod(int methodId, Object[] param) {
        switch (methodId) {
            case 0: {
                // args[1] must be a Boolean; a third argument is passed to the two-argument
                // setVisibility overload.
                if (param[0] == null || param.length == 0) {
                    throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
                } else if (param.length > 2) {
                    ((UserWidget) param[0]).setVisibility(((Boolean) param[1]).booleanValue(),
                            param[2]);
                } else {
                    ((UserWidget) param[0]).setVisibility(((Boolean) param[1]).booleanValue());
                }
                break;
            }
            case 1: {
                if (param[0] == null || param.length == 0) {
                    throw new LuaError("Invalid parameters specified for widget setFocus", 900);
                }
                ((UserWidget) param[0]).setFocus();
                break;
            }
            case 2: {
                if (param[0] == null || param.length == 0) {
                    throw new LuaError("Invalid parameters specified for widget setEnabled", 900);
                }
                // With exactly two arguments the Boolean goes to setEnabled; with more, the widget
                // is not touched: false shows the AudioCache singleton with the table's
                // contenttobedisplayed text and true dismisses it.
                if (param.length == 2) {
                    ((UserWidget) param[0]).setEnabled((Boolean) param[1]);
                } else if (!((Boolean) param[1]).booleanValue()) {
                    AudioCache audioCache = AudioCache.getInstance();
                    LuaTable luaTable = (LuaTable) param[2];
                    Object table = luaTable.getTable("contenttobedisplayed");
                    // A nil contenttobedisplayed shows the cache without setting a new message.
                    if (table != LuaNil.nil) {
                        audioCache.setMessage(table.toString());
                    }
                    audioCache.show();
                } else {
                    AudioCache audioCache2 = AudioCache.getInstance();
                    audioCache2.dismiss();
                }
                break;
            }
            case 3:
            case 4: {
                if (param[0] == null || param.length < 4) {
                    throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
                }
                // The value is parsed from its string form and truncated, so a script number such
                // as 2.0 or 2.7 becomes 2.
                int type = (int) Double.parseDouble(param[1].toString());
                // A receiver that is not a UserWidget breaks out and gets null.
                if (param[0] instanceof UserWidget) {
                    return new Object[]{((UserWidget) param[0]).invoke(type, param[2], param[3])};
                }
                break;
            }
            case 5: {
                if (param[0] == null || param.length < 2) {
                    throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
                }
                // Only args[1] is passed to applyTable; further arguments are ignored.
                if (param[0] instanceof UserWidget) {
                    ((UserWidget) param[0]).applyTable(param[1]);
                }
                break;
            }
            case 6: {
                // The third and fourth arguments are optional and default to LuaNil.nil; e.g.
                // animate(w, anim) calls setAnimation(anim, nil, nil).
                Object obj = LuaNil.nil;
                Object obj2 = LuaNil.nil;
                if (param[0] == null || param.length == 1) {
                    throw new LuaError("Invalid parameters specified for widget animate()", 900);
                } else {
                    if (param.length >= 3) {
                        obj = param[2];
                    }
                    if (param.length >= 4) {
                        obj2 = param[3];
                    }
                    ((UserWidget) param[0]).setAnimation(param[1], obj, obj2);
                    break;
                }
            }
            case 7: {
                if (param[0] == null) {
                    throw new LuaError("Invalid parameters specified for widget removeFromParent()", 900);
                }
                // The removal result goes back to the script, which is why execute runs id 7 on
                // the calling thread.
                return new Object[]{((UserWidget) param[0]).removeFromParent()};
            }
            case 8: {
                // The point conversions need exactly the receiver plus two arguments and use error
                // code 11001 instead of 900.
                if (param == null || param.length != 3) {
                    throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
                }
                return new Object[]{((UserWidget) param[0]).convertPointToWidget(param[1], param[2])};
            }
            case 9: {
                if (param == null || param.length != 3) {
                    throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
                }
                return new Object[]{((UserWidget) param[0]).convertPointFromWidget(param[1], param[2])};
            }
            default:
                return null;
        }
        return null;
    }
}
