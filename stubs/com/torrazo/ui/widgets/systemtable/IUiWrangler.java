// Stand-in for the UI library's system table: the look and mouse behaviour of one column.
package com.torrazo.ui.widgets.systemtable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * View side of one column of a {@link SystemTable}: renderer, editor, an optional component drawn
 * over the whole column, and clicks on its cells.
 */
public interface IUiWrangler {

    /** Called by the table for every column when it is built. */
    void initialize(SystemTable table, TableColumnInfo info);

    /** A component laid over the whole column (all rows), or null. */
    Component getColumnComponent();

    /** A click on a cell of the column; cellRect and the event point are in table coordinates. */
    void mouseClicked(MouseEvent e, Rectangle cellRect, SystemTableEntry entry);

    /** The renderer of the column's cells, or null for the table's default. */
    TableCellRenderer getCellRenderer();

    /** The editor of the column's cells, or null for the table's default. */
    TableCellEditor getCellEditor();
}
