/*
 * Renames the ensemble itself as an undoable edit. The name it had at construction is stored so
 * that unexecute can set it back after execute applies the new one.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;

public class SetSystemNameEdit extends UndoableEnsembleEdit
{
    private String newName;
    private String oldName;

    public SetSystemNameEdit(Ensemble ensemble, String name)
    {
        super(ensemble);
        newName = name;
        oldName = ensemble.getName();
    }

    public void execute()
    {
        getEnsemble().setName(newName);
    }

    public void unexecute()
    {
        getEnsemble().setName(oldName);
    }

    public String getPresentationName()
    {
        return EditorResource.SET_ENSEMBLE_NAME_UNDONAME.toString();
    }
}
