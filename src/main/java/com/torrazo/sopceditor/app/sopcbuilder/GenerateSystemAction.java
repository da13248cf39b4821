/*
 * Toggles system generation from one Swing action. When no generation edit is held, a click offers
 * to save and then starts a GenerateSystemEdit inside an editor task. While one is held, the same
 * click cancels it. The volatile edit field is shared by the event thread, the task, a monitor
 * thread and a cancelling thread, and setting it back to null returns the action to its start
 * state.
 */
package com.torrazo.sopceditor.app.sopcbuilder;

import com.torrazo.sopceditor.actions.GenerateSystemEdit;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.GenerationMessagesTool;
import com.torrazo.sopceditor.tools.saveandload.SaveAndLoadTool;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTask;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

public class GenerateSystemAction extends AbstractAction {
	
	private JTabbedPane tabbedPane;
	private GenerationMessagesTool tool;
	/**
	 * Set by startGeneration and cleared by the cancelling thread in stopGeneration;
	 * actionPerformed reads it to choose between starting and stopping.
	 */
	volatile GenerateSystemEdit edit;
	
	public GenerateSystemAction(JTabbedPane tabbedPane, GenerationMessagesTool tool) {
		super(EditorResource.START_GENERATION.toString());
		this.tabbedPane = tabbedPane;
		this.tool = tool;
	}

	GenerationMessagesTool getTool() {
		return tool;
	}

	public void actionPerformed(ActionEvent e) {
		// A false result means the user backed out of the save-changes dialog, so nothing starts
		// or stops.
		boolean keepGoing = SaveAndLoadTool.showSaveChangesDialogIfNecessary(getTool());
		if(!keepGoing) {
			return;
		}
		if(edit == null) {
			// Holding Ctrl while clicking makes the edit generate even when there are errors.
			boolean generateWithErrors = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			IEditorTask task = new IEditorTask() {
				
				public String getDescription() {
					return EditorResource.GENERATING_SYSTEM_TASK_NAME.toString();
				}
				
				public void run(Logger logger) {
					GenerateSystemEdit started = startGeneration(generateWithErrors);
					// Blocking here keeps the editor task alive for the whole generation, not just
					// its launch.
					started.waitForGenerationToComplete();
				}
				
				public boolean showProgress() {
					return false;
				}
			};
			getTool().getEditor().runTask(task);
		} else {
			stopGeneration(true);
		}
	}
	

	GenerateSystemEdit startGeneration(boolean generateWithErrors) {
		// Selects the last tab, relabels the action as stop and locks the model; stopGeneration's
		// event-thread step restores the label and editability.
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
		putValue(NAME, EditorResource.STOP_GENERATION.toString());
		getTool().getModel().setEditable(false);
		getTool().resetMessages();
		ProjectProperties properties = getTool().getEditor().getModel().getProjectProperties();
		String projectDir = properties.getProjectDirectory().getAbsolutePath();
		String quartusRootdir = properties.getQuartusRootdir().getAbsolutePath();
		File quartusProjectFile = EditorUtils.getQuartusProjectFile(properties.getProjectDirectory(),properties.getQuartusProject());
		File systemFile = properties.getEnsembleFile();
		
		EditorLibrary.createInstall2Ptf(getTool().getEditor().getModel().getLibrary(),properties.getProjectDirectory());
		
		GenerateSystemEdit started = new GenerateSystemEdit(getTool().getEnsemble(), getTool().getMessageLogger(), systemFile, quartusRootdir, projectDir, quartusProjectFile);
		// Stored before the edit executes, so a stop click made during launch finds it.
		edit = started;
		started.setGenerateWithErrors(generateWithErrors);
		started.setGenerateTalkback(EditorUtils.isTalkbackEnabled());
		getTool().executeUndoableEdit(started);
		// The monitor resets the UI when generation ends without a stop click.
		monitorGeneration(started);
		return started;
	}

	protected GenerateSystemEdit getEdit() {
		return edit;
	}

	private void monitorGeneration(final GenerateSystemEdit monitored) {
		Runnable r = new Runnable() {
			public void run() {
				monitored.waitForGenerationToComplete();
				EventQueue.invokeLater(new Runnable() {
					
					public void run() {
						// Passes false because generation has already ended; this call only resets
						// the UI, and only while the edit is still this run's (a stop may have
						// reset it already and a new run begun).
						if (getEdit() == monitored)
							stopGeneration(false);
					}
				});
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * With true (a user click), the edit is stopped and awaited; with false (from the monitor),
	 * only the state is reset. The waiting runs on its own thread so the event thread never
	 * blocks, and the action stays disabled meanwhile.
	 */
	synchronized void stopGeneration(final boolean stopGenerator) {
		setEnabled(false);
		Thread t = new Thread(new Runnable() {
			
			public void run() {
				if(stopGenerator) {
					GenerateSystemEdit generateEdit = getEdit();
					if(generateEdit != null) {
						generateEdit.stopGeneration();
						generateEdit.waitForGenerationToComplete();
					}
				}
				// The volatile write lets the next click see the start state.
				edit = null;
				EventQueue.invokeLater(new Runnable() {
					
					public void run() {
						GenerateSystemAction.this.putValue(NAME, EditorResource.START_GENERATION.toString());
						GenerateSystemAction.this.setEnabled(true);
						GenerateSystemAction.this.getTool().getModel().setEditable(true);
					}
				});
			}
		}, "Generation Cancelling");
		t.start();
		
	}

}
