/*
 * Debug menu action that opens the system inspector dialog for the editor's current ensemble,
 * choosing how much of each element's data the editors show from the project's debug flag and from
 * whether Ctrl was held when the action fired.
 */
package com.torrazo.sopceditor.tools.debug;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor;

import java.awt.event.ActionEvent;

/**
 * Action to open the system inspector.
 */
public class ShowSystemInspectorAction extends ActionWithId {
  /**
   * Ctor
   * @param tool The sop editor
   */
  public ShowSystemInspectorAction(IEditorTool<EnsembleModel> tool) {
    super(EditorResource.DEBUG_SHOW_SYSTEM_INSPECTOR.toString());
    // No accelerator key or mnemonic is assigned to this action.
    setAcceleratorKey(null);
    setMnemonic(null);
    this.tool = tool;
  }

  public void actionPerformed(ActionEvent e) {
    boolean rawEditing = ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
      BasicElementEditor.VisibilityMode mode = BasicElementEditor.VisibilityMode.DEFAULT;
      if (tool.getModel().getProjectProperties().getDebug()) {
          mode = BasicElementEditor.VisibilityMode.EXPERIMENTAL;
      }
      // Ctrl overrides the debug flag: a debug project gives EXPERIMENTAL, but Ctrl gives ALL in
      // every case.
      if (rawEditing)
          mode = BasicElementEditor.VisibilityMode.ALL;
    // The same Ctrl flag also selects the value-string editors in the inspector.
    SystemInspector.showInspector(tool, mode, rawEditing);
  }

  private IEditorTool<EnsembleModel> tool;
}
