package com.torrazo.sopceditor.util;

import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * This interface is a method for other classes to get the Ensemble
 * without accessing the document itself.
 * 
 */
public interface IEnsembleGetter {
    /**
     * Get the current system.
     */
    public Ensemble getEnsemble();
}
