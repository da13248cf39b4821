/*
 * Column adapter for a filter rule's What part, which the value column's editor uses to choose its
 * suggestions. It reads the rule's What, allows edits when the table model is editable, and
 * applies changes through undoable edits.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.sopceditor.actions.FilterRuleUpdateEdit;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.IDataWrangler;
import com.torrazo.utilities.Utilities;

public class FilterWhatDataWrangler implements IDataWrangler<SystemTableRuleFilter, FilterRule> {
    private IUndoableEditExecutor executor;

    public FilterWhatDataWrangler(IUndoableEditExecutor executor) {
        this.executor = executor;
    }

    public Object getValue(ColumnTableModel<SystemTableRuleFilter, FilterRule> model, FilterRule entry) {
        return entry.getWhat();
    }

    public boolean isEditable(ColumnTableModel<SystemTableRuleFilter, FilterRule> model, FilterRule entry) {
        return model.getModel().isEditable();
    }

    public void setValue(ColumnTableModel<SystemTableRuleFilter, FilterRule> model,
                         int row, int column, FilterRule entry, Object value) {
        FilterRule.What what = null;
        // A What constant is taken directly; any other value is resolved by name from its toString
        // text.
        if (value instanceof FilterRule.What) {
            what = (FilterRule.What) value;
        }
        else {
            what = Utilities.valueOf(FilterRule.What.class, value.toString());
        }

        // TAG is the fallback when the lookup yields null, the same default the value editor uses.
        if (what == null) {
            what = FilterRule.What.TAG;
        }
        
        FilterRuleUpdateEdit edit = new FilterRuleUpdateEdit(entry, what);
        executor.executeUndoableEdit(edit);
    }

}
