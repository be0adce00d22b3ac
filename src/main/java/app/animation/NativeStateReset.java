package app.animation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.ExceptionConverter;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Native side of the app's script state: functional modules, themes and component masters, and
 * their reset when the app is reloaded.
 */
public final class NativeStateReset {

    private NativeStateReset() {
    }

    /**
     * Drops the loaded modules and themes, so a reloaded app starts from its packaged state.
     */
    public static void reset() {
        ModuleRegistry.reset();
        ThemeManager.reset();
    }

    /**
     * Loads the functional module the app service named to start with.
     */
    public static boolean loadModule(String moduleName) {
        return ModuleRegistry.tryLoad(moduleName);
    }

    /**
     * Builds the widget tree of a component: the master's constructor is the script's global
     * function registered under the master's name, called with the instance's arguments; it
     * returns the component's root container.
     */
    public static Object createWidget(String masterId, Object id, Object[] args) {
        // A null constructor is reported as an unregistered master.
        Function constructor = KonyMain.getJSEngine().di(masterId);
        if (constructor == null) {
            throw new LuaError(100, "Error", masterId + " is not a registered master");
        }
        Object[] result;
        try {
            result = constructor.execute(args);
        } catch (Exception e) {
            // Script failures are thrown again as unchecked errors, so callers need not catch
            // checked exceptions.
            throw ExceptionConverter.convert(e);
        }
        // Only the first returned value becomes the root; the rest are dropped.
        if (result == null || result.length == 0) {
            throw new LuaError(100, "Error", masterId + " returned no widget");
        }
        return result[0];
    }

    /**
     * Runs the component's init callback, if it has one, once its instance exists.
     */
    public static void configure(Object userdata) {
        // Anything but a LuaTable, or a table whose init is not a Function, is left alone.
        if (userdata instanceof LuaTable) {
            Object init = ((LuaTable) userdata).getTable("init");
            if (init instanceof Function) {
                // init gets the instance itself as its only argument.
                try {
                    ((Function) init).execute(new Object[] {userdata});
                } catch (Exception e) {
                    throw ExceptionConverter.convert(e);
                }
            }
        }
    }
}
