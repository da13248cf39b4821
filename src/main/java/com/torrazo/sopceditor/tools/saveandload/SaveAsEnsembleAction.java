/*
 * Save As command: asks for a file, renames the ensemble after it, and saves the ensemble there in
 * an editor task.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;

import java.awt.event.ActionEvent;
import java.io.File;

public class SaveAsEnsembleAction extends SaveAndLoadToolAction
{
    public SaveAsEnsembleAction(SaveAndLoadTool tool)
    {
        super(tool, EditorResource.SAVE_AS_SYSTEM.toString(), ActionId.SAVE_AS_SYSTEM);
        setAcceleratorKey(EditorResource.SAVE_AS_SYSTEM_ACCELERATOR);
        setMnemonic(EditorResource.SAVE_AS_SYSTEM_MNEMONIC);
    }

    public void actionPerformed(ActionEvent event)
    {
        File ensembleFile = SaveAndLoadTool.chooseEnsembleFileForSaving(this.getTool());
        // A null file means the dialog was not approved, and nothing is renamed or saved.
        if (ensembleFile != null)
        {
            // Drops the last extension from the file name, so "cpu.v2.sopc" becomes "cpu.v2"; a
            // name with no dot is kept whole.
            String ensembleName = ensembleFile.getName().replaceAll("\\.[^.]*$", "");
            getTool().getEnsemble().setName(ensembleName);
            SaveEnsembleTask task = new SaveEnsembleTask(getTool().getEnsemble(),
                    ensembleFile, getTool());
            getTool().getEditor().runTask(task);
        }
    }
}
