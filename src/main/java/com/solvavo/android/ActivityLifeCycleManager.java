/*
 * Keeps a static set of KonyActivityLifeCycleListener objects and relays each activity lifecycle
 * callback to them. The add method creates the set on its first call. Each notify method returns
 * at once if the set was never created or is empty; otherwise it calls the matching listener
 * method with the same arguments. Because the listeners live in a HashSet, a listener added twice
 * is held and notified once, and the order of notification is not the order of registration.
 * Removing a listener before any add does nothing.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ActivityLifeCycleManager {

    /**
     * Stays null until the first addActivityLifeCycleListener call, and the notify and remove
     * methods treat null the same as an empty set. It is a raw Set, so each notify loop casts
     * every element back to KonyActivityLifeCycleListener.
     */
    private static Set listeners = null;

    /**
     * Add KonyActivityLifeCycleListener object to the set
     */
    public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        // The set is created on demand, so a class that never registers a listener never allocates
        // it.
        if (null == listeners) {
            listeners = new HashSet();
        }
        // Set semantics make this idempotent: adding an equal listener a second time leaves one
        // entry, so that listener still gets one call per event.
        listeners.add(listener);
    }

    /**
     * Notifies onActivityResult to all the registered KonyActivityLifeCycleListener
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This guard is repeated in every notify method, so notifying with no listeners registered
        // is a silent no-op.
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        // Every listener receives requestCode, resultCode and data unchanged, and no listener's
        // return value is kept.
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Notifies onCreate to all the registered KonyActivityLifeCycleListener
     */
    public static void onCreate(Bundle savedInstanceState) {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onCreate(savedInstanceState);
        }
    }

    /**
     * Notifies onDestroy to all the registered KonyActivityLifeCycleListener
     */
    public static void onDestroy() {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onDestroy();
        }
    }

    /**
     * Notifies onNewIntent to all the registered KonyActivityLifeCycleListener
     */
    public static void onNewIntent(Intent intent) {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onNewIntent(intent);
        }
    }

    /**
     * Notifies onPause to all the registered KonyActivityLifeCycleListener
     */
    public static void onPause() {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onPause();
        }
    }

    /**
     * Notifies onRestart to all the registered KonyActivityLifeCycleListener
     */
    public static void onRestart() {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onRestart();
        }
    }

    /**
     * Notifies onResume to all the registered KonyActivityLifeCycleListener
     */
    public static void onResume() {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onResume();
        }
    }

    /**
     * Notifies onStart to all the registered KonyActivityLifeCycleListener
     */
    public static void onStart() {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onStart();
        }
    }

    /**
     * Notifies onStop to all the registered KonyActivityLifeCycleListener
     */
    public static void onStop() {
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        Iterator listenersIterator = listeners.iterator();
        while (listenersIterator.hasNext()) {
            ((KonyActivityLifeCycleListener) listenersIterator.next()).onStop();
        }
    }

    /**
     * remove KonyActivityLifeCycleListener object from the set
     */
    public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        // There is nothing to remove before the first add or once the set is empty. The set itself
        // is kept after its last listener is removed, so later adds reuse it.
        if (null == listeners || listeners.size() == 0) {
            return;
        }
        listeners.remove(listener);
    }
}
