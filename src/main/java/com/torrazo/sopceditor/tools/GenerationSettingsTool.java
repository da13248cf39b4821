/*
 * Shows the ensemble's HDL language and a switch for generating simulation files, plus a button
 * that runs the HDL simulator, and keeps these widgets in step with the model. setModel registers
 * a listener on the model for a replaced "ensemble" and one on the current ensemble for
 * "hdlLanguage" and "generateLegacySim", and each listener posts its refresh to the Swing event
 * thread. The widgets are built lazily by getComponent, so the update methods check them for null
 * and only act on them once the panel exists. Ticking the checkbox goes through an undoable edit
 * rather than setting the ensemble flag directly.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopceditor.actions.GenerateForSimulationEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IToolPreferencesUi;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provide a UI for system generation settings: a summary of the HDL language in use and
 * an option to generate simulation files, with a button to run the HDL simulator.
 */

public class GenerationSettingsTool extends SopcEditorTool {
  /**
   * Built on the first getComponent call and reused afterwards; null until then.
   */
  private JPanel panel;
  /**
   * Null until getComponent runs, which is why updateGenerateForSimulation checks it before use.
   */
  JCheckBox simulateCheckBox;
  private JLabel hdlSummary;

  private IToolPreferencesUi preferencesUi;
  JButton runSimulatorButton;

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void setModel(EnsembleModel model) {
    super.setModel(model);
    // Listens to the current ensemble; this is repeated for each replacement ensemble so later
    // property changes are still observed.
    addEnsembleChangeListener();
    model.addChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // Only a replaced ensemble matters here: the new one gets its own listener and both
        // widgets are reread from it.
        if (evt.getPropertyName().equals("ensemble")) {
          // Swing widgets are touched only on the event dispatch thread, so the refresh is queued
          // there.
          EventQueue.invokeLater(new Runnable() {
            public void run() {
              addEnsembleChangeListener();
              updateHdlSummaryText();
              updateGenerateForSimulation();
            }
          });
        }
      }
    });

    // Initial sync; if the panel hasn't been built yet the widget fields are null and only the
    // ensemble flag is read.
    updateHdlSummaryText();
    updateGenerateForSimulation();
  }

  void addEnsembleChangeListener() {
    getEnsemble().addChangeListener(new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            // The two property names are checked independently; any other property change is
            // ignored.
            if (evt.getPropertyName().equals("hdlLanguage")) {
              updateHdlSummaryText();
            }
            if (evt.getPropertyName().equals("generateLegacySim")) {
              updateGenerateForSimulation();
            }
          }
        });
      }
    });
  }

  protected void updateHdlSummaryText() {
    if (hdlSummary != null) {
      hdlSummary.setText(getHdlSummaryText());
    }
  }

  protected void updateGenerateForSimulation() {
    // One flag drives both the checkbox and the button, so the simulator button is enabled only
    // while simulation generation is on.
    boolean generateForSim = getEnsemble().isGenerateLegacySim();
    if (simulateCheckBox != null) {
      simulateCheckBox.setSelected(generateForSim);
    }
    if (runSimulatorButton != null) {
      runSimulatorButton.setEnabled(generateForSim);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public JComponent getComponent() {
    // Lazy build: all widgets and listeners are created once, and later calls return the same
    // panel.
    if (panel == null) {
      panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      final Box generateSettings = new Box(BoxLayout.Y_AXIS);
      generateSettings.setBorder(BorderFactory.createTitledBorder(EditorResource.GENERATION_OPTIONS_TITLE
          .toString()));

      hdlSummary = new JLabel(getHdlSummaryText());
      generateSettings.add(hdlSummary);

      simulateCheckBox = new JCheckBox(EditorResource.GENERATION_SIMULATION_OPTION.toString());
      EnsembleModel ensembleModel = getModel();
      // Initial state comes straight from the ensemble; later changes arrive through the ensemble
      // listener.
      boolean simulate = ensembleModel.getEnsemble().isGenerateLegacySim();
      simulateCheckBox.setSelected(simulate);

      final JPanel simulatorStuff = new JPanel(new FlowLayout(FlowLayout.LEADING));
      simulatorStuff.add(simulateCheckBox);
      runSimulatorButton = new JButton(EditorResource.RUN_HDL_SIMULATOR_BUTTON_LABEL.toString());
      runSimulatorButton.setEnabled(simulate);
      simulatorStuff.add(runSimulatorButton);
      
      // Left alignment lines this row up with the summary label inside the vertical Box.
      simulatorStuff.setAlignmentX(JComponent.LEFT_ALIGNMENT);

      generateSettings.add(simulatorStuff);

      simulateCheckBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // isSelected already holds the new state after the click; wrapping it in an edit run by
          // the tool lets the change be undone.
          boolean generateSimulatorFiles = simulateCheckBox.isSelected();
          GenerateForSimulationEdit edit = new GenerateForSimulationEdit(getModel()
              .getEnsemble(), generateSimulatorFiles);
          executeUndoableEdit(edit);
        }
      });

      runSimulatorButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // The task is built from the model current at click time and run by the editor.
          IEditorTask task = new RunSimulatorTask(getModel());
          getEditor().runTask(task);
        }

      });

      panel.add(generateSettings, BorderLayout.CENTER);
    }
    return panel;
  }

  private String getHdlSummaryText() {
    IModuleGenerateHDL.HDLLanguage language = getEnsemble().getHdlLanguage();
    String languageName;
    // Any language other than VHDL, including null, is shown as Verilog.
    if (language == IModuleGenerateHDL.HDLLanguage.VHDL) {
      languageName = EditorResource.VHDL.toString();
    } else {
      languageName = EditorResource.VERILOG.toString();
    }
    String format = EditorResource.GENERATION_LANGUAGE_FORMAT.toString();
    // MessageFormat substitutes the language name as argument 0 of the resource pattern.
    String text = MessageFormat.format(format, languageName);
    return text;
  }

  @Override
  public IToolPreferencesUi getPreferencesUi() {
    // Created on first request and reused; it gets this tool so it reads properties through the
    // tool's current model.
    if (preferencesUi == null) {
      preferencesUi = new HdlSimulatorPreferencesUi(this);
    }
    return preferencesUi;
  }

}
