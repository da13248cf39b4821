// Stand-in for the column table: the cell editor of one column; null means the table default.
package com.torrazo.ui.components.columntable;

import javax.swing.table.TableCellEditor;

public class DefaultUiWrangler<R, E> {
    private TableCellEditor cellEditor;

    public DefaultUiWrangler() {
    }

    protected void setCellEditor(TableCellEditor editor) {
        this.cellEditor = editor;
    }

    public TableCellEditor getCellEditor() {
        return cellEditor;
    }
}
