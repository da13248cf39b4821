/*
 * Base for table actions that act on every selected module. It listens to the table's row
 * selection and collects the distinct modules behind the selected rows. It enables itself only
 * when the model is editable and at least one module is collected, and subclasses read that
 * collection through getSelectedModules.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * SystemTableAction implementation that disables itself when no module
 * is selected in the table.
 */
public abstract class MultipleModuleAction extends SystemTableAction implements
  ListSelectionListener
{

  /**
   * Refilled on each selection change and shared with subclasses, it holds each module once, in
   * row order.
   */
  private List<IModule> selectedModules = new ArrayList<IModule>();

  public MultipleModuleAction(String name, ActionId actionId, SystemTable table,
    IEditorTool<EnsembleModel> tool)
  {
    super(name, actionId, table, tool);

    // The listener is registered before the first updateEnabled, so later selection changes keep
    // the enabled state in step.
    table.getSelectionModel().addListSelectionListener(this);
    updateEnabled();
  }

  protected List<IModule> getSelectedModules()
  {
    return selectedModules;
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    selectedModules.clear();
    int rows[] = getTable().getSelectedRows();
    for (int i = 0; i < rows.length; i++)
    {
      SystemTableEntry entry = getTable().getSystemTableModel().getRowEntry(rows[i]);
      IModule module = entry.getModule();
      // Several selected rows of one module, such as its module row and two connection point rows,
      // add that module only once.
      if (!selectedModules.contains(module))
      {
        selectedModules.add(module);
      }
    }

    updateEnabled();
  }

  protected List<IModule> getVisibleModules()
  {
    // Lists each module that owns a table entry once, in the order its first entry appears.
    ArrayList<IModule> list = new ArrayList<IModule>();

    for (SystemTableEntry entry : getTable().getSystemTableModel().getTableEntries())
    {
      if (!list.contains(entry.getModule()))
      {
        list.add(entry.getModule());
      }
    }
    return list;
  }

  @Override
  protected void updateEnabled()
  {
    if (isEditable())
    {
      setEnabled(selectedModules.size() > 0);
    }
    else
    {
      setEnabled(false);
    }
  }
}
