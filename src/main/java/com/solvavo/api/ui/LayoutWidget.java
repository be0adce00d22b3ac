package com.solvavo.api.ui;

/**
 * Base of the box containers that lay their children out in a row or column.
 */
public abstract class LayoutWidget extends LuaWidget {
}
