/*
 * Validates script-side arguments for four notification-settings calls and forwards them to
 * NotificationSettings. Actions are saved with an optional image and visibility, categories are
 * created by NotificationSettings itself, and categories are registered by id and given
 * properties. Each write opens a new NotificationSettings, writes to it and closes it, and the
 * registration loop also closes it before throwing on bad input. Errors are LuaError with code 101
 * for missing arguments, 100 for a wrong top-level type and 102 for invalid nested input.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;
import com.solvavo.notification.NotificationSettings;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class NotificationSettingsLibrary implements Library {
    /**
     * Each name's position is the methodIndex handled by the matching case in execute.
     */
    private static String[] methodNames = new String[]{"createAction", "createCategory", "registerCategory", "setProperties"};

    @Override
    public final Object[] execute(int methodIndex, Object[] arguments) {
        // Stays null for registerCategory and setProperties, so those calls return nothing to the
        // script.
        Object[] returnArr = null;
        switch (methodIndex) {
            case 0:
                if (arguments == null || arguments.length <= 0) {
                    throw new LuaError(
                            101,
                            "Error",
                            "Invalid number of arguments for kony.notificationsettings.createAction()");
                } else if (!(arguments[0] instanceof LuaTable)) {
                    throw new LuaError(
                            100,
                            "Error",
                            "Invalid type of arguments for kony.notificationsettings.createAction()");
                } else {
                    LuaTable argsTable = (LuaTable) arguments[0];
                    Object id = argsTable.getTable("id");
                    Object label = argsTable.getTable("label");
                    // id and label must both be strings. Any other type for either one gives error
                    // 100, and nothing is saved.
                    if (id instanceof String && label instanceof String) {
                        Object image = null;
                        // Default visibility, kept when pspConfig is absent or its visibleOn is
                        // not a Double. For example, visibleOn = "x" still saves 1.0.
                        Double visibleOn = 1.0;
                        Object pspConfig = argsTable.getTable("pspConfig");
                        if (pspConfig instanceof LuaTable) {
                            LuaTable psConfig = (LuaTable) pspConfig;
                            image = psConfig.getTable("image");
                            // Lua nil becomes Java null, so saveAction receives null when no image
                            // is given.
                            if (image == LuaNil.nil) {
                                image = null;
                            }

                            visibleOn = psConfig.getTable("visibleOn") instanceof Double ? (Double) psConfig.getTable("visibleOn") : visibleOn;
                        } else if (pspConfig != LuaNil.nil) {
                            // Reached when pspConfig is present but is not a table. An absent
                            // (nil) pspConfig is accepted and the defaults are used.
                            throw new LuaError(102, "Error", "Invalid pspConfig input for kony.notificationsettings.createAction()");
                        }

                        NotificationSettings notificationSettings = new NotificationSettings();
                        notificationSettings.saveAction(id, label, image, visibleOn);
                        notificationSettings.close();
                        // Echoes the id back to the script. For example, id "reply" returns a
                        // table with actionId = "reply".
                        LuaTable table = new LuaTable();
                        table.setTable("actionId", id);
                        returnArr = new Object[]{table};
                    } else {
                        throw new LuaError(
                                100,
                                "Error",
                                "Invalid type of arguments for kony.notificationsettings.createAction()");
                    }
                }
                break;
            case 1:
                // Validation and the return value are left entirely to createCategory, which
                // receives the raw argument array.
                returnArr = NotificationSettings.createCategory(arguments);
                break;
            case 2:
                if (arguments == null || arguments.length <= 0) {
                    throw new LuaError(
                            101,
                            "Error",
                            "Invalid number of arguments for kony.notificationsettings.registerCategory()");
                } else if (!(arguments[0] instanceof LuaTable)) {
                    throw new LuaError(
                            100,
                            "Error",
                            "Invalid type of arguments for kony.notificationsettings.registerCategory()");
                } else {
                    LuaTable argsTable = (LuaTable) arguments[0];
                    if (argsTable.getTable("categories") instanceof LuaTable) {
                        LuaTable categoriesTable = (LuaTable) argsTable.getTable("categories");
                        // Only the array part (list) of categories is read, and it must be
                        // non-empty. An empty table skips this block and reaches error 102 below.
                        if (categoriesTable.list != null && categoriesTable.list.size() > 0) {
                            NotificationSettings notificationSettings = new NotificationSettings();

                            // Each entry must be a table with a string categoryId. The first bad
                            // entry closes the settings object and throws error 102, and entries
                            // before it have already been registered.
                            for (int index = 0; index < categoriesTable.list.size(); ++index) {
                                Object categoryTableObj = categoriesTable.list.get(index);
                                if (categoryTableObj instanceof LuaTable) {
                                    Object categoryId = ((LuaTable) categoryTableObj).getTable("categoryId");
                                    if (categoryId instanceof String) {
                                        notificationSettings.registerCategory(categoryId);
                                    } else {
                                        notificationSettings.close();
                                        throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                                    }
                                } else {
                                    notificationSettings.close();
                                    throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                                }
                            }

                            notificationSettings.close();
                            // Leaves the switch after a full loop. Every other path through this
                            // case throws, so control never falls into case 3.
                            break;
                        }

                        throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                    } else {
                        throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                    }
                }
            case 3:
                if (arguments == null || arguments.length <= 0) {
                    throw new LuaError(
                            101,
                            "Error",
                            "Invalid number of arguments for kony.notificationsettings.setProperties()");
                } else if (!(arguments[0] instanceof LuaTable)) {
                    throw new LuaError(
                            100,
                            "Error",
                            "Invalid type of arguments for kony.notificationsettings.setProperties()");
                } else {
                    LuaTable argsTable = (LuaTable) arguments[0];
                    Object categoryIdObj = argsTable.getTable("categoryId");
                    // categoryId must be a string, otherwise error 100.
                    if (!(categoryIdObj instanceof String)) {
                        throw new LuaError(
                                100,
                                "Error",
                                "Invalid type of arguments for kony.notificationsettings.setProperties()");
                    } else {
                        Object propertyTableObj = argsTable.getTable("properties");
                        // A properties table is saved against the category. A nil value is
                        // accepted and writes nothing, and any other type gives error 102.
                        if (propertyTableObj instanceof LuaTable) {
                            LuaTable propTable = (LuaTable) propertyTableObj;
                            if (propTable.map != null && argsTable.map.size() > 0) {
                                NotificationSettings notificationSettings = new NotificationSettings();
                                // Only the keyed part (map) of the properties table is passed,
                                // together with the categoryId.
                                notificationSettings.saveProperties(propTable.map, categoryIdObj);
                                notificationSettings.close();
                            }
                        } else if (propertyTableObj != LuaNil.nil) {
                            throw new LuaError(102, "Error", "Invalid properties input for kony.notificationsettings.setProperties()");
                        }
                    }
                }
        }

        return returnArr;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        // The namespace under which script code reaches the methods named in methodNames.
        return "kony.notificationsettings";
    }
}
