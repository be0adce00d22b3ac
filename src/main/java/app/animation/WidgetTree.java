/*
 * Keeps list rows grouped into sections and translates between one flat position and a {group,
 * row} pair. The flat order is prefix widgets, then each group (its header first when
 * hasGroupHeaders is set and the header is non-null, then its rows), then suffix widgets. itemAt
 * and itemType read positions in that order and flatIndexOf searches it, while rowPosition,
 * flatToPosition, sectionStartIndex and childFlatIndex convert between forms. swapNodes exchanges
 * or moves rows. The group vector is shared with the caller, and counts are recomputed on each
 * call rather than read from cachedCount.
 */
package app.animation;

import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class WidgetTree {
    /**
     * Sections in display order; each holds an optional header RowData and a rows Vector of RowRef
     * wrappers.
     */
    private Vector groups;
    /**
     * Read only by itemByKey here; this class never adds to it.
     */
    protected LinkedHashMap indexMap;
    /**
     * Rows shown before all groups, as RowData rather than RowRef; null is treated as empty
     * everywhere.
     */
    private Vector prefixWidgets;
    private Vector suffixWidgets;
    /**
     * Written only by updateCachedCount; lookups recompute their counts instead of reading it.
     */
    private int cachedCount = 0;
    /**
     * When set, each non-null group header takes one flat position ahead of its rows; when clear,
     * headers are skipped in flat indexing.
     */
    protected boolean hasGroupHeaders = false;
    protected boolean pendingFlag = false;
    protected boolean autoHeight = false;
    protected int anchorGroup = -1;
    protected int anchorIndex = -1;
    protected RowData selectedItem = null;
    protected LuaTable animationConfig = null;
    protected LuaTable animationOptions = null;
    protected int baseOffset = 0;
    protected int currentOffset;
    protected WidgetStyle firstWidget;
    protected WidgetStyle secondWidget;
    protected WidgetStyle thirdWidget;
    protected WidgetStyle fourthWidget;
    protected WidgetStyle fifthWidget;
    protected WidgetStyle headerSkin;

    static {
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }

    /**
     * Linear search comparing each RowRef's row by identity, so an equal but distinct RowData is
     * not found; a null row returns -1 without touching the list.
     */
    public static int indexOfWidget(Vector list, RowData row) {
        int result = -1;
        if (row == null) {
            return result;
        } else {
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                RowRef node = (RowRef)list.get(i);
                if (node.row == row) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Keeps the passed vector itself, so later changes made to it by the caller are seen in every
     * lookup.
     */
    public WidgetTree(Vector groupList) {
        this.currentOffset = this.baseOffset;
        this.groups = groupList;
        this.indexMap = new LinkedHashMap();
    }

    /**
     * Returns null for a negative group or row index, or for a group with no rows; a row index
     * past the end reaches Vector.get, which throws, so callers must pass a valid row.
     */
    private RowRef nodeAt(int groupIdx, int itemIdx) {
        if (groupIdx >= 0 && itemIdx >= 0) {
            Section grp = (Section)this.groups.get(groupIdx);
            return grp.rows != null && grp.rows.size() > 0 ? (RowRef)grp.rows.get(itemIdx) : null;
        } else {
            return null;
        }
    }

    // Replaces the node at position, or appends (direction 0) / prepends (direction 1) it.
    private void placeNode(Vector list, int position, RowRef node, boolean replace, int direction) {
        // The removal happens first, so position refers to the shortened list, and a position
        // beyond its end appends instead. A direction other than 0 or 1 without replace inserts
        // nothing.
        if (replace) {
            removeAtIndex(list, position);
            if (position >= 0 && position <= list.size()) {
                list.add(position, node);
            } else {
                list.add(node);
            }
        } else if (direction == 0) {
            list.add(list.size(), node);
        } else if (direction == 1) {
            list.add(0, node);
        }

    }

    /**
     * Both nodes are read before any change, so the exchange uses the original rows. Within one
     * group with both rows non-negative the positions swap: rows [a, b, c] with {0,0} and {0,2}
     * become [c, b, c], then [c, b, a].
     */
    public final void swapNodes(int[] posA, int[] posB) {
        RowRef nodeA = this.nodeAt(posA[0], posA[1]);
        RowRef nodeB = this.nodeAt(posB[0], posB[1]);
        if (posA[0] == posB[0] && posA[1] >= 0 && posB[1] >= 0) {
            Section grp = (Section)this.groups.get(posA[0]);
            this.placeNode(grp.rows, posA[1], nodeB, true, -1);
            Section grpB = (Section)this.groups.get(posB[0]);
            this.placeNode(grpB.rows, posB[1], nodeA, true, -1);
        } else {
            // Otherwise the first node is moved, not swapped: within the same group it goes to the
            // end of the previous group, and across groups it goes to the front of the second
            // group.
            int insertMode = 0;
            if (posA[0] == posB[0]) {
                // Group 0 has no previous group, so nothing moves.
                if (posB[0] == 0) {
                    return;
                }

                // Decrements the caller's array in place, so posB reads one group lower after the
                // call.
                --posB[0];
                insertMode = 0;
            } else {
                insertMode = 1;
            }

            Section sourceGrp = (Section)this.groups.get(posA[0]);
            removeAtIndex(sourceGrp.rows, posA[1]);
            Section destGrp = (Section)this.groups.get(posB[0]);
            this.placeNode(destGrp.rows, posB[1], nodeA, false, insertMode);
        }

    }

    /**
     * Prefix entries match by equals, group rows by identity. With headers and no prefix widgets,
     * if group 0 has a header and 2 rows and group 1 has a header, the first row of group 1 gives
     * 3 + 1 + 0 = 4.
     */
    public final int flatIndexOf(RowData item) {
        if (item == null) {
            return -1;
        } else {
            int idx = -1;
            if (this.prefixWidgets != null && this.prefixWidgets.size() > 0) {
                idx = this.prefixWidgets.indexOf(item);
                if (idx != -1) {
                    return idx;
                }
            }

            if (this.hasGroupHeaders) {
                if (this.groups != null) {
                    int grpCount = this.groups.size();
                    int runningIdx = 0;

                    for(int i = 0; i < grpCount; ++i) {
                        Section grp = (Section)this.groups.get(i);
                        if (grp.header == item) {
                            // A header sits at the start of its block, and runningIdx already
                            // counts every earlier group's header and rows.
                            idx = (this.prefixWidgets != null ? this.prefixWidgets.size() : 0) + (i == 0 ? 0 : runningIdx);
                            break;
                        }

                        Vector rowList = grp.rows;
                        int rowIdx = indexOfWidget(rowList, item);
                        if (rowIdx != -1) {
                            // A row is shifted by one when its own group has a header.
                            idx = (this.prefixWidgets != null ? this.prefixWidgets.size() : 0) + runningIdx + (grp.header != null ? 1 : 0) + rowIdx;
                            break;
                        }

                        int rowSize = rowList.size();
                        runningIdx += rowSize + (grp.header != null ? 1 : 0);
                    }

                    // Not found in any group: refresh the cached count
                    if (idx == -1) {
                        this.updateCachedCount();
                    }
                }
            } else if (this.groups != null && !this.groups.isEmpty()) {
                idx = indexOfWidget(((Section)this.groups.get(0)).rows, item);
                if (idx != -1) {
                    idx += this.prefixWidgets != null ? this.prefixWidgets.size() : 0;
                }
            }

            if (idx == -1 && this.suffixWidgets != null && this.suffixWidgets.size() > 0) {
                int suffixIdx = this.suffixWidgets.indexOf(item);
                if (suffixIdx != -1) {
                    // Suffix positions follow all prefix and group positions; with 2 prefix
                    // widgets and 5 group positions, the first suffix widget is at 7.
                    idx = (this.prefixWidgets != null ? this.prefixWidgets.size() : 0) + (this.groups != null ? this.totalWidgetCount() : 0) + suffixIdx;
                }
            }

            return idx;
        }
    }

    /**
     * idx counts from the first group position, with prefix widgets already removed. With headers,
     * for a group of header plus 2 rows followed by a group of header plus 1 row, idx 4 leaves 1
     * inside the second block and returns that group's first row. Without headers every group's
     * rows are walked and headers are skipped. Past the end gives null.
     */
    private RowData flatWidgetAt(int idx) {
        int runIdx = idx;
        if (this.hasGroupHeaders) {
            int gCount = this.groups.size();

            for(int g = 0; g < gCount; ++g) {
                Section grp = (Section)this.groups.get(g);
                Vector rows = grp.rows;
                int rowCount = rows.size();
                int sectionSize = rowCount + (grp.header != null ? 1 : 0);
                if (runIdx < sectionSize) {
                    if (runIdx == 0 && grp.header != null) {
                        return grp.header;
                    }

                    return ((RowRef)rows.get(runIdx - (grp.header != null ? 1 : 0))).row;
                }

                runIdx -= sectionSize;
            }

            return null;
        } else {
            int gCount = this.groups.size();

            for(int g = 0; g < gCount; ++g) {
                Vector list = ((Section)this.groups.get(g)).rows;
                if (runIdx < list.size()) {
                    return ((RowRef)list.get(runIdx)).row;
                }

                runIdx -= list.size();
            }

            return null;
        }
    }

    /**
     * Resolves the prefix, group and suffix ranges in that order; a negative idx gives null, as
     * does one past all groups when there are no suffix widgets.
     */
    public final RowData itemAt(int idx) {
        if (idx < 0) {
            return null;
        } else {
            int prefixCount = this.prefixWidgets != null ? this.prefixWidgets.size() : 0;
            int groupCount = this.totalWidgetCount();
            if (idx < prefixCount) {
                return (RowData)this.prefixWidgets.get(idx);
            } else {
                return idx < prefixCount + groupCount ? this.flatWidgetAt(idx - prefixCount) : (this.suffixWidgets != null && this.suffixWidgets.size() > 0 && idx >= prefixCount + groupCount ? (RowData)this.suffixWidgets.get(idx - (prefixCount + groupCount)) : null);
            }
        }
    }

    /**
     * The int autoboxes to Integer, so only Integer keys match.
     */
    public final RowData itemByKey(int key) {
        return (RowData)this.indexMap.get(key);
    }

    /**
     * Returns the rowHeight of the item at a flat position, split into prefix, group and suffix
     * ranges as in itemAt; a group position that resolves to nothing, or one past everything with
     * no suffix widgets, gives 0.
     */
    public final int itemType(int idx) {
        int prefixCount = this.prefixWidgets != null ? this.prefixWidgets.size() : 0;
        int groupCount = this.totalWidgetCount();
        if (idx < prefixCount) {
            RowData item = (RowData)this.prefixWidgets.get(idx);
            return item.rowHeight;
        } else if (idx < prefixCount + groupCount) {
            int flatIdx = idx - prefixCount;
            RowData item = this.flatWidgetAt(flatIdx);
            return item != null ? item.rowHeight : 0;
        } else {
            if (this.suffixWidgets != null && this.suffixWidgets.size() > 0 && idx >= prefixCount + groupCount) {
                int suffixIdx = idx - (prefixCount + groupCount);
                RowData item = (RowData)this.suffixWidgets.get(suffixIdx);
                return item.rowHeight;
            } else {
                return 0;
            }
        }
    }

    /**
     * idx counts rows only: headers and prefix widgets take no positions here. With headers the
     * group counter starts at -1, so for two headed groups of 2 and 3 rows, idx 3 leaves 1 in the
     * second group and gives {1, 1}. An idx at or past the total row count gives null.
     */
    public final int[] rowPosition(int idx) {
        if (idx < 0) {
            return null;
        } else {
            int remaining = idx;
            int gIdx = this.hasGroupHeaders ? -1 : 0;
            int lastGrp = this.groups.size() - 1;
            boolean found = false;

            // The group index only advances on groups that have a header
            for(Iterator itr = this.groups.iterator(); itr.hasNext(); ) {
                Section grp = (Section)itr.next();
                if (grp.header != null) {
                    ++gIdx;
                }

                int grpSize = grp.rows.size();
                if (remaining < grpSize) {
                    found = true;
                    break;
                }

                remaining -= grpSize;
                // Stopping here when the rows run out exactly at the last group leaves found
                // false, so the result is null.
                if (remaining == 0 && gIdx == lastGrp) {
                    break;
                }
            }

            if (found) {
                int[] result = new int[]{gIdx, remaining};
                return result;
            } else {
                return null;
            }
        }
    }

    // Maps a flat index to {group, row}; row is -1 for a group header.
    public final int[] flatToPosition(int idx) {
        // No groups, or an idx inside the prefix widgets, gives null. With 1 prefix widget and a
        // first group of header plus 2 rows, idx 1 gives {0, -1} and idx 3 gives {0, 1}.
        if (this.groups != null && !this.groups.isEmpty()) {
            int prefixCount = this.prefixWidgets != null ? this.prefixWidgets.size() : 0;
            int adjusted = idx - prefixCount;
            if (adjusted < 0) {
                return null;
            } else {
                int grpCount;
                if (this.hasGroupHeaders) {
                    grpCount = this.groups.size();

                    for(int g = 0; g < grpCount; ++g) {
                        Section grp = (Section)this.groups.get(g);
                        int dataSize = grp.rows.size();
                        int blockSize = dataSize + (grp.header != null ? 1 : 0);
                        if (adjusted < blockSize) {
                            return grp.header == null ? new int[]{g, adjusted} : (adjusted == 0 ? new int[]{g, -1} : new int[]{g, adjusted - 1});
                        }

                        adjusted -= blockSize;
                    }

                    return null;
                } else {
                    // Without headers only the first group is mapped; anything past its rows gives
                    // null.
                    grpCount = adjusted < ((Section)this.groups.get(0)).rows.size() ? 0 : -1;
                    return grpCount == -1 ? null : new int[]{grpCount, adjusted};
                }
            }
        } else {
            return null;
        }
    }

    // Flat index (without prefix widgets) at which the group containing idx starts.
    public final int sectionStartIndex(int idx) {
        // Counts every non-null header whether or not hasGroupHeaders is set. For groups of header
        // plus 2 rows and header plus 1 row, idx 4 falls in the second block and gives 3; an idx
        // past all groups gives the total size, and no groups give -1.
        int grpCount = this.groups.size();
        if (grpCount > 0) {
            int remaining = idx;
            int start = 0;

            for(int g = 0; g < grpCount; ++g) {
                Section grp = (Section)this.groups.get(g);
                int dataSize = grp.rows.size();
                int blockSize = dataSize + (grp.header != null ? 1 : 0);
                if (remaining < blockSize) {
                    return start;
                }

                remaining -= blockSize;
                start += blockSize;
            }

            return start;
        }
        return -1;
    }

    /**
     * rowIdx -1 names the group's header, as in flatToPosition. Non-null headers are counted
     * regardless of hasGroupHeaders, and prefix widgets are added only to a found result. With 2
     * prefix widgets and groups of header plus 2 rows and header plus 3 rows, (1, 1) gives 3 + 1 +
     * 1 = 5, then 7. An invalid group gives -1.
     */
    public final int childFlatIndex(int groupIdx, int rowIdx) {
        int result = -1;
        int totalGroups = this.groups.size();
        if (totalGroups > 0 && groupIdx >= 0 && groupIdx < this.groups.size()) {
            int counter = 0;
            int limit = this.groups.size();
            int accumulated = 0;

            for(int idx = 0; idx < limit; ++idx) {
                Section grp = (Section)this.groups.get(idx);
                int sectionSize = grp.rows.size();
                if (idx == groupIdx) {
                    if (rowIdx == -1 || rowIdx >= sectionSize) {
                        // A row past the end resolves to the group's start; a missing header gives -1
                        if (rowIdx != -1 || grp.header != null) {
                            counter = accumulated;
                        } else {
                            counter = -1;
                        }
                        break;
                    }

                    counter = accumulated + (grp.header != null ? 1 : 0) + rowIdx;
                    break;
                }

                accumulated += sectionSize + (grp.header != null ? 1 : 0);
            }

            if (counter < 0) {
                counter = -1;
            }

            result = counter;
        }

        if (result != -1) {
            result += this.prefixWidgets != null ? this.prefixWidgets.size() : 0;
        }

        return result;
    }

    /**
     * Both count methods add this only when hasGroupHeaders is set, so headers add nothing to flat
     * sizes otherwise.
     */
    private int countGroupHeaders() {
        int groupCount = this.groups.size();
        int total = 0;

        for(int idx = 0; idx < groupCount; ++idx) {
            Section grp = (Section)this.groups.get(idx);
            if (grp.header != null) {
                ++total;
            }
        }

        return total;
    }

    public final void setPrefixWidgets(Vector widgets) {
        this.prefixWidgets = widgets;
    }

    public final void setSuffixWidgets(Vector widgets) {
        this.suffixWidgets = widgets;
    }

    /**
     * Full flat size: prefix widgets, all group rows, suffix widgets, and headers only when
     * hasGroupHeaders is set; it is stored in cachedCount and returned. Two prefix widgets, headed
     * groups of 2 and 3 rows, and one suffix widget give 2 + 5 + 1 + 2 = 10.
     */
    public final int updateCachedCount() {
        int total = 0;
        if (this.prefixWidgets != null) {
            total = this.prefixWidgets.size();
        }

        int groupCount = this.groups.size();

        for(int idx = 0; idx < groupCount; ++idx) {
            Section grp = (Section)this.groups.get(idx);
            int sectionSize = grp.rows.size();
            total += sectionSize;
        }

        if (this.suffixWidgets != null) {
            total += this.suffixWidgets.size();
        }

        if (this.hasGroupHeaders) {
            total += this.countGroupHeaders();
        }

        this.cachedCount = total;
        return this.cachedCount;
    }

    /**
     * Group positions only, without prefix or suffix widgets; itemAt, itemType and flatIndexOf use
     * it to find where the suffix range begins.
     */
    protected final int totalWidgetCount() {
        int gCount = this.groups.size();
        int total = 0;

        for(int idx = 0; idx < gCount; ++idx) {
            Section grp = (Section)this.groups.get(idx);
            Vector decoratedList = grp.rows;
            int sectionSize = decoratedList.size();
            total += sectionSize;
        }

        if (this.hasGroupHeaders) {
            total += this.countGroupHeaders();
        }

        return total;
    }

    /**
     * Out-of-range indices, including -1, are ignored, so placeNode and swapNodes can pass
     * positions without checking them.
     */
    private static void removeAtIndex(Vector list, int idx) {
        if (idx >= 0 && idx <= list.size() - 1) {
            list.remove(idx);
        }

    }
}
