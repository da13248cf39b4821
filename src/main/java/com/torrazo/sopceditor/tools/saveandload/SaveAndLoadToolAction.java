/*
 * Base class for this package's actions: it keeps the owning SaveAndLoadTool and passes the label
 * and action id to the editable-system action superclass.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.tools.EnabledForEditableSystemAction;

public abstract class SaveAndLoadToolAction extends EnabledForEditableSystemAction
{

    SaveAndLoadTool tool;

    public SaveAndLoadToolAction(SaveAndLoadTool tool, String label, ActionId id)
    {
        super(label, id);
        this.tool = tool;
    }

    protected SaveAndLoadTool getTool()
    {
        return tool;
    }

}
