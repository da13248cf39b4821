// Stand-in for the UI library's system table: the JTable showing a SystemTableModel through its column infos.
package com.torrazo.ui.widgets.systemtable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table of a {@link SystemTableModel}. One TableColumn (identifier = its {@link TableColumnInfo})
 * per visible info; hiding or showing an info removes or re-inserts its column, and a user's resize
 * is written back to the info's preferred width. Each column gets its wrangler's renderer and
 * editor (Boolean columns a check box), clicks on cells go to the wrangler, and a wrangler's column
 * component is laid over its column (see {@link TableColumnComponent}). The selection follows the
 * selected elements across rebuilds of the rows.
 */
public class SystemTable extends JTable {
    private final SystemTableCellRenderer defaultRenderer = new SystemTableCellRenderer();
    private final TableCellRenderer checkBoxRenderer = new CheckBoxRenderer();
    private final Map<TableColumnInfo, Component> columnComponents = new HashMap<TableColumnInfo, Component>();
    private List<SystemTableEntry> selectedEntries = new ArrayList<SystemTableEntry>();

    private final PropertyChangeListener infoListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            TableColumnInfo info = (TableColumnInfo) e.getSource();
            if ("visible".equals(e.getPropertyName())) {
                showColumn(info, info.isVisible());
                return;
            }
            int view = getViewColumnIndex(info);
            if (view >= 0) {
                TableColumn column = getColumnModel().getColumn(view);
                column.setMinWidth(info.getMinWidth());
                column.setMaxWidth(info.getMaxWidth());
                column.setPreferredWidth(info.getPreferredWidth());
            }
        }
    };

    /** Writes a user's resize (the header's resizing column) back to the info. */
    private final PropertyChangeListener columnWidthListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            TableColumn column = (TableColumn) e.getSource();
            JTableHeader header = getTableHeader();
            if ("preferredWidth".equals(e.getPropertyName()) && header != null && header.getResizingColumn() == column) {
                ((TableColumnInfo) column.getIdentifier()).setPreferredWidth(column.getPreferredWidth());
            }
        }
    };

    public SystemTable(SystemTableModel model) {
        super(model);
        for (TableColumnInfo info : model.getColumnInfos()) {
            info.getUiWrangler().initialize(this, info);
            info.addChangeListener(infoListener);
            if (info.isVisible()) {
                showColumn(info, true);
            }
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                forwardClick(e);
            }
        });
        // The column components draw selected masters differently, so they repaint on every selection change.
        getSelectionModel().addListSelectionListener(e -> {
            selectedEntries = getSelectedEntries();
            repaint();
        });
    }

    /** Columns come from the column infos only. */
    @Override
    public void createDefaultColumnsFromModel() {
    }

    public SystemTableModel getSystemTableModel() {
        return (SystemTableModel) getModel();
    }

    public List<SystemTableEntry> getSelectedEntries() {
        List<SystemTableEntry> list = new ArrayList<SystemTableEntry>();
        for (int row : getSelectedRows()) {
            SystemTableEntry entry = getSystemTableModel().getRowEntry(row);
            if (entry != null) {
                list.add(entry);
            }
        }
        return list;
    }

    /** View index of the info's column, -1 while it is hidden. */
    int getViewColumnIndex(TableColumnInfo info) {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            if (getColumnModel().getColumn(i).getIdentifier() == info) {
                return i;
            }
        }
        return -1;
    }

    private void showColumn(TableColumnInfo info, boolean show) {
        int view = getViewColumnIndex(info);
        if (show == view >= 0) {
            return;
        }
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        if (!show) {
            TableColumn column = getColumnModel().getColumn(view);
            column.removePropertyChangeListener(columnWidthListener);
            removeColumn(column);
            Component component = columnComponents.remove(info);
            if (component != null) {
                remove(component);
            }
            return;
        }
        List<TableColumnInfo> infos = getSystemTableModel().getColumnInfos();
        int modelIndex = infos.indexOf(info);
        TableColumn column = new TableColumn(modelIndex, info.getPreferredWidth());
        column.setIdentifier(info);
        column.setHeaderValue(info.getDisplayName());
        column.setMinWidth(info.getMinWidth());
        column.setMaxWidth(info.getMaxWidth());
        column.setPreferredWidth(info.getPreferredWidth());
        column.setResizable(info.isResizable() && info.getUiWrangler().getColumnComponent() == null);
        IUiWrangler ui = info.getUiWrangler();
        TableCellRenderer renderer = ui.getCellRenderer();
        if (renderer == null) {
            renderer = info.getColumnClass() == Boolean.class ? checkBoxRenderer : defaultRenderer;
        }
        column.setCellRenderer(renderer);
        column.setCellEditor(ui.getCellEditor());
        column.addPropertyChangeListener(columnWidthListener);
        addColumn(column);
        // keep the order of the infos: after the shown columns whose infos come first
        int position = 0;
        for (int i = 0; i < getColumnModel().getColumnCount() - 1; i++) {
            if (infos.indexOf(getColumnModel().getColumn(i).getIdentifier()) < modelIndex) {
                position = i + 1;
            }
        }
        moveColumn(getColumnModel().getColumnCount() - 1, position);
    }

    private void forwardClick(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        SystemTableEntry entry = getSystemTableModel().getRowEntry(row);
        if (entry == null || column < 0 || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        TableColumnInfo info = (TableColumnInfo) getColumnModel().getColumn(column).getIdentifier();
        info.getUiWrangler().mouseClicked(e, getCellRect(row, column, false), entry);
    }

    /** Rebuilt rows: select again the rows of the elements that were selected. */
    @Override
    public void tableChanged(TableModelEvent e) {
        List<SystemTableEntry> keep = selectedEntries;
        super.tableChanged(e);
        if (keep == null || keep.isEmpty() || !(getModel() instanceof SystemTableModel)) {
            return;
        }
        List<SystemTableEntry> rows = getSystemTableModel().getTableEntries();
        for (int row = 0; row < rows.size(); row++) {
            for (SystemTableEntry old : keep) {
                if (old.getElement() == rows.get(row).getElement() && old.isModule() == rows.get(row).isModule()) {
                    addRowSelectionInterval(row, row);
                }
            }
        }
    }

    /** A typed value the column's data wrangler rejects (e.g. text that is not a number) is dropped with a beep. */
    @Override
    public void editingStopped(ChangeEvent e) {
        try {
            super.editingStopped(e);
        } catch (RuntimeException rejected) {
            removeEditor();
            getToolkit().beep();
        }
    }

    /** A moved column takes its column component along. */
    @Override
    public void columnMoved(TableColumnModelEvent e) {
        super.columnMoved(e);
        revalidate();
    }

    /**
     * Sizes the column components, lets their columns take the width the component chose, and lays
     * each component over its column from row 0 down.
     */
    @Override
    public void doLayout() {
        List<TableColumnInfo> placed = new ArrayList<TableColumnInfo>();
        if (getModel() instanceof SystemTableModel) {
            for (TableColumnInfo info : getSystemTableModel().getColumnInfos()) {
                int view = getViewColumnIndex(info);
                Component component = view >= 0 ? info.getUiWrangler().getColumnComponent() : null;
                if (component == null) {
                    continue;
                }
                if (component.getParent() != this) {
                    add(component);
                    columnComponents.put(info, component);
                }
                TableColumn column = getColumnModel().getColumn(view);
                if (component instanceof TableColumnComponent) {
                    ((TableColumnComponent) component).updateSize();
                } else {
                    component.setSize(column.getWidth(), getRowHeight() * getRowCount());
                }
                if (component.getWidth() != column.getWidth()) {
                    column.setPreferredWidth(component.getWidth());
                }
                placed.add(info);
            }
        }
        super.doLayout();
        for (TableColumnInfo info : placed) {
            int view = getViewColumnIndex(info);
            Component component = columnComponents.get(info);
            Rectangle cell = getCellRect(0, view, true);
            component.setBounds(cell.x, 0, getColumnModel().getColumn(view).getWidth(), component.getHeight());
        }
    }

    /** Check box for Boolean cells; rows without a value stay blank. */
    private class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
        CheckBoxRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorderPainted(false);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            if (!(value instanceof Boolean)) {
                return defaultRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            }
            setSelected((Boolean) value);
            SystemTableEntry entry = getSystemTableModel().getRowEntry(row);
            if (entry != null) {
                defaultRenderer.updateColors(table, getSystemTableModel(), isSelected, row, this, entry);
            }
            setEnabled(table.isCellEditable(row, column));
            return this;
        }
    }
}
