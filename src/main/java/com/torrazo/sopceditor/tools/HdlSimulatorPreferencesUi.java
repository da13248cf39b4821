/*
 * Builds the preferences panel for choosing an HDL simulator (the combo offers one ModelSim entry)
 * and the simulator's application directory, storing both in the project's legacy UI properties.
 * Each edit of the path field stores the trimmed text, also copies it to the ModelSim path when
 * the stored type is ModelSim, and saves the properties; the browse button works by setting the
 * field's text, and the combo writes the simulator type. After changes reportErrors checks the
 * stored path and hands the resulting messages to the reporter given through setMessageReporter.
 * Properties are fetched through the tool's model on each access.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.LegacyUiProperties;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.utilities.Utilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Preferences UI for choosing the HDL simulator and its application directory.
 */
public class HdlSimulatorPreferencesUi implements IToolPreferencesUi {

  private IEditorTool<EnsembleModel> tool;
  /**
   * Null until setMessageReporter is called; while null, reportErrors does no checking at all.
   */
  private IToolPreferencesUi.IMessageReporter reporter;
  
  public HdlSimulatorPreferencesUi(IEditorTool<EnsembleModel> tool) {
    this.tool = tool;
    
  }

  public ProjectProperties getProperties() {
    // Looked up on every call, so the properties of the tool's current model are always used.
    return tool.getModel().getProjectProperties();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return EditorResource.HDL_SIMULATOR_PREFERENCES_LABEL.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public JComponent getComponent() {
    // Each call builds a new set of widgets held only by local variables and the listeners below.
    final JComboBox simulatorComboBox = new JComboBox(new String[] { EditorResource.MODELSIM_SIMULATOR_DISPLAYNAME
        .toString() });
    
    final JLabel label = new JLabel(EditorResource.SIMULATOR_APP_DIRECTORY_LABEL.toString());
    final JTextField field = new JTextField(30);
    JButton browse = new JButton(EditorResource.BROWSE_HDL_SIMULATOR_PATH.toString());
    final Box panel = new Box(BoxLayout.Y_AXIS);
    {
      final JPanel appPanel = new JPanel(new BorderLayout());
      appPanel.add(simulatorComboBox, BorderLayout.WEST);
      simulatorComboBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      appPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      
      panel.add(appPanel);
    }
    
    panel.add(Box.createVerticalStrut(5));
    
    {
      final JPanel pathPanel = new JPanel(new BorderLayout());
      pathPanel.add(label, BorderLayout.NORTH);
      pathPanel.add(field, BorderLayout.CENTER);
      pathPanel.add(browse, BorderLayout.EAST);
      pathPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      
      panel.add(pathPanel);
    }
    
    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.add(panel, BorderLayout.NORTH);
    wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    // The stored path is loaded before the document listener is attached, so filling the field
    // doesn't re-store or re-save it.
    field.setText(getProperties().getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_PATH, ""));
    
    simulatorComboBox.addActionListener(new ActionListener() {
     
      public void actionPerformed(ActionEvent e) {
          // The display name is mapped back to a simulator id; an unrecognised name leaves the
          // stored type unchanged but still re-runs validation.
          String item = (String) simulatorComboBox.getSelectedItem();
          if (item != null) {
            String simulatorId = null;
            if (item.equals(EditorResource.MODELSIM_SIMULATOR_DISPLAYNAME.toString())) {
              simulatorId = EditorResource.MODELSIM_SIMULATOR_ID.toString();
            }
            if (simulatorId != null) {
              getProperties().setLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_TYPE, simulatorId);
            }
            reportErrors();
          }
        }
    });
    
    
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // Start the chooser at the stored path if it is non-blank after trimming, otherwise at the
        // project directory.
        String path = getProperties().getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_PATH, "").trim();

        File initialDir;
        if (path.length() > 0) {
          initialDir = new File(path);
        } else {
          initialDir = getProperties().getProjectDirectory();
        }
        JFileChooser chooser = new JFileChooser(initialDir);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Modal dialog parented on the panel; cancelling leaves the field untouched.
        int result = chooser.showOpenDialog(panel);
        if (result == JFileChooser.APPROVE_OPTION) {
          File file = chooser.getSelectedFile();
          // Setting the field's text fires the document listener, which stores and saves the path
          // before the validation below runs.
          if (file != null && file.isDirectory()) {
            field.setText(file.getAbsolutePath());
            reportErrors();
          }
        }
      }
    });

    // Every insert or removal, so each keystroke, stores the path and saves the properties.
    field.getDocument().addDocumentListener(new DocumentListener() {

      public void insertUpdate(DocumentEvent e) {
        somethingChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        somethingChanged();
      }

      public void changedUpdate(DocumentEvent e) {
        somethingChanged();
      }

      private void somethingChanged() {
        // The trimmed text is stored, so a field of only spaces is saved as an empty path.
        String path = field.getText();
        if (path == null) {
          path = "";
        }
        path = path.trim();
        getProperties().setLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_PATH, path);

        // also store the path as the ModelSim directory
        if (getProperties().getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_TYPE, "")
            .equals(EditorResource.MODELSIM_SIMULATOR_ID.toString())) {
          // This depends on the simulator type already being stored, which the combo handler does.
          getProperties().setLegacyUiProperty(LegacyUiProperties.LEGACY_MODELSIM_PATH, path);
        }


        // Saved on every change, not only when the preferences dialog closes.
        getProperties().saveLegacyUiProperties();
        reportErrors();
      }
    });

    // Runs after the listeners are attached, so any action event it fires goes through the handler
    // that stores the ModelSim type.
    simulatorComboBox.setSelectedIndex(0);
    
    wrapper.setName("hdl_simulator_preferences");
    
    return wrapper;
  }

  /**
   * An empty path yields no messages, a path that isn't a directory yields an error, and a
   * directory with the ModelSim type yields a warning when vsim is missing; the list, even if
   * empty, replaces the reporter's messages.
   */
  void reportErrors() {
    if (reporter != null) {
      List<LogRecord> messages = new ArrayList<LogRecord>();

      String path = getProperties().getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_PATH, "");
      // An unset type defaults to the ModelSim id, so the executable check applies even before the
      // combo has stored a type.
      String type = getProperties().getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_TYPE, EditorResource.MODELSIM_SIMULATOR_ID.toString());
      if (path.length() > 0) {

        File file = new File(path);
        if (!file.isDirectory()) {
          IMessage message = Messages.createError(EditorResource.HDL_SIMULATOR_PATH_MUST_SPECIFY_DIRECTORY.toString());
          messages.add(MessageLoggerAdapter.createLogRecord(message));
        } else {
          if (EditorResource.MODELSIM_SIMULATOR_ID.toString().equals(type)) {
            // On win32 the executable name gets ".exe": a directory /opt/sim is checked for
            // /opt/sim/vsim elsewhere, and for vsim.exe inside it on Windows.
            boolean onWindows = Utilities.getShortOS().equals("win32");
            String exeSuffix = onWindows ? ".exe" : "";
            
            File vsimExecutable = new File(file, "vsim" + exeSuffix);
            if (!vsimExecutable.exists()) {
              String format = EditorResource.HDL_SIMULATOR_EXECUTABLE_MISSING_FORMAT.toString();
              String text = MessageFormat.format(format, vsimExecutable.getAbsolutePath());
              // A missing executable is only a warning, unlike a non-directory path, which is an
              // error.
              IMessage message = Messages.createWarning(text);
              messages.add(MessageLoggerAdapter.createLogRecord(message));
            }
          }
        }
      }

      reporter.setMessages(messages);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setMessageReporter(IMessageReporter reporter) {
    this.reporter = reporter;
  }
}
