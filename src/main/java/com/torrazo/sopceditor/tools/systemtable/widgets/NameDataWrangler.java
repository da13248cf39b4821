/*
 * Supplies and accepts values for the name column. Module rows show the module name,
 * connection-point rows show their display name from EditorUtils, and any other row shows nothing.
 * Only module rows are editable, and an accepted name is applied as an undoable rename run by the
 * given executor.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.SetModuleNameEdit;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.internal.util.HdlKeywords;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

public class NameDataWrangler implements IDataWrangler
{

  private IUndoableEditExecutor tool;

  public NameDataWrangler(IUndoableEditExecutor tool)
  {
    this.tool = tool;
  }

  public Object getValue(SystemTableModel model, SystemTableEntry entry)
  {
    if (entry.isModule())
    {
      IModule module = entry.getModule();
      return module.getName();
    }
    if (entry.isConnectionPoint())
    {
      IConnectionPoint cp = entry.getConnectionPoint();
      return EditorUtils.getElementDisplayName(cp);
    }
    return null;
  }

  public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value)
  {
    // A null value becomes an empty string before it is made legal.
    String val = value == null ? "" : value.toString();
    // Correct the string
    val = EditorUtils.getLegalModuleName(val);

    if (entry.isModule())
    {
      // A name that is still an HDL keyword after correction is dropped with no edit and no
      // message, so the old name stays.
      if(!HdlKeywords.isHdlKeyword(val)){
        IModule module = entry.getModule();
        SetModuleNameEdit edit = new SetModuleNameEdit(model.getEnsemble(), module, val);
        tool.executeUndoableEdit(edit);
      }
    }
  }

  public boolean isEditable(SystemTableModel model, SystemTableEntry entry)
  {
    return entry.isModule();
  }

}
