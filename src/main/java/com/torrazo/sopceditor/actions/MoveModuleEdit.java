package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.HashMap;
import java.util.Map;

/**
 * Edit for moving a module into a new system table position.
 *
 */
public class MoveModuleEdit extends UndoableModuleEdit
{
    /**
     * The moved module is handled inside the shift loop and then overwritten at the end;
     * sortIndexMap saves every index the loop changes.
     */
    private int newSortIndex;
    private String presentationName;

    public MoveModuleEdit(Ensemble ensemble, IModule module, int sortIndex, String presentationName)
    {
        super(ensemble, module);
        this.newSortIndex = sortIndex;
        this.presentationName = presentationName;
    }

    private Map<IModule, Integer> sortIndexMap = new HashMap<>();

    @Override
    public void execute()
    {
        // Rebuilt on every execute, so a redo saves the indexes current at that moment rather than
        // ones left from an earlier run.
        sortIndexMap.clear();

        int oldSortIndex = EditorUtils.getSortIndex(getEnsemble(), getModule());

        // Get the lower and upper bounds that change due to the move.
        int min = Math.min(oldSortIndex, newSortIndex);
        int max = Math.max(oldSortIndex, newSortIndex);

        // Save the sort indexes of modules in the bounds and shift the sort index.
        // Start the shift in the direction of the moved module- upwards or downwards.
        int inc = (oldSortIndex == min) ? -1 : 1;
        // Example: moving from 2 to 5 shifts indexes 3, 4, 5 down to 2, 3, 4; moving from 5 to 2
        // shifts 2, 3, 4 up to 3, 4, 5.
        for (IModule module : getEnsemble().getModules(true))
        {
            int sortIndex = EditorUtils.getSortIndex(getEnsemble(), module);
            if (sortIndex <= max && sortIndex >= min)
            {
                // The moved module itself falls in the range, so its old index is saved here and
                // restored by unexecute.
                sortIndexMap.put(module, sortIndex);
                EditorUtils.setSortIndex(getEnsemble(), module, sortIndex + inc);
            }
        }
        // Must follow the loop, which also shifted the moved module; this overwrites that shifted
        // value.
        EditorUtils.setSortIndex(getEnsemble(), getModule(), newSortIndex);
    }

    @Override
    public void unexecute()
    {
        // Only modules inside the moved range are touched; all others were never changed.
        for (IModule module : sortIndexMap.keySet())
        {
            int sortIndex = sortIndexMap.get(module);
            EditorUtils.setSortIndex(getEnsemble(), module, sortIndex);
        }
    }

    @Override
    public String getPresentationName()
    {
        return presentationName;
    }
}
