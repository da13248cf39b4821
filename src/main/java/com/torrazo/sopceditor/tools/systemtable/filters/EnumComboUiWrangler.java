/*
 * Supplies a table cell editor that edits a filter rule column by picking from the constants of a
 * given enum type. Each time editing starts, the shared combo box is refilled with every constant
 * of that type in declaration order. The cell's current value is selected when it belongs to that
 * type.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.components.columntable.DefaultUiWrangler;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class EnumComboUiWrangler extends DefaultUiWrangler<SystemTableRuleFilter, FilterRule> {
    public EnumComboUiWrangler(Class<? extends Enum<?>> enumClass) {
        setCellEditor(new EnumComboCellEditor(enumClass));
    }

    /**
     * The single combo box passed to the superclass is reused for every cell this editor opens, so
     * its items are rebuilt on each call.
     */
    private class EnumComboCellEditor extends DefaultCellEditor {
        private Class<? extends Enum<?>> enumClass;

        public EnumComboCellEditor(Class<? extends Enum<?>> enumClass) {
            super(new JComboBox());
            this.enumClass = enumClass;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
            JComboBox comboBox = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // Clearing first keeps items from an earlier edit from piling up in the reused box.
            comboBox.removeAllItems();

            Object currentSelection = null;
            // The value is kept only when it is a constant of enumClass. Anything else leaves the
            // box with no selection.
            if (enumClass.isInstance(value)) {
                currentSelection = value;
            }

            for (Enum<?> e : enumClass.getEnumConstants()) {
                comboBox.addItem(e);
            }

            if (currentSelection != null) {
                comboBox.setSelectedItem(currentSelection);
            }

            return comboBox;
        }
    }
}
