package com.torrazo.sopceditor.tools.clocktable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.RemoveClockEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;

/**
 * Action to remove a clock.
 */
public class RemoveClockAction extends ClockDomainAction {

  /**
   * Method: RemoveClockAction
   *
   * @param table the table
   * @param tool  the tool
   * @brief Ctor
   */
  public RemoveClockAction(SystemTable table, ClockTableTool tool) {
    super(EditorResource.REMOVE_CLOCK.toString(), ActionId.REMOVE, table, tool);
  }

  /**
   * Method: actionPerformed
   *
   * @param e the action event
   * @brief callback
   */
  public void actionPerformed(ActionEvent e) {
    getTable().removeEditor();
    IModule module = getSelectedModule();
    boolean remove = true;
    // The last external clock source is never removed. The check is repeated here in case the
    // action runs while its enabled state is out of date.
    if (EditorUtils.isExternalClockSource(module)) {
      if (EditorUtils
          .getExternalClockCount(getTool().getModel().getEnsemble())
          == 1) {
        remove = false;
      }
    }
    if (remove) {
      RemoveClockEdit edit = new RemoveClockEdit(getTool().getModel().getEnsemble(), module);
      getTool().executeUndoableEdit(edit);
    }
  }

  /**
   * Method: updateEnabled
   *
   * @brief Update enabled state
   */
  protected void updateEnabled() {
    if (!isEditable()) {
      setEnabled(false);
      return;
    }
    // Unlike the base class, this needs a selected module, not a selected clock output point.
    boolean enable = getSelectedModule() != null;
    // Same rule as in actionPerformed, and the two must stay in step: with exactly one external
    // clock, its source cannot be removed.
    if (EditorUtils.isExternalClockSource(getSelectedModule())) {
      // special case for external clock - remove only if more than one external clock
      if (EditorUtils
          .getExternalClockCount(getTool().getModel().getEnsemble())
          == 1) {
        enable = false;
      }
    }
    setEnabled(enable);
  }
}
