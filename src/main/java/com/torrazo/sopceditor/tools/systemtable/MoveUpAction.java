/*
 * Moves the selected module one place up among the modules shown in the table, through an undoable
 * edit that gives it the sort index of the module before it. It is enabled only for an editable
 * model with a selected module that is not the first one shown.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.MoveModuleEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;
import java.util.List;

public class MoveUpAction extends ModuleAction
{

  public MoveUpAction(SystemTable table, SystemTableTool tool)
  {
    super(EditorResource.MOVE_UP.toString(), ActionId.MOVE_UP, table, tool);

    putValue(SMALL_ICON, SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.MOVE_UP_ARROW));
    setAcceleratorKey(EditorResource.MOVE_UP_ACCELERATOR);
    setMnemonic(EditorResource.MOVE_UP_MNEMONIC);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    removeEditor();

    IModule module = getSelectedModule();

    // move the module up one place in the list of visible modules
    List<IModule> modules = getVisibleModules();
    // For shown modules [A, B, C] with C selected, index 2 - 1 picks B. updateEnabled keeps this
    // from running for the first module.
    IModule previousModule = modules.get(modules.indexOf(module) - 1);

    // The selected module takes the preceding module's own sort index, so with B at 3, C is moved
    // to 3.
    int newSortIndex = EditorUtils.getSortIndex(getTool().getModel().getEnsemble(), previousModule);
    MoveModuleEdit edit = new MoveModuleEdit(getTool().getModel().getEnsemble(), module, newSortIndex, EditorResource.MOVE_UP.toString());
    getTool().executeUndoableEdit(edit);
  }

  @Override
  protected void updateEnabled()
  {
    if (!isEditable())
    {
      setEnabled(false);
      return;
    }

    IModule module = getSelectedModule();
    if (module == null)
    {
      setEnabled(false);
      return;
    }

    List<IModule> modules = getVisibleModules();
    boolean firstModule = modules.indexOf(module) == 0;
    setEnabled(!firstModule);
  }
}
