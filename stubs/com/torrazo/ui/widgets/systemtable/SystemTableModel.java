// Stand-in for the UI library's system table: table model of rows built from a system (ensemble).
package com.torrazo.ui.widgets.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.table.AbstractTableModel;

/**
 * Rows come from {@link #createTableEntries()} (the subclass consults {@link #getFilter()}); one
 * model column per {@link TableColumnInfo}, whether visible or not (the table hides columns).
 * Element and ensemble change events, and filter changes, rebuild the rows once on the event
 * thread however many arrive; setEnsemble and setFilter rebuild at once when on the event thread.
 */
public abstract class SystemTableModel extends AbstractTableModel {
    private final List<TableColumnInfo> columnInfos;
    private final AtomicBoolean rebuildPosted = new AtomicBoolean();
    private final PropertyChangeListener ensembleListener = e -> rebuildTablePlease();
    private final ISystemTableFilter.IFilterChangeListener filterListener = this::rebuildTablePlease;
    private Ensemble ensemble;
    private ISystemTableFilter filter;
    private List<SystemTableEntry> entries = new ArrayList<SystemTableEntry>();

    public SystemTableModel(Ensemble ensemble, List<TableColumnInfo> columnInfos) {
        this.columnInfos = new ArrayList<TableColumnInfo>(columnInfos);
        listen(ensemble);
        rebuildTablePlease();
    }

    /** The rows for the current ensemble and filter, in display order. */
    protected abstract List<SystemTableEntry> createTableEntries();

    /** Recomputes the rows and tells the listeners that all data changed. */
    protected void rebuildTableEntries() {
        entries = ensemble == null ? new ArrayList<SystemTableEntry>() : new ArrayList<SystemTableEntry>(createTableEntries());
        fireTableDataChanged();
    }

    /** Asks for a rebuild on the event thread; requests made before it runs are merged. */
    public void rebuildTablePlease() {
        if (rebuildPosted.compareAndSet(false, true)) {
            EventQueue.invokeLater(() -> {
                rebuildPosted.set(false);
                rebuildTableEntries();
            });
        }
    }

    private void rebuildNow() {
        if (EventQueue.isDispatchThread()) {
            rebuildTableEntries();
        } else {
            rebuildTablePlease();
        }
    }

    private void listen(Ensemble e) {
        ensemble = e;
        if (e != null) {
            e.addElementChangeListener(ensembleListener);
            e.addEnsembleChangeListener(ensembleListener);
        }
    }

    public Ensemble getEnsemble() {
        return ensemble;
    }

    public void setEnsemble(Ensemble ensemble) {
        if (this.ensemble != null) {
            this.ensemble.removeElementChangeListener(ensembleListener);
            this.ensemble.removeEnsembleChangeListener(ensembleListener);
        }
        listen(ensemble);
        rebuildNow();
    }

    public ISystemTableFilter getFilter() {
        return filter;
    }

    /** Installs a filter (null: none) and rebuilds; later changes of the filter rebuild too. */
    public void setFilter(ISystemTableFilter filter) {
        if (this.filter != null) {
            this.filter.removeFilterChangeListener(filterListener);
        }
        this.filter = filter;
        if (filter != null) {
            filter.addFilterChangeListener(filterListener);
        }
        rebuildNow();
    }

    /** Whether the model accepts edits at all; subclasses tie this to the editor's state. */
    public boolean isModelEditable() {
        return true;
    }

    public List<TableColumnInfo> getColumnInfos() {
        return Collections.unmodifiableList(columnInfos);
    }

    public List<SystemTableEntry> getTableEntries() {
        return Collections.unmodifiableList(entries);
    }

    /** The entry of a row, or null when there is no such row. */
    public SystemTableEntry getRowEntry(int row) {
        return row >= 0 && row < entries.size() ? entries.get(row) : null;
    }

    /** Start points (masters, sources) of all rows, in row order: the connection matrix's columns. */
    public List<IConnectionPoint> getMasters() {
        List<IConnectionPoint> masters = new ArrayList<IConnectionPoint>();
        for (SystemTableEntry entry : entries) {
            for (IConnectionPoint cp : entry.getConnectionPoints()) {
                if (cp.isStart() && !masters.contains(cp)) {
                    masters.add(cp);
                }
            }
        }
        return masters;
    }

    public int getRowCount() {
        return entries.size();
    }

    public int getColumnCount() {
        return columnInfos.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnInfos.get(column).getDisplayName();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnInfos.get(column).getColumnClass();
    }

    public Object getValueAt(int row, int column) {
        IDataWrangler data = columnInfos.get(column).getDataWrangler();
        SystemTableEntry entry = getRowEntry(row);
        return data == null || entry == null ? null : data.getValue(this, entry);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        IDataWrangler data = columnInfos.get(column).getDataWrangler();
        SystemTableEntry entry = getRowEntry(row);
        return data != null && entry != null && isModelEditable() && data.isEditable(this, entry);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        IDataWrangler data = columnInfos.get(column).getDataWrangler();
        SystemTableEntry entry = getRowEntry(row);
        if (data != null && entry != null) {
            data.setValue(this, row, column, entry, value);
        }
    }
}
