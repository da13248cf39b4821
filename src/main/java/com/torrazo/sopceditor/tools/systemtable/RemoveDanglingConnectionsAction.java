/*
 * Offers removal of dangling connections as a single undoable edit on the tool's ensemble. The
 * enabled state is computed on each isEnabled call rather than stored. It is false for a
 * non-editable system and otherwise true only when EditorUtils reports at least one dangling
 * connection.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.sopceditor.actions.RemoveDanglingConnectionPointsEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.EnabledForEditableSystemAction;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;
import java.util.List;

public class RemoveDanglingConnectionsAction extends
  EnabledForEditableSystemAction
{

  private IEditorTool<EnsembleModel> tool;

  public RemoveDanglingConnectionsAction(
    IEditorTool<EnsembleModel> tool)
  {
    super(EditorResource.REMOVE_DANGLING_CONNECTIONS.toString(), null);

    setAcceleratorKey(EditorResource.REMOVE_DANGLING_CONNECTIONS_ACCELERATOR);
    setMnemonic(EditorResource.REMOVE_DANGLING_CONNECTIONS_MNEMONIC);

    this.tool = tool;
  }

  @Override
  public boolean isEnabled()
  {
    // enabled only for editable systems with dangling connections
    if (!isEditable())
    {
      return false;
    }

    // The ensemble is scanned on every query, so the result follows the current model.
    List<IConnection> danglingConnections = EditorUtils.getDanglingConnections(tool.getModel().getEnsemble());
    return danglingConnections.size() > 0;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The edit receives the whole ensemble, not the list found in isEnabled.
    RemoveDanglingConnectionPointsEdit edit = new RemoveDanglingConnectionPointsEdit(tool.getModel().getEnsemble());
    tool.executeUndoableEdit(edit);
  }
}
