/*
 * Starts the open-system command: it lets the tool ask about unsaved changes first, and only if
 * the user goes on it hands an OpenSystemTask to the editor to run.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;

import java.awt.event.ActionEvent;

/** The action which initiates the open system
 * operation. */
public class OpenEnsembleAction extends SaveAndLoadToolAction
{

    public OpenEnsembleAction(SaveAndLoadTool tool)
    {
        super(tool, EditorResource.OPEN_SYSTEM.toString(),
                ActionId.OPEN_SYSTEM);
        setAcceleratorKey(EditorResource.OPEN_SYSTEM_ACCELERATOR);
        setMnemonic(EditorResource.OPEN_SYSTEM_MNEMONIC);
    }

    public void actionPerformed(ActionEvent e)
    {
        // A false result ends the action, so no file chooser appears.
        boolean keepgoing = getTool().showSaveChangesDialogIfNecessary();
        if (!keepgoing)
            return;
        
        OpenSystemTask task = new OpenSystemTask(
                getTool().getEditor());
        getTool().getEditor().runTask(task);
    }
}
