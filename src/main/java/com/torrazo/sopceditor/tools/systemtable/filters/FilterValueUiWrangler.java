/*
 * Supplies an editable combo box for a filter rule's value column, with suggestions that depend on
 * the rule's What part. On each edit it finds the row's rule through the column table model. It
 * then takes suggestion strings either from the ensemble the getter returns or from the connection
 * type list given at construction, and fills the box. The getter is asked for its ensemble each
 * time editing starts, so suggestions follow the current ensemble.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.IEnsembleGetter;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.components.columntable.ColumnTable;
import com.torrazo.ui.components.columntable.DefaultUiWrangler;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class FilterValueUiWrangler extends DefaultUiWrangler<SystemTableRuleFilter, FilterRule> {
    private IEnsembleGetter getter;
    /**
     * The list given at construction, returned as it is for interface type suggestions, without
     * copying or sorting.
     */
    private List<String> connectionTypes;

    public FilterValueUiWrangler(IEnsembleGetter getter, List<String> connectionTypes) {
        setCellEditor(new FilterValueComboCellEditor());
        this.getter = getter;
        this.connectionTypes = connectionTypes;
    }

    private class FilterValueComboCellEditor extends DefaultCellEditor {
        public FilterValueComboCellEditor() {
            super(new JComboBox());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                                       Object value,
                                                                       boolean isSelected,
                                                                       int row,
                                                                       int column) {
            JComboBox comboBox = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // Editable so the user can type a value that is not among the suggestions.
            comboBox.setEditable(true);
            comboBox.removeAllItems();

            // TAG is the default when the table is not a ColumnTable or the row entry is not a
            // FilterRule.
            FilterRule.What what = FilterRule.What.TAG;
            if (table instanceof ColumnTable) {
                ColumnTable<?, ?> t = (ColumnTable<?, ?>) table;
                Object entry = t.getColumnTableModel().getRowEntry(row);
                if (entry instanceof FilterRule) {
                    what = ((FilterRule) entry).getWhat();
                }
            }

            Object currentSelection = value;
            List<String> values = new ArrayList<String>();
            // A What value with no case here leaves the suggestion list empty.
            switch (what) {
                case CONNECTED_TO:
                    values.addAll(getConnectedTo());
                    break;

                case INTERFACE_TYPE:
                    values.addAll(getInterfaceTypes());
                    break;

                case MODULE_NAME:
                    values.addAll(getModuleNames());
                    break;

                case TAG:
                    values.addAll(getTags());
                    break;
            }

            for (String val : values) {
                comboBox.addItem(val);
            }

            // Because the box is editable, the old value is shown even when it is not among the
            // suggestions.
            if (currentSelection != null) {
                comboBox.setSelectedItem(currentSelection);
            }

            return comboBox;
        }
    }

    /**
     * Collects the description of every connection point of every module, keeping duplicates, then
     * sorts them in natural String order.
     */
    protected Collection<? extends String> getConnectedTo() {
        List<String> list = new ArrayList<String>();

        for (IModule module : getter.getEnsemble().getModules()) {
            for (IConnectionPoint cp : module.getConnectionPoints()) {
                String name = EditorUtils.getConnectionPointDescription(cp);
                list.add(name);
            }
        }
        Collections.sort(list);
        return list;
    }

    protected Collection<? extends String> getTags() {
        return EditorUtils.getTags(getter.getEnsemble());
    }


    protected Collection<? extends String> getInterfaceTypes() {
        return connectionTypes;
    }

    /**
     * Sorts the list obtained from EditorUtils in place before returning it.
     */
    protected Collection<? extends String> getModuleNames() {
        List<String> list = EditorUtils.getModuleNames(getter.getEnsemble());
        Collections.sort(list);
        return list;
    }
}
