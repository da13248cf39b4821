/*
 * Menu action that hands an InsertStreamingAdaptersTask for the given tool to the editor's task
 * runner; whether it is enabled is left to the superclass.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

/**
 * Action to trigger the insertion of streaming adapters into a system
 */
public class InsertStreamingAdaptersAction extends EnabledForEditableSystemAction {
  private IEditorTool<EnsembleModel> tool;

  public InsertStreamingAdaptersAction(IEditorTool<EnsembleModel> tool) {
    super(EditorResource.DEBUG_INSERT_STREAMING_ADAPTERS.toString(), null);
    this.tool = tool;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    InsertStreamingAdaptersTask task = new InsertStreamingAdaptersTask(tool);
    tool.getEditor().runTask(task);
  }
}
