package app.animation;

/**
 * Tag of a list cell view: its flat index, item index and its section and row. -1 marks an index
 * that is not set (a section header has no row).
 */
class CellTag {
	int index = -1;
	/**
	 * Each index stays -1 until set, so check before using it.
	 */
	int itemIndex = -1;
	int sectionIndex = -1;
	int rowIndex = -1;
}
