/*
 * Abstract AnimationTask subtype for rows that only forwards the holder to the base constructor.
 */
package app.animation;

import android.support.v7.widget.RecyclerView;

public abstract class RowAnimationTask extends AnimationTask
{
	public RowAnimationTask(RecyclerView.ViewHolder viewHolder)
	{
		super(viewHolder);
	}
}
