/*
 * Abstract AnimationTask subtype that only passes the holder to the base constructor.
 */
package app.animation;

import android.support.v7.widget.RecyclerView;

public abstract class ItemAnimationTask extends AnimationTask
{

	public ItemAnimationTask(RecyclerView.ViewHolder viewHolder)
	{
		super(viewHolder);
	}

}
