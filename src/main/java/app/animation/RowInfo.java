/*
 * Holds one flat-list entry's item, key index, selection flag and positions, with -1 marking an
 * unset flat, section or row position.
 */
package app.animation;

final class RowInfo {
	Object item;
	int flatIndex;
	int sectionIndex;
	int rowIndex;
	int keyIndex;
	boolean selected;
	
	public RowInfo(final SectionedList list) {
		this.flatIndex = -1;
		this.sectionIndex = -1;
		this.rowIndex = -1;
	}
	
	public RowInfo(final SectionedList list, final int sectionIndex, final int rowIndex) {
		this.flatIndex = -1;
		this.sectionIndex = -1;
		this.rowIndex = -1;
		this.sectionIndex = sectionIndex;
		this.rowIndex = rowIndex;
	}
}
