/*
 * Gives the module name column its NameColumnCellEditor and turns a double click on a row into a
 * call of the edit action supplied through setEditAction.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * Tie together the major components of editing the module name column. This includes having an
 * editor for it.
 */
public class ModuleEditingUiWrangler extends DefaultUiWrangler {

    private Action editAction;

    public ModuleEditingUiWrangler() {
        setCellEditor(new NameColumnCellEditor());
    }

    public void setEditAction(Action editAction) {
        this.editAction = editAction;
    }

    public void mouseClicked(MouseEvent e, Rectangle rect, SystemTableEntry entry) {
        // Any click count above one counts; setEditAction must have been called first, a disabled
        // action ignores the click, and the event's modifiers are passed on with the command
        // "edit_module".
        if (e.getClickCount()>1) {
            if (!editAction.isEnabled()) {
                return;
            }
            editAction.actionPerformed(new ActionEvent(this, 0, "edit_module", e.getModifiers()));
        }
    }
}
