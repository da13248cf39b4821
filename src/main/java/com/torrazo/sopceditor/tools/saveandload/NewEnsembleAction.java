/*
 * Starts the new-system command in two guarded steps. First the tool may ask about unsaved
 * changes. Then the user is warned if the project directory already holds system files. Only if
 * neither step is declined is a NewEnsembleTask for the project directory handed to the editor to
 * run, so cancelling either dialog leaves the current model untouched.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import javax.swing.JOptionPane;

/** The action which initiates the new system
 * operation. */
public class NewEnsembleAction extends SaveAndLoadToolAction
{

    public NewEnsembleAction(SaveAndLoadTool tool)
    {
        super(tool, EditorResource.NEW_SYSTEM.toString(),
                ActionId.NEW_SYSTEM);
        setAcceleratorKey(EditorResource.NEW_SYSTEM_ACCELERATOR);
        setMnemonic(EditorResource.NEW_SYSTEM_MNEMONIC);
    }

    
    
    
    public void actionPerformed(ActionEvent e)
    {
        // A false result means the user declined to go on, so the action stops before the project
        // directory is even looked at.
        boolean keepgoing = getTool().showSaveChangesDialogIfNecessary();
        if (!keepgoing)
          return;
        
        ProjectProperties props =  getTool().getEditor().getModel().getProjectProperties();
        File projectDir = props.getProjectDirectory();
        keepgoing = warnIfNotFirstSystemInProjectDir(projectDir);
        if (!keepgoing)
          return;
        
        NewEnsembleTask task = new NewEnsembleTask(
                getTool().getEditor(), projectDir);
        getTool().getEditor().runTask(task);
    }




  /**
   * Returns true at once when the project directory has no system files; otherwise returns true
   * only for a Yes answer, so No or closing the dialog (CLOSED_OPTION) both count as stopping.
   */
  private boolean warnIfNotFirstSystemInProjectDir(File projectDir)
  {
    boolean keepgoing = true;
    Map<String, File> systems  = EditorFileUtils.getSopcSystemFiles(projectDir);
    
    // Any entry in the map triggers the warning, whatever its key.
    if (systems.keySet().size() > 0) {
      // already a .sopc in the directory
      String format = EditorResource.SYSTEM_ALREADY_IN_PROJECT_DIRECTORY_WARNING_FORMAT.toString();
      // The project directory is passed as the format's single argument.
      String text = MessageFormat.format(format, projectDir);
      String title = EditorResource.MULTIPLE_SYSTEMS_IN_DIRECTORY_TITLE.toString();
      // let the user decide if they want to continue
      int result = JOptionPane.showConfirmDialog(UiUtils.getWindow(getTool().getEditor().getComponent()), text, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (result == JOptionPane.YES_OPTION)
        keepgoing = true;
      else keepgoing = false;
    }
    return keepgoing;
  }




}
