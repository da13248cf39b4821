/*
 * Opens the current project's directory in the system web browser by turning its absolute path
 * into a file URL.
 */
package com.torrazo.sopceditor.tools.help;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Browse the project directory with the web browser tool.
 */
public class BrowseProjectDirectoryAction extends ActionWithId {
   /**
    * The editor reached through this tool supplies the model whose project properties hold the
    * directory.
    */
   private IEditorTool<EnsembleModel> tool;

   /**
    * Creates a new <code>BrowseProjectDirectoryAction</code> instance.
    */
   public BrowseProjectDirectoryAction(IEditorTool<EnsembleModel> tool) {
      super(EditorResource.BROWSE_PROJECT_DIRECTORY.toString(),
            ActionId.BROWSE_PROJECT_DIRECTORY);
      setAcceleratorKey(EditorResource.BROWSE_PROJECT_DIRECTORY_ACCELERATOR);
      setMnemonic(EditorResource.BROWSE_PROJECT_DIRECTORY_MNEMONIC);
      this.tool = tool;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      File dir = tool.getEditor().getModel().getProjectProperties()
            .getProjectDirectory();
      String url = "file://" + dir.getAbsolutePath();
      WebBrowserLauncher.openUrl(url);
   }
}
