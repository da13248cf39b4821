/*
 * Changes the ensemble's device family as an undoable edit. The family in force at construction is
 * stored, then execute sets the requested family and unexecute sets the stored one back on the
 * same ensemble.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;

public class SetDeviceFamilyEdit extends UndoableEnsembleEdit
{
    private IDeviceFamily.EDeviceFamily oldDeviceFamily;
    private IDeviceFamily.EDeviceFamily newDeviceFamily;

    public SetDeviceFamilyEdit(Ensemble ensemble, IDeviceFamily.EDeviceFamily deviceFamily)
    {
        super(ensemble);
        newDeviceFamily = deviceFamily;
        // Read from the ensemble argument, which is the same object getEnsemble returns.
        oldDeviceFamily = ensemble.getDeviceFamily();
    }

    public void execute()
    {
        getEnsemble().setDeviceFamily(newDeviceFamily);
    }

    public void unexecute()
    {
        getEnsemble().setDeviceFamily(oldDeviceFamily);
    }

    public String getPresentationName()
    {
        return EditorResource.SET_DEVICE_FAMILY_UNDONAME.toString();
    }
}
