/*
 * Plain holder that groups an animator, a key and value, and sparse values so they can be passed
 * around as one object.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;

import app.animation.WidgetAnimator;

final class WidgetStateHolder {

    Object key;

    Object value;

    SparseArray sparseValues;

    WidgetAnimator model;

    WidgetStateHolder(LuaWidget lw, WidgetAnimator model, SparseArray sparseValues, Object key, Object value) {
        this.model = model;
        this.key = key;
        this.value = value;
        this.sparseValues = sparseValues;
    }
}
