/*
 * Moves the selected module one place down among the modules shown in the table, through an
 * undoable edit that gives it the sort index of the module after it. The action is enabled only
 * while the model is editable, a module is selected and that module is not the last one shown.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.MoveModuleEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.tools.EditableListener;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.event.ActionEvent;
import java.util.List;

public class MoveDownAction extends ModuleAction implements EditableListener
{

  public MoveDownAction(SystemTable table, SystemTableTool tool)
  {
    super(EditorResource.MOVE_DOWN.toString(), ActionId.MOVE_DOWN, table, tool);

    putValue(SMALL_ICON, SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.MOVE_DOWN_ARROW));
    setAcceleratorKey(EditorResource.MOVE_DOWN_ACCELERATOR);
    setMnemonic(EditorResource.MOVE_DOWN_MNEMONIC);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    removeEditor();

    IModule module = getSelectedModule();

    // move the module down one place in the list of visible modules
    List<IModule> modules = getVisibleModules();
    // This relies on updateEnabled keeping the action off for the last module. For shown modules
    // [A, B, C] with B selected, index 1 + 1 picks C.
    IModule nextModule = modules.get(modules.indexOf(module) + 1);

    // The selected module takes the neighbour's own sort index, so with C at sort index 5, B is
    // moved to 5.
    int newSortIndex = EditorUtils.getSortIndex(getTool().getModel().getEnsemble(), nextModule);

    MoveModuleEdit edit = new MoveModuleEdit(getTool().getModel().getEnsemble(), module, newSortIndex, EditorResource.MOVE_DOWN.toString());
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
    // With no module shown, size - 1 is -1, which equals the -1 that indexOf returns, so the
    // action stays disabled.
    boolean lastModule = modules.indexOf(module) == modules.size() - 1;
    setEnabled(!lastModule);
  }
}
