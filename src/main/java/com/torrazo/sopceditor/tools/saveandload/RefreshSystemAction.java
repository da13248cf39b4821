/*
 * Menu action with accelerator and mnemonic that runs a RefreshSystemTask on the tool's current
 * model, then clears the editor's undo history.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;

import java.awt.event.ActionEvent;

public class RefreshSystemAction extends SaveAndLoadToolAction
{

  public RefreshSystemAction(SaveAndLoadTool tool)
  {
      super(tool, EditorResource.REFRESH_SYSTEM.toString(),
              ActionId.REFRESH_SYSTEM);
      setAcceleratorKey(EditorResource.REFRESH_SYSTEM_ACCELERATOR);
      setMnemonic(EditorResource.REFRESH_SYSTEM_MNEMONIC);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
      // The task keeps this model object and changes it in place instead of installing a new
      // model.
      RefreshSystemTask task = new RefreshSystemTask(tool.getModel());
      getTool().getEditor().runTask(task);
      // the refreshed system starts with an empty undo history
      getTool().getEditor().clearUndoHistory(); 

  }

}
