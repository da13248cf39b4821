/*
 * Builds and wires the window that edits one module's properties, either as a modal dialog or as a
 * JFrame. It hosts the module's own IBasicElementEditor extension, or a fallback editor with a
 * message list, above a Cancel/Finish button row. Finish closes the window, saves the changes and
 * reports the editor finished. Cancel, the title-bar close and Escape all revert the properties
 * before closing. Window height is capped relative to the screen, and hiding the window tells the
 * hosted editor that editing ended.
 */
package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.extensions.IBasicElementEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditorWithMessageList;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

public class ModulePropertyEditor extends AbstractPropertyEditor {
   /**
    * Only affects the fallback editor: when true it forces VisibilityMode.ALL. It has no effect
    * when the module supplies its own editor extension.
    */
   private boolean showAllParameters;

   public ModulePropertyEditor(IEditorTool<EnsembleModel> tool, IModule module) {
      // Defaults to hiding parameters that the normal visibility mode would hide.
      this(tool, module, false);
   }

   public ModulePropertyEditor(IEditorTool<EnsembleModel> tool, IModule module, boolean showAllParameters) {
      super(tool, module);
      this.showAllParameters = showAllParameters;
   }

   protected HashMap<IParameterDescriptor<?>, JComponent> componentMap = new HashMap<>();

   /**
    * When useFrame is false, a modal dialog is created with the tool's editor as its parent. When
    * true, a JFrame is used and the extra frame setup at the end runs.
    */
   protected void createDialog(Window owner, boolean useFrame) {
      String format = EditorResource.MEGAWIZARD_EDITOR_SOPC_TITLE_FORMAT.toString();
      // The module's element-class display name and the module name are passed as format arguments
      // 0 and 1.
      String title = MessageFormat.format(format, new Object[] { getModule().getElementClass().getDisplayName(), getModule().getName() });
      Window dialog = useFrame ? new JFrame(title) : UiUtils.createDialog(getTool().getEditor(), title, true);
      // The window is handed to the base class before any listener that closes it is attached.
      setDialog(dialog);
      IBasicElementEditor basicEditor = getModule().getExtension(IBasicElementEditor.class);

      // Fallback for modules that have no IBasicElementEditor extension.
      if (basicEditor == null) {
         Icon icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.MEGACORE_ICON);
         boolean showDebugMessages = EditorUtils.isDebugLoggingEnabled(getTool().getModel().getProjectProperties());
         BasicElementEditor.VisibilityMode visibilityMode = BasicElementEditor.VisibilityMode.DEFAULT;
         // Precedence runs DEFAULT, then EXPERIMENTAL when the debug menu is on, then ALL when
         // showAllParameters is set. For example, with the debug menu on and showAllParameters
         // false, the result is EXPERIMENTAL.
         if (EditorUtils.isDebugMenuEnabled(getTool().getModel().getProjectProperties())) {
            visibilityMode = BasicElementEditor.VisibilityMode.EXPERIMENTAL;
         }
         if (showAllParameters) {
            visibilityMode = BasicElementEditor.VisibilityMode.ALL;
         }
         basicEditor = new BasicElementEditorWithMessageList(getModule(),
               visibilityMode, icon, showDebugMessages, false);
      }
      JComponent editorComp = basicEditor.getComponent();

      JPanel panel = new JPanel(new BorderLayout());
      panel.setName("module_property_editor_panel");

      JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      final JButton okButton = new JButton(EditorResource.FINISH.toString());
      okButton.setName("ok");
      final JButton cancelButton = new JButton(EditorResource.CANCEL.toString());
      cancelButton.setName("cancel");
      buttonPane.add(cancelButton);
      buttonPane.add(okButton);

      panel.add(editorComp, BorderLayout.CENTER);
      panel.add(buttonPane, BorderLayout.SOUTH);

      // A final copy is needed because basicEditor may be reassigned above and the anonymous
      // listener must capture it.
      final IBasicElementEditor basicEditor_f = basicEditor;
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The window closes before the changed properties are saved; editorFinished is always
            // called last.
            closeWindow();
            saveChangedProperties();
            editorFinished();
         }
      });

      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Revert happens before the close, the reverse of Finish's order.
            revertToOriginalProperties();

            closeWindow();
            editorFinished();
         }
      });

      // With DO_NOTHING_ON_CLOSE the title-bar close reaches windowClosing below and reverts like
      // Cancel instead of just hiding the window.
      if ((dialog instanceof JDialog)) {
         ((JDialog) dialog).setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      } else {
         ((JFrame) dialog).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      }
      dialog.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            revertToOriginalProperties();

            closeWindow();
            editorFinished();
         }
      });
      AbstractAction pressCancel = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            // doClick fires the Cancel listeners, so Escape reverts exactly as Cancel does.
            cancelButton.doClick();
         }
      };
      // Escape routes through the Cancel button so that it also reverts the properties.
      panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dismiss_window");
      panel.getActionMap().put("dismiss_window", pressCancel);

      ((RootPaneContainer) dialog).getContentPane().add(panel);
      // Packing first makes getPreferredSize reflect the laid-out content before it is capped.
      dialog.pack();

      Dimension size = dialog.getPreferredSize();

      Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
      // Example: on a 1080-pixel-high screen, 1080*6/7 gives 925 after integer truncation. A
      // taller preferred height is clamped to 925, and width is left unchanged.
      int maxHeight = screensize.height * 6 / 7;
      if (size.height > maxHeight) {
         size.height = maxHeight;
      }

      dialog.setPreferredSize(size);

      dialog.addComponentListener(new ComponentAdapter() {
         public void componentHidden(ComponentEvent e) {
            // Fires whenever the window is hidden, whichever path hid it.
            basicEditor_f.editingFinished();
         }
      });
      // Pressing Enter inside the window activates Finish.
      okButton.getRootPane().setDefaultButton(okButton);
      if (useFrame) {
         JFrame frame = (JFrame) dialog;
         frame.getContentPane().add(panel);

         frame.setIconImage(SystemEditorIconFactory
               .getEditorImage(SystemEditorIconFactory.IconType.MEGAWIZARD_ICON));
         // The frame is brought forward and re-packed, then explicitly sized to the capped
         // preferred size and centred.
         moveFrameToFront(frame);
         frame.pack();
         dialog.setSize(dialog.getPreferredSize());
         centerFrame(frame);
      }
   }
}
