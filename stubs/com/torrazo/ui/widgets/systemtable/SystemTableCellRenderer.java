// Stand-in for the UI library's system table: cell renderer shading module and interface rows.
package com.torrazo.ui.widgets.systemtable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell of a {@link SystemTable}: module rows on the table background, interface rows
 * slightly shaded, rows of disabled modules in grey, selected rows in the selection colours.
 * Subclasses adjust colours, font and icon through the three update hooks.
 */
public class SystemTableCellRenderer extends DefaultTableCellRenderer {
    private static final Color INTERFACE_ROW = new Color(238, 242, 248);

    public SystemTableCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (table instanceof SystemTable) {
            SystemTableModel model = ((SystemTable) table).getSystemTableModel();
            SystemTableEntry entry = model.getRowEntry(row);
            if (entry != null) {
                updateColors(table, model, isSelected, row, c, entry);
                updateFont(table, c, entry, model.isCellEditable(row, table.convertColumnIndexToModel(column)));
                updateIcon(model, entry);
            }
        }
        return c;
    }

    protected void updateColors(JTable table, SystemTableModel model, boolean isSelected, int row,
                                Component c, SystemTableEntry entry) {
        boolean enabled = model.getEnsemble() == null || model.getEnsemble().isEnabled(entry.getModule());
        if (isSelected) {
            c.setBackground(table.getSelectionBackground());
            c.setForeground(enabled ? table.getSelectionForeground() : Color.lightGray);
        } else {
            c.setBackground(entry.isModule() ? table.getBackground() : INTERFACE_ROW);
            c.setForeground(enabled ? table.getForeground() : Color.gray);
        }
    }

    /** Font of the cell; editable tells whether the cell can be edited now. */
    protected void updateFont(JTable table, Component c, SystemTableEntry entry, boolean editable) {
        c.setFont(table.getFont());
    }

    protected void updateIcon(SystemTableModel model, SystemTableEntry entry) {
        setIcon(null);
    }
}
