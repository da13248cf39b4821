// Stand-in for the column table: reads, checks and writes the value of one column for a row entry.
package com.torrazo.ui.components.columntable;

public interface IDataWrangler<R, E> {
    Object getValue(ColumnTableModel<R, E> model, E entry);

    boolean isEditable(ColumnTableModel<R, E> model, E entry);

    void setValue(ColumnTableModel<R, E> model, int row, int column, E entry, Object value);
}
