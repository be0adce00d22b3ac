package app.animation;

/**
 * Pull configuration of a list without pull-to-refresh: header and footer are off, the list
 * scrolls and flings as usual.
 */
final class NoPullConfig implements ListConfig {
	/**
	 * The pull callbacks do nothing, since header and footer are never enabled.
	 */
	@Override
	public final void onHeaderPulled() {
	}

	@Override
	public final void onHeaderReleased() {
	}

	@Override
	public final void onFooterPulled() {
	}

	@Override
	public final void onFooterReleased() {
	}

	@Override
	public final boolean isHeaderEnabled() {
		return false;
	}

	@Override
	public final boolean isFooterEnabled() {
		return false;
	}

	/**
	 * Scrolling and flinging stay on, so the list acts as a plain list.
	 */
	@Override
	public final boolean canScroll() {
		return true;
	}

	@Override
	public final boolean canFling() {
		return true;
	}

	@Override
	public final void onTouchDown() {
	}
}
