package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * Edit for removing a clock source: the module and its connections, restored with the sort
 * indexes on undo.
 */
public class RemoveClockEdit extends RemoveModuleEdit
{
    public RemoveClockEdit(Ensemble ensemble, IModule clockSource)
    {
        super(ensemble, clockSource);
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.REMOVE_CLOCK_UNDONAME.toString();
    }
}
