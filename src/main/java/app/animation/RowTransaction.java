package app.animation;

import com.solvavo.vm.LuaTable;

/**
 * Plays the segment's row animation on a row that comes into view while the list scrolls.
 */
final class RowTransaction {
	private SectionItemAnimator animator;

	RowTransaction(SectionItemAnimator animator) {
		this.animator = animator;
	}

	/**
	 * The animation table and holder go straight to the segment's item animator.
	 */
	final void apply(LuaTable animation, WidgetViewHolder holder) {
		this.animator.applyAnimation(animation, holder);
	}
}
