/*
 * Supplies a read-only description for each system table row from the row's element; module rows
 * ask for the version to be included in the text and all other rows do not.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.ReadOnlyDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

public class DescriptionDataWrangler extends ReadOnlyDataWrangler {

    public Object getValue(SystemTableModel model, SystemTableEntry entry) {
        IElement element = entry.getElement();
        boolean includeVersion = entry.isModule();
        String description = EditorUtils.getElementDescription(element, includeVersion);
        return description;
    }
}
