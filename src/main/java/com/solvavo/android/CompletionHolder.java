/*
 * Holds at most one BlockingRunnable. complete signals it once and clears it, so further calls do
 * nothing, while setCompletion replaces a held one without signalling it.
 */
package com.solvavo.android;

import com.solvavo.api.ui.BlockingRunnable;

final class CompletionHolder
{
	private BlockingRunnable completion;
	
	final synchronized void setCompletion(BlockingRunnable completion)
	{
		this.completion = completion;
	}
	
	final synchronized void complete()
	{
		if (this.completion != null)
		{
			this.completion.signal();
			this.completion = null;
		}
	}
}
