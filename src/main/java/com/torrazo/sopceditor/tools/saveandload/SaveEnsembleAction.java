/*
 * Save command that writes the ensemble to its current file and asks for a file only when none is
 * set yet. It listens to the model and stays enabled only while unsaved changes exist, starting
 * out disabled.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class SaveEnsembleAction extends SaveAndLoadToolAction implements PropertyChangeListener
{

    public SaveEnsembleAction(SaveAndLoadTool tool)
    {
        super(tool, EditorResource.SAVE_SYSTEM.toString(), ActionId.SAVE_SYSTEM);
        setAcceleratorKey(EditorResource.SAVE_SYSTEM_ACCELERATOR);
        setMnemonic(EditorResource.SAVE_SYSTEM_MNEMONIC);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event)
    {
        File file = getTool().getEditor().getModel().getProjectProperties().getEnsembleFile();
        if (file == null)
        {
            // Choose file here for files that have not yet been
            // saved.
            file = SaveAndLoadTool.chooseEnsembleFileForSaving(getTool());
        }
        // A cancelled chooser leaves file null, and nothing is saved.
        if (file != null)
        {
            SaveEnsembleTask task = new SaveEnsembleTask(getTool().getEnsemble(),
                    file, getTool());
            getTool().getEditor().runTask(task);
        }
    }

    /**
     * The flag is read back from the model rather than from the event's new value; events for any
     * other property are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("unsavedChanges"))
        {
            boolean unsavedChanges = getTool().getModel().hasUnsavedChanges();
            setEnabled(unsavedChanges);
        }
    }
}
