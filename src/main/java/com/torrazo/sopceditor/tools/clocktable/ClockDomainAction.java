package com.torrazo.sopceditor.tools.clocktable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.tools.systemtable.ModuleAction;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import javax.swing.event.ListSelectionEvent;

/**
 * Action base class for domain clocks.
 */
public abstract class ClockDomainAction extends ModuleAction {

  /**
   * The connection point.
   */
  private IConnectionPoint selectedConnectionPoint;

  /**
   * Method: ClockDomainAction
   *
   * @param name     the action name
   * @param actionId the action id
   * @param table    the table
   * @param tool     the tool
   * @brief The constructor of AbstractAction type
   */
  public ClockDomainAction(String name, ActionId actionId, SystemTable table, ClockTableTool tool) {
    super(name, actionId, table, tool);
  }

  /**
   * Method: getSelectedConnectionPoint
   *
   * @return The IConnectionPoint selected
   */
  protected IConnectionPoint getSelectedConnectionPoint() {
    return selectedConnectionPoint;
  }

  /**
   * Method: valueChanged
   *
   * @param e the event
   * @brief Custom method to also set connection point
   */
  public void valueChanged(ListSelectionEvent e) {
    // Cleared first, so any selection other than exactly one row leaves no connection point and
    // the action ends up disabled.
    super.valueChanged(e);
    selectedConnectionPoint = null;
    int[] rows = getTable().getSelectedRows();
    if (rows.length == 1) {
      SystemTableEntry entry = getTable().getSystemTableModel().getRowEntry(rows[0]);
      // A selected module row, rather than a connection-point row, also leaves the field null.
      if (entry.isConnectionPoint()) {
        selectedConnectionPoint = entry.getConnectionPoint();
      } else {
        selectedConnectionPoint = null;
      }
    }
    // Must run after the field is updated, because the enabled check reads
    // selectedConnectionPoint.
    updateEnabled();
  }

  /**
   * Method: updateEnabled
   *
   * @brief Overrides method of super class
   */
  protected void updateEnabled() {
    // A non-editable system always disables the action, whatever is selected.
    if (!isEditable()) {
      setEnabled(false);
      return;
    }
    // selectedConnectionPoint may be null here when the selection is empty, spans several rows or
    // is not a connection point.
    boolean isClockOutput = EditorUtils.isClockOutput(selectedConnectionPoint);
    setEnabled(isClockOutput);
  }
}
