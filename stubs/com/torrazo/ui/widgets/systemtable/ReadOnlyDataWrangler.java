// Stand-in for the UI library's system table: base of columns whose cells cannot be edited.
package com.torrazo.ui.widgets.systemtable;

/**
 * Data wrangler whose cells are never editable.
 */
public abstract class ReadOnlyDataWrangler implements IDataWrangler {

    public ReadOnlyDataWrangler() {
    }

    public abstract Object getValue(SystemTableModel model, SystemTableEntry entry);

    public boolean isEditable(SystemTableModel model, SystemTableEntry entry) {
        return false;
    }

    public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value) {
    }
}
