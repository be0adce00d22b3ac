/*
 * Declares adding, removing, clearing and invoking Lua Function handlers, plus setting a reference
 * object.
 */
package app.animation;

import com.solvavo.vm.Function;

public interface LuaEventBridge {
    void setReference(final Object reference);

    void addHandler(final String name, final Function handler);

    boolean invoke(final Object[] args);

    void removeHandler(final String name, final Function handler);

    void clear();
}
