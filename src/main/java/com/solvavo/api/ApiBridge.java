package com.solvavo.api;

/**
 * A library call made on another thread: BridgeCallTask runs dispatch there and leaves the answer
 * in result.
 */
abstract class ApiBridge {
	/**
	 * This stays null until the task has stored the answer from dispatch.
	 */
	Object[] result = null;

	abstract Object[] dispatch(int opCode, Object[] args);
}
