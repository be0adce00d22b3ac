package com.solvavo.vm;

/**
 * Listener of the idle tracker (KonyMain.getIdleTracker()).
 */
public interface IdleListener
{
}
