/*
 * Edits a module's parameters through an external editor rather than a Swing dialog, while reusing
 * the base class's snapshot, save and revert logic. runEditor snapshots the module's parameters
 * and connections, then launches the external editor with the project directory and Quartus
 * project name. Depending on the returned status, it either commits the changes as one undoable
 * edit or restores the snapshot. It always ends by calling editorFinished, which releases a caller
 * blocked in runEditorAndWait.
 */
package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.ui.app.IEditorTool;

import java.awt.Window;
import java.io.File;

public class ExternalPropertyEditor extends AbstractPropertyEditor {

	private IExternalModuleEditor editor;
	private IMessageLogger logger;	
	private boolean newModule;
	
	public ExternalPropertyEditor(
			IEditorTool<EnsembleModel> tool, 
			IModule instance, 
			IExternalModuleEditor editor,
			IMessageLogger logger,
			boolean newModule) {
		super(tool, instance);
		this.editor = editor;
		this.logger = logger;
		this.newModule = newModule;
	}

	protected void createDialog(Window owner, boolean useFrame) {
		// does nothing--dialog is created/launched by external program.
	}

	IExternalModuleEditor getEditor() {
		return editor;
	}
	
	/**
	 * Launches the property editor. Overrides runEditor in AbstractPropertyEditor, so
	 * that property dialog won't try to get created.
	 */	
	public void runEditor(boolean useFrame) {
		
		// The snapshot must be taken before launch, because saveChangedProperties and
		// revertToOriginalProperties both compare against it.
		saveOriginalParameters();
				
		ProjectProperties props = getTool().getEditor().getModel().getProjectProperties();
		File projectDir = props.getProjectDirectory();
		String quartusProjectName = props.getQuartusProject();
		
		IExternalModuleEditor.EditorType type = newModule ? IExternalModuleEditor.EditorType.ADD : IExternalModuleEditor.EditorType.EDIT;
		IExternalModuleEditor.Status status = getEditor().launchEditor(type, projectDir, quartusProjectName, logger);
				
		switch (status) {
		case OK:
			saveChangedProperties();
			setChangesSavedOnClose(true);
			break;
		case CANCEL:
			revertToOriginalProperties();
			setChangesSavedOnClose(false);
			break;
		// Any status other than OK or CANCEL is handled like a cancel, and an error message is
		// also passed to the logger.
		default:					
			revertToOriginalProperties();
			setChangesSavedOnClose(false);
			IMessage message = Messages.createError(EditorResource.ERROR_EDITING_MODULE.toString());
			logger.receiveMessage(message);
		}

		// editor complete
		editorFinished();
	}
}
