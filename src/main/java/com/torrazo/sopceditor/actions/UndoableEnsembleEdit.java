/*
 * Base for edits that act on one ensemble. It holds the ensemble given at construction and hands
 * it to subclasses through getEnsemble.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.UndoableCommandEdit;

public abstract class UndoableEnsembleEdit extends UndoableCommandEdit
{
    private Ensemble ensemble = null;

    public UndoableEnsembleEdit(Ensemble ensemble)
    {
        this.ensemble = ensemble;
    }

    protected Ensemble getEnsemble()
    {
        return ensemble;
    }
}
