/*
 * Moves the selected module to the top of the table through an undoable edit, giving it the sort
 * index of the module that owns the first table entry. It is enabled while the model is editable,
 * a module is selected and that module is not the first one shown.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.MoveModuleEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.event.ActionEvent;
import java.util.List;

public class MoveToTopAction extends ModuleAction
{

  public MoveToTopAction(SystemTable table, SystemTableTool tool)
  {
    super(EditorResource.MOVE_TO_TOP.toString(), ActionId.MOVE_TO_TOP, table, tool);

    putValue(SMALL_ICON, SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.MOVE_TO_TOP_ARROW));
    setAcceleratorKey(EditorResource.MOVE_TO_TOP_ACCELERATOR);
    setMnemonic(EditorResource.MOVE_TO_TOP_MNEMONIC);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    removeEditor();

    IModule module = getSelectedModule();

    // move the module to the sort index of the topmost table entry
    SystemTableEntry entry = getTable().getSystemTableModel().getTableEntries().get(0);
    IModule topModule = entry.getModule();
    int topmostIndex = EditorUtils.getSortIndex(getTool().getModel().getEnsemble(), topModule);
    MoveModuleEdit edit = new MoveModuleEdit(getTool().getModel().getEnsemble(), module, topmostIndex, EditorResource.MOVE_TO_TOP.toString());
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
    // Unlike the downward moves, no empty-table check comes first, and only position 0 disables
    // the action.
    boolean firstModule = modules.indexOf(module) == 0;
    setEnabled(!firstModule);
  }
}
