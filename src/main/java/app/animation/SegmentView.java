package app.animation;

/**
 * The grid of a sectioned list widget, sized by the list's configured default size.
 */
interface SegmentView extends BrowserSizeProvider {
}
