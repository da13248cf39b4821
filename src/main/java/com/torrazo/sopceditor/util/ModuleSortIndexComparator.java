/*
 * Orders modules by the sort index the ensemble holds for each, in ascending order, with modules
 * whose index is -1 placed after all others.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.Comparator;

/**
 * This class compares the modules based on their sort indexes.
 * 
 */
public class ModuleSortIndexComparator implements Comparator<IModule> {
    public ModuleSortIndexComparator(Ensemble ensemble) {
        this.ensemble = ensemble;
    }

    private Ensemble getEnsemble() {
        return ensemble;
    }

    public int compare(IModule module1, IModule module2) {
        int i1 = EditorUtils.getSortIndex(getEnsemble(), module1);
        int i2 = EditorUtils.getSortIndex(getEnsemble(), module2);
        
        // Put -1 at the end.
        if (i1 == -1 && i2 != -1) {
            return 1;
        }
        if (i1 != -1 && i2 == -1) {
            return -1;
        }
        
        if (i1 < i2) return -1;
        if (i2 < i1) return 1;
        
        return 0;
    }
    
    private Ensemble ensemble;
}
