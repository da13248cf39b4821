/*
 * Menu action that asks the user to confirm in a yes/no dialog over the editor's window, and on
 * yes runs the qmegawiz command from the project's Quartus root directory.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.quartus.QuartusCommandUtils;
import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * An action to run IP MegaStore
 */
public class LaunchIpMegaStoreAction extends ActionWithId {
  private IEditorTool<EnsembleModel> tool;

  /**
   * Create an ip megastore action
   *
   * @param tool the tool context which will be used to perform the edit
   */
  public LaunchIpMegaStoreAction(IEditorTool<EnsembleModel> tool) {
    // The label, accelerator and mnemonic all come from editor resources.
    super(EditorResource.LAUNCH_IP_MEGASTORE.toString());
    this.tool = tool;
    setAcceleratorKey(EditorResource.LAUNCH_IP_MEGASTORE_ACCELERATOR);
    setMnemonic(EditorResource.LAUNCH_IP_MEGASTORE_MNEMONIC);
  }

  IEditorTool<EnsembleModel> getTool() {
    return tool;
  }

  /** {@inheritDoc} */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Any answer other than yes, including closing the dialog, makes the action do nothing.
    int value = JOptionPane.showConfirmDialog(UiUtils.getWindow(getTool().getEditor().getComponent()), EditorResource.IP_MEGASTORE_CONFIRMATION_MESSAGE.toString(), EditorResource.IP_MEGASTORE_CONFIRMATION_TITLE.toString(), JOptionPane.YES_NO_OPTION);
    if (value  == JOptionPane.YES_OPTION) {
      // The root directory is read from the current model's project properties each time the
      // action runs, so it follows the project now in the editor.
      File rootDir = getTool().getModel().getProjectProperties().getQuartusRootdir();
      String quartusRootdir = rootDir.getAbsolutePath();
      QuartusCommandUtils.runQuartusCommand(quartusRootdir, "qmegawiz", null);
    }
  }
}
