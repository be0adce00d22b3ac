package com.solvavo.api;

/**
 * A library call made on the UI thread: UiBridgeCallTask runs dispatch there and leaves the answer
 * in result.
 */
abstract class UiApiBridge {
	/**
	 * This stays null until the task has stored the answer from dispatch.
	 */
	Object[] result = null;

	abstract Object[] dispatch(int opCode, Object[] args);
}
