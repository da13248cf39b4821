/*
 * Action that makes one saved filter the active filter of the system table tool; its label is a
 * resource format pattern filled with the filter's name.
 */
package com.torrazo.sopceditor.tools.systemtable.filters;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.systemtable.SystemTableAction;
import com.torrazo.sopceditor.tools.systemtable.SystemTableTool;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

public class FilterAction extends SystemTableAction {
    private SystemTableRuleFilter filter;

    public FilterAction(SystemTableTool tool, SystemTableRuleFilter filter) {
        super(MessageFormat.format(EditorResource.SHOW_FILTER_FORMAT.toString(), filter.getName()),
                               null,
                               tool.getTable(),
                               tool);
        this.filter = filter;
    }

    public void actionPerformed(ActionEvent e) {
        // The filter gets the tool as its ensemble getter before the tool is handed the filter.
        filter.setEnsembleGetter((SystemTableTool) getTool());
        ((SystemTableTool) getTool()).setFilter(filter);
    }
}
