/*
 * Shows a modal help dialog, owned by the frame of the help tool's editor. It stacks two
 * explanatory texts, each followed by an illustrative icon, above an OK button. As in the about
 * box, Enter and Escape press the OK button, which hides the dialog so the blocking setVisible
 * returns and the dialog is disposed. Here the size comes from pack.
 */
package com.torrazo.sopceditor.tools.help;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * An action to perform when the user triggers the accessing help action.
 */
public class AccessingHelpAction extends ActionWithId {
   /**
    * Gives access to the editor whose window owns the dialog.
    */
   private HelpTool tool;

   /**
    * Creates a new <code>AccessingHelpAction</code> instance.
    */
   public AccessingHelpAction(HelpTool tool) {
      super(EditorResource.ACCESSING_HELP.toString(),
            ActionId.ACCESSING_HELP_AND_DOCUMENTATION);
      this.tool = tool;
      putValue(SMALL_ICON, SystemEditorIconFactory
            .getEditorIcon(SystemEditorIconFactory.IconType.HELP));
      setAcceleratorKey(EditorResource.ACCESSING_HELP_ACCELERATOR);
      setMnemonic(EditorResource.ACCESSING_HELP_MNEMONIC);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      final String title = EditorResource.ACCESSING_HELP_WINDOW_TITLE
            .toString();
      final String helpAboutLibrary = EditorResource.ACCESSING_HELP_LIBRARY_TEXT
            .toString();
      final String helpAboutModules = EditorResource.ACCESSING_HELP_MODULES_TEXT
            .toString();
      // Throws ClassCastException if the editor's top-level window is not a JFrame.
      JFrame owner = (JFrame) UiUtils.getWindow(tool.getEditor().getComponent());
      final JDialog dialog = new JDialog(owner, true);
      dialog.setTitle(title);

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      JLabel label = new JLabel(helpAboutLibrary);
      panel.add(label);
      // The struts give fixed gaps: 10 pixels between each text and its picture, and 20 between
      // the two sections.
      panel.add(Box.createVerticalStrut(10));
      label = new JLabel(SystemEditorIconFactory
            .getEditorIcon(SystemEditorIconFactory.IconType.LIBRARY_HELP));
      panel.add(label);
      panel.add(Box.createVerticalStrut(20));
      label = new JLabel(helpAboutModules);
      panel.add(label);
      panel.add(Box.createVerticalStrut(10));
      label = new JLabel(SystemEditorIconFactory
            .getEditorIcon(SystemEditorIconFactory.IconType.MODULE_TABLE_HELP));
      panel.add(label);
      panel.add(Box.createVerticalStrut(10));

      AbstractAction dismissAction = new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            dialog.setVisible(false);
         }
      };
      dismissAction.putValue(NAME, EditorResource.OK.toString());
      final JButton button = new JButton(dismissAction);
      button.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      button.setName("ok_button");
      panel.add(button);
      final AbstractAction pressButton = new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            button.doClick();
         }
      };
      // Mapping the keys on both the button and the panel lets Enter or Escape close the dialog
      // whichever one has focus. doClick gives the visual press before dismissAction runs.
      button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            "dismiss_window");
      button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "dismiss_window");
      button.getActionMap().put("dismiss_window", pressButton);
      panel.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            "dismiss_window");
      panel.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "dismiss_window");
      panel.getActionMap().put("dismiss_window", pressButton);
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      dialog.setContentPane(panel);
      // pack sizes the dialog to fit the labels and icons, so it grows with the resource text and
      // images.
      dialog.pack();
      UiUtils.centerDialog(owner.getBounds(), dialog);
      // This is valid only after setContentPane, since before that the button has no root pane.
      button.getRootPane().setDefaultButton(button);
      // Blocks until the OK action hides the modal dialog, after which it is disposed.
      dialog.setVisible(true);
      dialog.dispose();
   }
}
