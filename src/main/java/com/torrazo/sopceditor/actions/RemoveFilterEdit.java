/*
 * Undoable preference edit that removes one SystemTableRuleFilter from the project properties on
 * execute and adds the same filter back on unexecute. It changes only ProjectProperties and never
 * the ensemble, so it extends UndoableCommandEdit directly rather than an ensemble edit.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.UndoableCommandEdit;

/**
 * Edit for preference that removes a filter
 *
 */
public class RemoveFilterEdit extends UndoableCommandEdit
{
    private ProjectProperties properties;
    private SystemTableRuleFilter filter;

    public RemoveFilterEdit(ProjectProperties properties, SystemTableRuleFilter filter)
    {
        this.properties = properties;
        this.filter = filter;
    }

    @Override
    public void execute()
    {
        properties.removeFilter(filter);
    }

    @Override
    public void unexecute()
    {
        properties.addFilter(filter);
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.REMOVE_FILTER_UNDONAME.toString();
    }

}
