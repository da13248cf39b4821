package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTableCellRenderer;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Cell renderer for the name column. Is sensitive to icon and missing modules.
 */
class NameColumnCellRenderer extends SystemTableCellRenderer {

    /**
     * Update the color settings for the JComponent. Missing modules are shown in red.
     *
     * @param table      Table to apply colors to
     * @param stm        table model
     * @param isSelected Is table row selected
     * @param row        Table row
     * @param c          Cell to apply colors to
     * @param entry      The table entry (row) that is being rendered.
     */
    @Override
    protected void updateColors(JTable table, SystemTableModel stm, boolean isSelected, int row, Component c, SystemTableEntry entry) {
        // The superclass sets normal colours first. Red is applied afterwards, so a missing module
        // stays red even when selected.
        super.updateColors(table, stm, isSelected, row, c, entry);
        if (entry.isModule()) {
            IModule module = entry.getModule();
            if (EditorUtils.isMissingModule(module)) {
                c.setForeground(Color.red);
            }
        }
    }

    /**
     * Module rows get the expanded or unexpanded icon to match their state. Connection-point rows
     * get the indent icon, and this check runs last, so it wins. All other rows keep the empty
     * icon.
     */
    protected void updateIcon(SystemTableModel stm, SystemTableEntry entry) {
        Icon icon = null;
        icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.EMPTY);
        if (entry.isModule()) {
            if (EditorUtils.isExpanded(stm.getEnsemble(), entry.getModule())) {
                icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.EXPANDED);
            } else {
                icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.UNEXPANDED);
            }
        }
        if (entry.isConnectionPoint()) {
            icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.INDENT);
        }
        setIcon(icon);
    }
}
