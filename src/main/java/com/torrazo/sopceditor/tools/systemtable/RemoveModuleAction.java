/*
 * Removes every module selected in the table with one undoable edit, after calling removeEditor.
 * Enabling follows the selection rules of the base class.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.RemoveModuleEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;
import java.util.List;

public class RemoveModuleAction extends MultipleModuleAction
{

  public RemoveModuleAction(SystemTable table, SystemTableTool tool)
  {
    super(EditorResource.REMOVE_MODULE.toString(), ActionId.REMOVE_MODULE,
      table, tool);

    setAcceleratorKey(EditorResource.REMOVE_MODULE_ACCELERATOR);
    setMnemonic(EditorResource.REMOVE_MODULE_MNEMONIC);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    removeEditor();

    // This is the list that the base class clears and refills on each selection change, and it is
    // handed to the edit as it is.
    List<IModule> modules = getSelectedModules();
    if (modules != null)
    {
      RemoveModuleEdit edit = new RemoveModuleEdit(getTool().getModel().getEnsemble(), modules);
      getTool().executeUndoableEdit(edit);
    }
  }
}
