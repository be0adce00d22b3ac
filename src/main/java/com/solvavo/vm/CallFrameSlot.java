/*
 * Pairs a CallInfo with a result object and a result code, defaulting to -99.
 */
package com.solvavo.vm;

import java.io.Serializable;

final class CallFrameSlot implements Serializable {
	CallInfo callInfo = null;

	public Object result = null;

	public int resultCode = -99;

}
