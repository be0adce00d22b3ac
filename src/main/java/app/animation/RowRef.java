/*
 * Wrapper for one RowData; a section's rows vector stores these wrappers.
 */
package app.animation;

final class RowRef
{
    RowData row;

 RowRef(RowData rowData)
  {
    this.row = rowData;
  }
}
