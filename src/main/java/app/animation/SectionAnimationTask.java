/*
 * Abstract AnimationTask subtype for sections that only forwards the holder to the base
 * constructor.
 */
package app.animation;

import android.support.v7.widget.RecyclerView;

public abstract class SectionAnimationTask extends AnimationTask
{

	public SectionAnimationTask(RecyclerView.ViewHolder viewHolder)
	{
		super(viewHolder);
	}
}
