/*
 * execute validates its arguments and then works on the static scheduledTasks table, which every
 * instance and clear share. schedule builds the task, stores it, cancels any task it replaced and
 * then starts it; cancel removes a task and cancels it; setcallback swaps the callback of a stored
 * task. Every method returns null. Each Hashtable call locks on its own, while clear holds the
 * table's lock across the whole loop.
 */
package com.solvavo.api;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The kony.timer library: schedule(id, callback, seconds, repeat), cancel(id) and
 * setcallback(id, callback). Each timer is a DelayedTask, kept in scheduledTasks by id until it
 * has run (once) or is cancelled.
 */
public final class SessionCache implements Library {
	/**
	 * Keyed by the timer id string given to schedule.
	 */
	static final Hashtable scheduledTasks = new Hashtable();

	private static String[] methodNames = {"schedule", "cancel", "setcallback"};

	public final Object[] execute(int methodId, Object[] args) {
		switch (methodId) {
			case 0: {
				if (args == null || args.length < 3) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.timer.schedule()");
				}
				if (!(args[0] instanceof String) || !(args[1] instanceof Function) || !(args[2] instanceof Number)) {
					throw new LuaError(101, "Error", "Invalid type of arguments for kony.timer.schedule()");
				}
				String id = (String) args[0];
				DelayedTask task = new DelayedTask();
				task.taskId = id;
				// Seconds are turned into milliseconds with truncation: 1.5 gives 1500, and 0.0004
				// gives 0.
				task.delay = (long) (((Number) args[2]).doubleValue() * 1000);
				// A fourth argument is optional; only a Boolean true makes the timer repeat, so
				// the string "true" still gives a one-shot timer.
				task.repeat = args.length > 3 && args[3] instanceof Boolean && ((Boolean) args[3]).booleanValue();
				task.setCallback((Function) args[1]);
				// A timer of the same id is replaced.
				DelayedTask old = (DelayedTask) scheduledTasks.put(id, task);
				// The new task is already in the table when the old one is cancelled, and only
				// then is the new one scheduled.
				if (old != null) {
					old.cancel();
				}
				task.schedule();
				break;
			}
			case 1: {
				if (args == null || args.length < 1) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.timer.cancel()");
				}
				// args[0] is not type-checked; an unknown id returns null and nothing happens.
				DelayedTask task = (DelayedTask) scheduledTasks.remove(args[0]);
				if (task != null) {
					task.cancel();
				}
				break;
			}
			case 2: {
				if (args == null || args.length < 2) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.timer.setcallback()");
				}
				// Unknown ids are ignored.
				DelayedTask task = (DelayedTask) scheduledTasks.get(args[0]);
				if (task != null) {
					// nil clears the callback and leaves the timer scheduled.
					task.setCallback(args[1] == LuaNil.nil ? null : (Function) args[1]);
				}
				break;
			}
			default:
				break;
		}
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.timer";
	}

	/**
	 * Cancels and forgets every timer (app reload).
	 */
	public static void clear() {
		// The lock stops any put or remove from slipping in between the cancelling and the
		// clearing.
		synchronized (scheduledTasks) {
			for (Enumeration tasks = scheduledTasks.elements(); tasks.hasMoreElements();) {
				((DelayedTask) tasks.nextElement()).cancel();
			}
			scheduledTasks.clear();
		}
	}
}
