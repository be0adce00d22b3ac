/*
 * A script-callable back key action: execute queues a BackKeyTask on the main thread and returns
 * null, so the caller gets no result.
 */
package com.solvavo.android;

import com.solvavo.vm.Function;

final class BackKeyFunction extends Function
{
	final KonyMain activity;
	
	BackKeyFunction(final KonyMain activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final synchronized Object[] execute(Object[] args) throws Exception
	{
		KonyMain.runOnMainThread(new BackKeyTask(this));
		return null;
	}
}
