// Stand-in for the UI library's system table: plain column view, base of the project's column views.
package com.torrazo.ui.widgets.systemtable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Column view that keeps the table and column it serves; subclasses set a renderer and an editor
 * in their constructors, which the table installs on the column.
 */
public class DefaultUiWrangler implements IUiWrangler {
    private SystemTable table;
    private TableColumnInfo info;
    private TableCellRenderer renderer;
    private TableCellEditor editor;

    public DefaultUiWrangler() {
    }

    public void initialize(SystemTable table, TableColumnInfo info) {
        this.table = table;
        this.info = info;
    }

    public Component getColumnComponent() {
        return null;
    }

    public void mouseClicked(MouseEvent e, Rectangle cellRect, SystemTableEntry entry) {
    }

    public TableCellRenderer getCellRenderer() {
        return renderer;
    }

    public TableCellEditor getCellEditor() {
        return editor;
    }

    protected void setCellRenderer(TableCellRenderer renderer) {
        this.renderer = renderer;
    }

    protected void setCellEditor(TableCellEditor editor) {
        this.editor = editor;
    }

    protected SystemTable getSystemTable() {
        return table;
    }

    protected SystemTableModel getSystemTableModel() {
        return table == null ? null : table.getSystemTableModel();
    }

    protected TableColumnInfo getTableColumnInfo() {
        return info;
    }
}
