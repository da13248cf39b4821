package com.torrazo.sopceditor.tools.clocktable;

import com.torrazo.sopceditor.actions.AddClockEdit;
import com.torrazo.sopceditor.actions.AddModuleEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.EnabledForEditableSystemAction;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;

/**
 * Action to add a clock.
 */
public class AddClockAction extends EnabledForEditableSystemAction {
  /**
   * The tool.
   */
  private IEditorTool<EnsembleModel> tool;

  private SystemTable table;

  /**
   * Method: AddClockAction
   *
   * @brief Ctor
   */
  public AddClockAction(SystemTable tableIn, IEditorTool<EnsembleModel> toolIn) {
    super(EditorResource.ADD_CLOCK.toString(), null);
    tool = toolIn;
    table = tableIn;
  }

  /**
   * Method: getTool
   *
   * @return The IEditorTool
   * @brief Get EditorTool
   */
  protected IEditorTool<EnsembleModel> getTool() {
    return tool;
  }

  /**
   * Method: actionPerformed
   *
   * @param e the ActionEvent
   * @brief Callback from Action
   */
  public void actionPerformed(ActionEvent e) {
    // Closes any open cell editor first, so that it does not stay bound to a row while the
    // ensemble and table rows change.
    table.removeEditor();
    AddModuleEdit edit = new AddClockEdit(getTool().getModel().getEnsemble(), getTool().
        getModel().getLibrary());
    // The edit goes through the tool so the new clock can be undone like other model changes.
    getTool().executeUndoableEdit(edit);
  }

}
