/*
 * Extends the ensemble edit base with one module. The module is stored at construction and
 * returned by the public getModule, alongside the inherited ensemble.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.ensemble.Ensemble;

public abstract class UndoableModuleEdit extends UndoableEnsembleEdit
{
    private IModule module = null;

    public UndoableModuleEdit(Ensemble ensemble, IModule module)
    {
        super(ensemble);
        this.module = module;
    }

    public IModule getModule()
    {
        return module;
    }
}
