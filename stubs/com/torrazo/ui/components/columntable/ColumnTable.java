// Stand-in for the column table: a JTable set up from a ColumnTableModel's column infos.
package com.torrazo.ui.components.columntable;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class ColumnTable<R, E> extends JTable {
    private String emptyTableMessage;

    public ColumnTable(ColumnTableModel<R, E> model) {
        super(model);
        setFillsViewportHeight(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        List<TableColumnInfo<R, E>> infos = model.getColumnInfos();
        for (int i = 0; i < infos.size() && i < getColumnModel().getColumnCount(); i++) {
            TableColumnInfo<R, E> info = infos.get(i);
            TableColumn column = getColumnModel().getColumn(i);
            column.setIdentifier(info.getId());
            column.setPreferredWidth(info.getPreferredWidth());
            column.setResizable(info.isResizable());
            if (info.getUiWrangler() != null) {
                column.setCellEditor(info.getUiWrangler().getCellEditor());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public ColumnTableModel<R, E> getColumnTableModel() {
        return (ColumnTableModel<R, E>) getModel();
    }

    /** The entries of the selected rows, in row order. */
    public List<E> getSelectedEntries() {
        List<E> list = new ArrayList<E>();
        for (int row : getSelectedRows()) {
            list.add(getColumnTableModel().getRowEntry(convertRowIndexToModel(row)));
        }
        return list;
    }

    /** Text painted in the table area while it has no rows. */
    public void setEmptyTableMessage(String message) {
        this.emptyTableMessage = message;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getRowCount() == 0 && emptyTableMessage != null) {
            g.setColor(Color.GRAY);
            g.setFont(getFont());
            int width = g.getFontMetrics().stringWidth(emptyTableMessage);
            g.drawString(emptyTableMessage, Math.max(4, (getWidth() - width) / 2), g.getFontMetrics().getHeight() + 4);
        }
    }
}
