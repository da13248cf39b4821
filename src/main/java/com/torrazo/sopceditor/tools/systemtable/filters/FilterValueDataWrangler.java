/*
 * Column adapter for a filter rule's free-text value. It shows the rule's current value, allows
 * edits when the table model is editable, and records each change as an undoable edit through the
 * executor.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.sopceditor.actions.FilterRuleUpdateEdit;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.IDataWrangler;

public class FilterValueDataWrangler implements IDataWrangler<SystemTableRuleFilter, FilterRule> {
    private IUndoableEditExecutor executor;

    public FilterValueDataWrangler(IUndoableEditExecutor executor) {
        this.executor = executor;
    }

    public Object getValue(ColumnTableModel<SystemTableRuleFilter, FilterRule> model,
                           FilterRule entry) {
        return entry.getValue();
    }

    public boolean isEditable(ColumnTableModel<SystemTableRuleFilter, FilterRule> model,
                              FilterRule entry) {
        return model.getModel().isEditable();
    }

    public void setValue(ColumnTableModel<SystemTableRuleFilter, FilterRule> model,
                         int row, int column, FilterRule entry, Object value) {
        // A null cell value is stored as the empty string, and anything else as its toString text,
        // so a non-string choice from the editor still becomes text.
        String newValue = (value == null ? "" : value.toString());
        FilterRuleUpdateEdit edit = new FilterRuleUpdateEdit(entry, newValue);
        executor.executeUndoableEdit(edit);
    }
}
