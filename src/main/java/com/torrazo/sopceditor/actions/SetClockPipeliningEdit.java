/*
 * Records an undoable change to whether a clock source is pipelined in an ensemble. The
 * constructor reads the current setting, then execute applies the requested value and unexecute
 * writes the saved value back through the same EditorUtils call.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

public class SetClockPipeliningEdit extends UndoableEnsembleEdit
{
    private IConnectionPoint cp;
    private boolean newPipelining;
    private boolean oldPipelining;

    public SetClockPipeliningEdit(Ensemble ensemble, IConnectionPoint clockSource, boolean pipeline)
    {
        super(ensemble);
        cp = clockSource;
        newPipelining = pipeline;
        // The old value is read here, so the edit must be built before the setting changes, or
        // undo would restore the new value.
        oldPipelining = EditorUtils.isClockPipelined(getEnsemble(), clockSource);
    }

    public void execute()
    {
        EditorUtils.setClockPipelined(getEnsemble(), cp, newPipelining);
    }

    public void unexecute()
    {
        EditorUtils.setClockPipelined(getEnsemble(), cp, oldPipelining);
    }

    public String getPresentationName()
    {
        return EditorResource.SET_CLOCK_PIPELINING_UNDONAME.toString();
    }
}
