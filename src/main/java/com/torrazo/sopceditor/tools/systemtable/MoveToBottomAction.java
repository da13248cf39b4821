/*
 * Moves the selected module behind every module shown in the table, through an undoable edit that
 * uses a sort index one past that of the last shown module. It is enabled under the same
 * conditions as moving down: an editable model, a selected module, and that module not already
 * last.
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

public class MoveToBottomAction extends ModuleAction
{

  public MoveToBottomAction(SystemTable table, SystemTableTool tool)
  {
    super(EditorResource.MOVE_TO_BOTTOM.toString(), ActionId.MOVE_TO_BOTTOM, table, tool);

    putValue(SMALL_ICON, SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.MOVE_TO_BOTTOM_ARROW));
    setAcceleratorKey(EditorResource.MOVE_TO_BOTTOM_ACCELERATOR);
    setMnemonic(EditorResource.MOVE_TO_BOTTOM_MNEMONIC);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    removeEditor();

    IModule module = getSelectedModule();

    // move the module right after the last visible module
    List<IModule> modules = getVisibleModules();
    // This is the last of the distinct visible modules in table order, and the action is disabled
    // when the selected module is that one.
    IModule lastModule = modules.get(modules.size() - 1);

    // For a last module at sort index 7 the selected module gets 8, one past it, whereas moving
    // down reuses the neighbour's index itself.
    int newSortIndex = EditorUtils.getSortIndex(getTool().getModel().getEnsemble(), lastModule) + 1;
    MoveModuleEdit edit = new MoveModuleEdit(getTool().getModel().getEnsemble(), module, newSortIndex, EditorResource.MOVE_TO_BOTTOM.toString());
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

    List<SystemTableEntry> entries = getTable().getSystemTableModel().getTableEntries();
    if (entries.size() == 0)
    {
      setEnabled(false);
    }

    List<IModule> modules = getVisibleModules();
    // With no module shown, size - 1 is -1 and matches the -1 from indexOf, so the action stays
    // disabled.
    boolean lastModule = modules.indexOf(module) == modules.size() - 1;
    setEnabled(!lastModule);
  }
}
