package app.animation;

import java.util.Vector;

/**
 * Maps between the (section, row) pairs of a sectioned list, the flat list positions (which
 * count section header rows) and the logical indexes (which count rows only). It reads the
 * list's own rows and sections vectors, so it always sees their current contents.
 */
final class IndexMapper {
	Vector rows;
	private Vector sections;

	IndexMapper(Vector rows, Vector sections, SectionedList list) {
		this.rows = rows;
		this.sections = sections;
	}

	private static boolean hasHeader(Object section) {
		// Only a SectionItem with a non-null header takes a header row. Other sections contribute
		// rows only.
		return section instanceof SectionItem && ((SectionItem) section).header != null;
	}

	private static int rowCount(Object section) {
		Vector sectionRows = ((ListBoxSection) section).rows;
		// A section whose rows vector is null counts as zero rows.
		return sectionRows != null ? sectionRows.size() : 0;
	}

	/**
	 * Flat position of a row: the header rows and rows of the earlier sections, the section's
	 * own header, then the row index. A row index of -1 gives the section header's position.
	 */
	final int mapIndex(int sectionIndex, int rowIndex) {
		if (sectionIndex < 0 || sectionIndex >= this.sections.size()) {
			return -1;
		}
		int position = 0;
		for (int i = 0; i < sectionIndex; ++i) {
			Object section = this.sections.get(i);
			position += (hasHeader(section) ? 1 : 0) + rowCount(section);
		}
		if (rowIndex < 0) {
			return hasHeader(this.sections.get(sectionIndex)) ? position : -1;
		}
		// Example: sections A (header, 2 rows), B (no header, 3 rows) and C (header, 1 row). For
		// mapIndex(2, 0), position is 3 + 3 = 6, and C's header makes it 7.
		return position + (hasHeader(this.sections.get(sectionIndex)) ? 1 : 0) + rowIndex;
	}

	/**
	 * Logical index of a row: the rows of the earlier sections plus the row index.
	 */
	final int toLogicalIndex(int sectionIndex, int rowIndex) {
		if (sectionIndex < 0 || sectionIndex >= this.sections.size() || rowIndex < 0) {
			return -1;
		}
		int index = 0;
		for (int i = 0; i < sectionIndex; ++i) {
			index += rowCount(this.sections.get(i));
		}
		// With the same sections, toLogicalIndex(2, 0) is 2 + 3 = 5, since headers are not
		// counted.
		return index + rowIndex;
	}

	/**
	 * Flat position of the row at a logical index, or -1 past the last row.
	 */
	final int mapRowIndex(int logicalIndex) {
		if (logicalIndex < 0) {
			return -1;
		}
		int position = 0;
		for (int i = 0, size = this.sections.size(); i < size; ++i) {
			Object section = this.sections.get(i);
			if (hasHeader(section)) {
				++position;
			}
			int count = rowCount(section);
			if (logicalIndex < count) {
				// Inverse of toLogicalIndex. Logical index 5 passes A (position 3) and B (position
				// 6), then C's header gives 7.
				return position + logicalIndex;
			}
			logicalIndex -= count;
			position += count;
		}
		return -1;
	}

	/**
	 * Section of the entry at a flat position, or -1 outside the list.
	 */
	final int getSectionIndex(int position) {
		// Unlike the mappings above, this reads the rows vector of RowInfo entries, not the
		// sections.
		if (this.rows == null || position < 0 || position >= this.rows.size()) {
			return -1;
		}
		return ((RowInfo) this.rows.get(position)).sectionIndex;
	}

	/**
	 * Section and row of the entry at a flat position, written into result (row -1 for a
	 * section header, both -1 outside the list).
	 */
	final int[] resolve(int position, int[] result) {
		// result must hold at least two elements. It is filled in place, so callers can reuse one
		// array.
		if (this.rows == null || position < 0 || position >= this.rows.size()) {
			result[0] = -1;
			result[1] = -1;
		} else {
			RowInfo row = (RowInfo) this.rows.get(position);
			result[0] = row.sectionIndex;
			result[1] = row.rowIndex;
		}
		return result;
	}
}
