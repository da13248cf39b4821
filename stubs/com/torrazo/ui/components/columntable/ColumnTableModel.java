// Stand-in for the column table: a table model with one row per entry built from a source model.
package com.torrazo.ui.components.columntable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Rows come from {@link #createTableEntries()} (built on first use and by rebuildTablePlease);
 * each column reads and writes through its info's data wrangler. Listeners on the source model
 * are (re)registered by {@link #setModel}.
 */
@SuppressWarnings("serial")
public abstract class ColumnTableModel<R, E> extends AbstractTableModel {
    private R model;
    private final List<TableColumnInfo<R, E>> infos;
    private List<E> entries;

    public ColumnTableModel(R model, List<TableColumnInfo<R, E>> infos) {
        this.model = model;
        this.infos = new ArrayList<TableColumnInfo<R, E>>(infos);
    }

    protected abstract List<E> createTableEntries();

    protected void removeModelChangeListeners() {
    }

    protected void registerModelChangeListeners() {
    }

    public R getModel() {
        return model;
    }

    /** Moves the listeners to the new source model (null allowed) and rebuilds the rows. */
    public void setModel(R model) {
        removeModelChangeListeners();
        this.model = model;
        registerModelChangeListeners();
        rebuildTablePlease();
    }

    public void rebuildTablePlease() {
        List<E> list = createTableEntries();
        entries = list == null ? Collections.<E>emptyList() : new ArrayList<E>(list);
        fireTableDataChanged();
    }

    private List<E> getEntries() {
        if (entries == null) {
            List<E> list = createTableEntries();
            entries = list == null ? Collections.<E>emptyList() : new ArrayList<E>(list);
        }
        return entries;
    }

    public E getRowEntry(int row) {
        return getEntries().get(row);
    }

    public List<TableColumnInfo<R, E>> getColumnInfos() {
        return Collections.unmodifiableList(infos);
    }

    public int getRowCount() {
        return getEntries().size();
    }

    public int getColumnCount() {
        return infos.size();
    }

    @Override
    public String getColumnName(int column) {
        return infos.get(column).getDisplayName();
    }

    public Object getValueAt(int row, int column) {
        return infos.get(column).getDataWrangler().getValue(this, getRowEntry(row));
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return infos.get(column).getDataWrangler().isEditable(this, getRowEntry(row));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (row < getRowCount()) {
            infos.get(column).getDataWrangler().setValue(this, row, column, getRowEntry(row), value);
        }
    }
}
