// Stand-in for the column table: a column whose cells cannot be edited.
package com.torrazo.ui.components.columntable;

public abstract class ReadOnlyDataWrangler<R, E> implements IDataWrangler<R, E> {
    public ReadOnlyDataWrangler() {
    }

    public boolean isEditable(ColumnTableModel<R, E> model, E entry) {
        return false;
    }

    public void setValue(ColumnTableModel<R, E> model, int row, int column, E entry, Object value) {
    }
}
