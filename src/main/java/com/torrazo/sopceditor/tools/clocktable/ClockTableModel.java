package com.torrazo.sopceditor.tools.clocktable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.tools.EditableModel;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The model for the clock table.
 */
class ClockTableModel extends SystemTableModel {
  /**
   * The editable model - used to determine editable state.
   */
  private EditableModel editableModel;

  /**
   * @param ensemble    The ensemble.
   * @param columnInfos The column info list.
   * @param model       The editable model
   * @brief Constructor using an ensemble.
   */
  public ClockTableModel(Ensemble ensemble, List<TableColumnInfo> columnInfos,
                         EditableModel model) {
    super(ensemble, columnInfos);
    editableModel = model;
  }

  /**
   * Query if this object is editable.
   *
   * @return True if editable, false if not.
   */
  public boolean isModelEditable() {
    // ClockTableTool passes itself as the editable model, so this reflects the tool's editable
    // state.
    return editableModel.isEditable();
  }

  /**
   * Method: createTableEntries
   *
   * @brief Make the base 'system' entry, adorned by the ensemble
   */
  protected List<SystemTableEntry> createTableEntries() {
    // One row per clock source point, in module order and then connection-point order. Modules
    // without one add no rows, and an ensemble with no clocks gives an empty list.
    List<SystemTableEntry> entries = new ArrayList<SystemTableEntry>();
    for (IModule module : getEnsemble().getModules()) {
      for (IConnectionPoint cp : module.getConnectionPoints()) {
        // Only start ends qualify, so clock inputs on the same module are left out.
        if (!cp.isStart()) {
          continue;
        }
        // The type must match "clock" exactly, since the comparison is case-sensitive.
        if (!cp.getType().equals("clock")) {
          continue;
        }
        SystemTableEntry entry = new SystemTableEntry(module, cp);
        entries.add(entry);
      }
    }
    return entries;
  }
}
