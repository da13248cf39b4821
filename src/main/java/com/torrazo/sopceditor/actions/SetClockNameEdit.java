/*
 * Renames the clock domain of a clock source point through EditorUtils and keeps the name found at
 * construction for undo. Because oldName is read in the constructor, undo restores that name even
 * if it changed by some other route before execute ran.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * Edit for setting a source clock name
 *
 */
public class SetClockNameEdit extends UndoableEnsembleEdit
{
    private IConnectionPoint cp;
    private String newName;
    private String oldName;

    public SetClockNameEdit(Ensemble ensemble, IConnectionPoint clockSource, String name)
    {
        super(ensemble);
        this.cp = clockSource;
        this.newName = name;
        // Read before execute, so it is the name in place when the edit was created.
        this.oldName = EditorUtils.getClockDomainName(ensemble, clockSource);
        
    }

    @Override
    public void execute()
    {
        EditorUtils.setClockDomainName(getEnsemble(), cp, newName);
    }

    @Override
    public void unexecute()
    {
        EditorUtils.setClockDomainName(getEnsemble(), cp, oldName);
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.SET_CLOCK_NAME_UNDONAME.toString();
    }

}
