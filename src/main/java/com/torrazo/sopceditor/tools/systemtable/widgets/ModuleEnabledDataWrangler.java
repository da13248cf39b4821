/*
 * Backs the module-enabled column: module rows read their enabled flag from the ensemble and write
 * it through an EnableModuleEdit executed by the tool, so changes can be undone; other rows show
 * null and cannot be edited.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.EnableModuleEdit;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

public class ModuleEnabledDataWrangler implements IDataWrangler {

    /**
     * The tool to use.
     */
    private IUndoableEditExecutor tool;

    public ModuleEnabledDataWrangler(IUndoableEditExecutor tool) {
        this.tool = tool;
    }

    public Object getValue(SystemTableModel model, SystemTableEntry entry) {
        if (entry.isModule()) {
            IModule module = entry.getModule();
            return model.getEnsemble().isEnabled(module);
        }
        return null;
    }

    public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value) {
        if (entry.isModule()) {
            IModule module = entry.getModule();
            // The value is cast to Boolean and unboxed, so it must be a non-null Boolean or this
            // line throws.
            boolean enabled = (Boolean) value;
            EnableModuleEdit edit = new EnableModuleEdit(model.getEnsemble(), module, enabled);
            tool.executeUndoableEdit(edit);
        }
    }

    public boolean isEditable(SystemTableModel model, SystemTableEntry entry) {
        return entry.isModule();
    }
}
