/*
 * Column adapter for a filter rule's How part. It reads the rule's How value, allows edits when
 * the table model is editable, and turns a submitted cell value into an undoable update run
 * through the executor.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.sopceditor.actions.FilterRuleUpdateEdit;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.IDataWrangler;
import com.torrazo.utilities.Utilities;

public class FilterHowDataWrangler implements IDataWrangler<SystemTableRuleFilter, FilterRule> {
    private IUndoableEditExecutor executor;

    public FilterHowDataWrangler(IUndoableEditExecutor executor) {
        this.executor = executor;
    }

    public Object getValue(ColumnTableModel<SystemTableRuleFilter, FilterRule> model,
                           FilterRule entry) {
        return entry.getHow();
    }

    public boolean isEditable(ColumnTableModel<SystemTableRuleFilter, FilterRule> model,
                              FilterRule entry) {
        return model.getModel().isEditable();
    }

    public void setValue(ColumnTableModel<SystemTableRuleFilter, FilterRule> model,
                         int row, int column, FilterRule entry, Object value) {
        FilterRule.How how = null;

        // A How constant is used as it is; any other value is looked up by name from its toString
        // text.
        if (value instanceof FilterRule.How) {
            how = (FilterRule.How) value;
        }
        else {
            how = Utilities.valueOf(FilterRule.How.class, value.toString());
        }

        // When the lookup yields null, the rule falls back to IS rather than being left with no
        // How.
        if (how == null) {
            how = FilterRule.How.IS;
        }

        FilterRuleUpdateEdit edit = new FilterRuleUpdateEdit(entry, how);
        executor.executeUndoableEdit(edit);
    }
}
