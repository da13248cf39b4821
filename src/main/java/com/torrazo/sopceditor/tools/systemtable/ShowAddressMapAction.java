/*
 * Opens a dialog showing the system's address map, built from the current ensemble, with a Close
 * button and F1 help. The dialog is packed, centered on the editor and disposed by either the
 * Close button or the window's close control.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.quartus.QuartusHelpUtils;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * This class represents the action for the show address map builtin action.
 */
public class ShowAddressMapAction extends SystemTableAction {

   public ShowAddressMapAction(SystemTable table, SystemTableTool tool) {
      super(EditorResource.SHOW_ADDRESS_MAP.toString(),
            ActionId.SHOW_ADDRESS_MAP, table, tool);
      setAcceleratorKey(EditorResource.SHOW_ADDRESS_MAP_ACCELERATOR);
      setMnemonic(EditorResource.SHOW_ADDRESS_MAP_MNEMONIC);
   }

   public void actionPerformed(ActionEvent e) {
      final JDialog dialog = UiUtils.createDialog(getTool().getEditor(), EditorResource.ADDRESS_MAP_TITLE.toString(), true);
      // Closing the window disposes of the dialog, the same as the Close button does.
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(createSystemAddressMapDisplay(), BorderLayout.CENTER);
      JPanel buttons = new JPanel();
      JButton closeButton = new JButton(EditorResource.CLOSE.toString());
      buttons.add(closeButton);
      panel.add(buttons, BorderLayout.SOUTH);
      // F1 on the panel opens the help topic keyed "sopc_db_add_map", located through the
      // project's Quartus root directory.
      QuartusHelpUtils.addF1HelpToComponent(panel, getTool().getModel().getProjectProperties().getQuartusRootdir(), "sopc_db_add_map");
      dialog.getContentPane().add(panel);
      // The root pane exists only once the button sits inside the dialog, so this must follow
      // adding the panel; Enter then triggers Close.
      closeButton.getRootPane().setDefaultButton(closeButton);
      closeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dialog.dispose();
         }
      });
      // Packing sizes the dialog to the map display's preferred size before it is centered and
      // shown.
      dialog.pack();
      UiUtils.centerDialog(getTool().getEditor(), dialog);
      dialog.setVisible(true);
   }

   private JComponent createSystemAddressMapDisplay() {
      return SystemAddressMapDisplay.createDisplay(getTool().
            getModel().getEnsemble());
   }

}
