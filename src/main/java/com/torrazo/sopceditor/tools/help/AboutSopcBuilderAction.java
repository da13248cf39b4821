/*
 * Shows a modal about box with the name, version and build, the notices, a read-only scrolling
 * text and an OK button. If the triggering event carries Shift, it runs the credits animation
 * instead. The dialog is owned by the frame that holds the help tool's editor component. Enter and
 * Escape are routed to the OK button, which hides the dialog so the blocking setVisible call
 * returns and the dialog is disposed.
 */
package com.torrazo.sopceditor.tools.help;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.version.AlteraVersion;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * An action to display the <code>about</code> dialog.
 */
public class AboutSopcBuilderAction extends ActionWithId {
   /**
    * Supplies the editor whose top-level window becomes the dialog owner.
    */
   private HelpTool tool;

   /**
    * Creates a new <code>AboutSopcBuilderAction</code> instance.
    */
   public AboutSopcBuilderAction(HelpTool tool) {
      super(EditorResource.ABOUT_BOX.toString(), ActionId.ABOUT);
      this.tool = tool;
      putValue(
            SMALL_ICON,
            SystemEditorIconFactory
                  .getEditorIcon(SystemEditorIconFactory.IconType.ABOUT));
      setAcceleratorKey(EditorResource.ABOUT_BOX_ACCELERATOR);
      setMnemonic(EditorResource.ABOUT_BOX_MNEMONIC);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      final String title = EditorResource.ABOUT_TITLE.toString();
      final String version = AlteraVersion.VERSION.toString();
      final String build = AlteraVersion.BUILD_NUMBER.toString();
      final String nameAndVersionFormat = EditorResource.ABOUT_NAME_AND_VERSION
            .toString();
      final String notices = EditorResource.ABOUT_COPYRIGHT_AND_PATENT_NOTICES
            .toString();
      final String patents = EditorResource.ABOUT_PATENT_LIST.toString();
      final String more = EditorResource.ABOUT_MORE_INFO.toString();

      // The cast requires the editor's top-level window to be a JFrame; otherwise a
      // ClassCastException is thrown before any dialog appears.
      JFrame owner = (JFrame) UiUtils.getWindow(tool.getEditor().getComponent());

      // If we have a shift key, display the credits!
      if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
         // Any error from the credits is swallowed, and because of the return below no about box
         // follows.
         try {
            ConfigVectors.Next(owner);
         } catch (Throwable t){
         }
         return;
      }

      final JDialog dialog = new JDialog(owner, true);
      dialog.setTitle(title);
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      // Argument 0 of the resource format receives the version and argument 1 the build number.
      String nameAndVersion = MessageFormat.format(nameAndVersionFormat,
            new Object[] { version, build });
      JLabel label = new JLabel(nameAndVersion);
      panel.add(label);
      label = new JLabel(notices);
      panel.add(label);
      JTextArea textArea = new JTextArea(5, 30);
      textArea.setText(patents);
      textArea.setEditable(false);
      // Keeping the text area out of focus leaves focus with the button, so its Enter and Escape
      // bindings keep working.
      textArea.setFocusable(false);
      JScrollPane scrollPane = new JScrollPane(textArea);
      scrollPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      panel.add(scrollPane);
      panel.add(Box.createVerticalStrut(10));
      panel.add(new JLabel(more));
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
      button.setName("about_box_ok_button");
      panel.add(button);
      final AbstractAction pressButton = new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            button.doClick();
         }
      };
      // Both the button and the panel map Enter and Escape to the same action, so the keys close
      // the dialog whichever of the two holds focus. pressButton goes through doClick, so the
      // button shows a press before dismissAction runs.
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
      // A fixed size is used here rather than pack, so the dialog stays 520 by 400 and the patent
      // text scrolls inside its pane.
      dialog.setSize(520, 400);
      UiUtils.centerDialog(owner.getBounds(), dialog);
      // The button has a root pane only after the panel becomes the dialog's content pane, so this
      // must follow setContentPane.
      button.getRootPane().setDefaultButton(button);
      // The dialog is modal, so this call blocks until dismissAction hides it; dispose then frees
      // its native resources.
      dialog.setVisible(true);
      dialog.dispose();
   }
}
