package app.animation;

import android.support.v7.widget.RecyclerView;

/**
 * Base for deferred animations on one holder; start runs with an ItemAnimatorListener and cancel
 * stops it.
 */
abstract class AnimationTask
{
	WidgetViewHolder holder;
	/**
	 * The tag starts as null and subclasses may set it.
	 */
	Object tag;

    public AnimationTask(RecyclerView.ViewHolder viewHolder)
	{
		this.tag = null;
		this.holder = (WidgetViewHolder)viewHolder;
	}

    abstract void start(ItemAnimatorListener listener);

	abstract void cancel();
}
