// Stand-in for the UI library's system table: reads and writes the value of one column.
package com.torrazo.ui.widgets.systemtable;

/**
 * Data access of one column of a {@link SystemTableModel}.
 */
public interface IDataWrangler {

    Object getValue(SystemTableModel model, SystemTableEntry entry);

    boolean isEditable(SystemTableModel model, SystemTableEntry entry);

    void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value);
}
