/*
 * Records an undoable change to the rate of a clock connection point. The constructor reads the
 * current rate through ClockConnectionPoint, then execute writes the new rate and unexecute writes
 * the saved one through EditorUtils.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.clock.ClockConnectionPoint;
import com.torrazo.sopcmodel.ensemble.Ensemble;

public class SetClockRateEdit extends UndoableEnsembleEdit
{
    private IConnectionPoint cp;
    private long newClockRate;
    private long oldClockRate;

    public SetClockRateEdit(Ensemble ensemble, IConnectionPoint clockSource, long clockRate)
    {
        super(ensemble);
        cp = clockSource;
        newClockRate = clockRate;
        // Read at construction, so if the rate is 50000000 when the edit is made and execute sets
        // 100000000, undo writes 50000000 back.
        oldClockRate = ClockConnectionPoint.getClockRate(cp);
    }

    public void execute()
    {
        EditorUtils.setClockRate(cp, newClockRate);
    }

    @Override
    public void unexecute()
    {
        EditorUtils.setClockRate(cp, oldClockRate);
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.SET_CLOCK_RATE_UNDONAME.toString();
    }
}
