/*
 * One list section: a header RowData and a vector of RowRef rows; rows starts null.
 */
package app.animation;

import java.util.Vector;

public final class Section
{
    RowData header;
    Vector rows;

    Section()
    {
    	super();
    }

    Section(RowData rd)
    {
        this();
        this.header = rd;
    }
}
