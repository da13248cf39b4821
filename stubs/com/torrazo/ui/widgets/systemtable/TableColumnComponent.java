// Stand-in for the UI library's system table: a panel painted over a whole table column.
package com.torrazo.ui.widgets.systemtable;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Transparent panel that the {@link SystemTable} lays over its column: a child of the table with
 * y = 0 at row 0, so table row coordinates hold inside it and it scrolls with the table. The table
 * calls {@link #updateSize()} on every layout and then widens or narrows the column to the width
 * the component chose. Popup-menu clicks are passed on to the table.
 */
public class TableColumnComponent extends JPanel {
    private final SystemTable table;
    private final TableColumnInfo info;

    public TableColumnComponent(SystemTable table, TableColumnInfo info) {
        super(null);
        this.table = table;
        this.info = info;
        setOpaque(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                passPopupTrigger(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                passPopupTrigger(e);
            }
        });
    }

    private void passPopupTrigger(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // later, so that this component's own handlers (row selection) run first
            MouseEvent converted = SwingUtilities.convertMouseEvent(this, e, table);
            EventQueue.invokeLater(() -> table.dispatchEvent(converted));
        }
    }

    public JTable getTable() {
        return table;
    }

    /** True while the column is shown in the table and this component lies over it. */
    public boolean isColumnDrawn() {
        return getParent() == table && table.getViewColumnIndex(info) >= 0;
    }

    /** Sets this component's size: by default the column's width and the height of all rows. */
    protected void updateSize() {
        int column = table.getViewColumnIndex(info);
        int width = column >= 0 ? table.getColumnModel().getColumn(column).getWidth() : info.getPreferredWidth();
        setSize(width, table.getRowHeight() * table.getRowCount());
    }
}
