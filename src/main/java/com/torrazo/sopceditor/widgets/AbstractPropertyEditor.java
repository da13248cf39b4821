package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.actions.AddAndRemoveElementsEdit;
import com.torrazo.sopceditor.actions.AttributeValueEdit;
import com.torrazo.sopceditor.actions.CompoundEdit;
import com.torrazo.sopceditor.actions.SetAvalonBaseAddressEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.ModuleAutoConnector;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ISystemEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.ui.util.UiUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.swing.JFrame;

/**
 * Base class that allows the user to edit a module's parameter values using a GUI.
 */
public abstract class AbstractPropertyEditor {

	private IEditorTool<EnsembleModel> tool;
	private IModule module;	
	private Window dialog;
	private EnsembleAccessor systemAccessor;

	/**
	 * Copy of the module's original parameter values. Used to undo 
	 * the changes if the user cancels the dialog.
	 */
	private HashMap<IParameterDescriptor,Object> originalParameters;
	private HashMap<IConnectionPoint,List<IConnection>> originalConnections;

	public AbstractPropertyEditor(IEditorTool<EnsembleModel> tool, IModule instance) {
		this.tool = tool;
		this.module = instance;
	}

	protected IEditorTool<EnsembleModel> getTool() {
		return tool;
	}

	protected Window getDialog() {
		return dialog;
	}

	protected void setDialog(Window dialog) {
		this.dialog = dialog;
	}	

	/**
	 * Useful method for bringing the JFrame to the front.
	 * @param frame
	 */
	protected void moveFrameToFront(JFrame frame) {
		// Toggling to ICONIFIED and back to NORMAL restores a minimized frame before toFront() is
		// called.
		frame.setExtendedState(JFrame.ICONIFIED);
		frame.setVisible(true);
		frame.setExtendedState(JFrame.NORMAL);
		frame.toFront();
	}

	/**
	 * Useful method for moving the frame to the center of the screen
	 * @param frame
	 */
	protected void centerFrame(JFrame frame) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		// For example, a 1920-pixel-wide screen and an 800-pixel-wide frame give x = (1920 - 800)
		// / 2 = 560. A frame larger than the screen gets a negative offset.
		int x = (int)((d.getWidth() - frame.getWidth()) / 2);
		int y = (int)((d.getHeight() - frame.getHeight()) / 2);

		frame.setLocation(x, y);
	}

	/**
	 * Called when the editor is created. The primary purpose of this function 
	 * is to set up the dialog that will become the Property Editor user interface.
	 * @param owner
	 */
	protected abstract void createDialog(Window owner, boolean useFrame);

	/**
	 * Launches the property editor.
	 */
	public void runEditor(boolean useFrame) {
		// The snapshot must be taken before the dialog exists, so that it holds the values from
		// before any edit.
		saveOriginalParameters();
		// Resetting the accessor here means one session's accessor changes are never reverted or
		// saved by a later session.
		initSystemAccessor();		

		Window owner = UiUtils.getWindow(getTool().getEditor().getComponent());

		createDialog(owner,useFrame);

		// The dialog is packed before centering so that its final size is known.
		getDialog().pack();

		// Only center the dialog if it isn't shown in its own frame.
		if (!useFrame)
			UiUtils.centerDialog(owner == null ? null : owner.getBounds(), getDialog());

		getDialog().setVisible(true);		
	}

	/**
	 * Set externally from editor when Cancel or OK button pushed.
	 */
	private Semaphore runAndWaitSemaphore = null;
	private boolean changesSavedOnClose = false;

	protected void setChangesSavedOnClose(boolean changesSaved) {
		this.changesSavedOnClose = changesSaved;
	}

	/**
	 * This blocks the caller until a subclass calls editorFinished(). runEditor is queued on the
	 * event dispatch thread, so calling this from that thread would block the queued runnable
	 * forever. An interrupt returns whatever changesSavedOnClose holds at that moment.
	 */
	public boolean runEditorAndWait(final boolean useFrame) {
		runAndWaitSemaphore = new Semaphore(0);
		EventQueue.invokeLater(new Runnable() {
			public void run() {			
				runEditor(useFrame);
			}
		});
		try {
			runAndWaitSemaphore.acquire();
		}
		catch (InterruptedException e) {
		}

		return changesSavedOnClose;
	}	

	/**
	 * The semaphore is null when runEditor was called directly, so no one is waiting.
	 */
	protected void editorFinished() {
		if (runAndWaitSemaphore != null)
			runAndWaitSemaphore.release();
	}	

	/**
	 * Initializes the systemAccessor variable.
	 */
	private void initSystemAccessor() {
		// The accessor stays null when the module has no ISystemEditor extension, and the revert
		// and save steps then skip accessor changes.
		systemAccessor = null;

		if (getModule().hasExtension(ISystemEditor.class)) {
			ISystemEditor editor = getModule().getExtension(ISystemEditor.class);
			if (editor != null) {
				systemAccessor = new EnsembleAccessor(getTool());
				editor.setAccessor(systemAccessor);
			}	
		}
	}

	protected void saveOriginalParameters() {
		// save original values
		originalParameters = new HashMap<IParameterDescriptor, Object>();
		for (IParameterDescriptor pd : getModule().getParameterDescriptors()) {
			Object value = getModule().getValue(pd.getName(), pd.getType());
			originalParameters.put(pd, value);
		}

		// Connections are stored per connection point, so that connections on a point removed
		// during editing can be dropped on OK.
		Ensemble ensemble = getTool().getModel().getEnsemble();
		originalConnections = new HashMap<IConnectionPoint,List<IConnection>>();
		for (IConnectionPoint cp : getModule().getConnectionPoints()) {
			List<IConnection> connections = EditorUtils.getConnections(ensemble,cp);
			originalConnections.put(cp,connections);
		}

	}
	/**
	 * Restore all parameters to their original values.
	 */
	protected void revertToOriginalProperties() {
		IModule mod = getModule();

		// Parameters are restored first, then accessor changes, and the initial edit is undone
		// last.
		for (IParameterDescriptor pd : getOriginalParameters().keySet()) {
			Object value = getOriginalParameters().get(pd);
			mod.setValue(pd.getName(), value);
		}

		// undo all system changes
		revertSystemAccessorChanges();

		// undo initial edit
		if (initialEdit != null)
			initialEdit.unexecute();

		setChangesSavedOnClose(false);
	}

	private void revertSystemAccessorChanges() {

		// Added elements are removed before removed ones are re-added. Each parameter gets back
		// the first value recorded for it.
		if (systemAccessor != null) {
			// undo added elements
			for (IElement element : systemAccessor.getAddedElements())
				getTool().getModel().getEnsemble().removeElement(element);

			// undo removed elements
			for (IElement element : systemAccessor.getRemovedElements())
				getTool().getModel().getEnsemble().addElement(element);						

			// undo 'setValue' calls.
			Map<IElement,Map<String,Object>> oldValues = systemAccessor.getOldValues();

			for (IElement element : oldValues.keySet()) {
				Map<String,Object> parameterChanges = oldValues.get(element);

				for (String parameterName : parameterChanges.keySet()) {
					Object oldValue = parameterChanges.get(parameterName);
					element.setValue(parameterName, oldValue);
				}
			}
		}
	}

	protected void closeWindow() {
		if (dialog == null)
			return;

		dialog.setVisible(false);		
	}

	/**
	 * Saves any changed properties to the undo stack. Called
	 * when the user presses the 'OK' button.
	 */
	protected void saveChangedProperties() {

		ArrayList<UndoableCommandEdit> edits = new ArrayList<UndoableCommandEdit>();

		// add initial edit
		if (initialEdit != null)
			edits.add(initialEdit);

		// save parameter changes to undo/redo stack
		for (IParameterDescriptor pd : getModule().getParameterDescriptors()) {			
			Object newValue = getModule().getValue(pd.getName(), pd.getType());
			Object oldValue = originalParameters.get(pd);

			// don't save the edit if the old and new values are the same.
			if (newValue == null || !newValue.equals(oldValue)) {
				// set new value
				AttributeValueEdit edit = new AttributeValueEdit(getModule(), pd, newValue, oldValue);
				edits.add(edit);				
			}
		}

		// save systemAccessor changes (if any)
		if (systemAccessor != null) {

			// save added/removed elements to undo/redo stack
			List<IElement> addedElements = systemAccessor.getAddedElements();
			List<IElement> removedElements = systemAccessor.getRemovedElements();
			// The accessor already applied these additions and removals to the ensemble, so this
			// edit is not executed here.
			AddAndRemoveElementsEdit edit = new AddAndRemoveElementsEdit(getTool().getModel().getEnsemble(), addedElements, removedElements);
			edits.add(edit);

			// save setValue calls made through the accessor
			Map<IElement,Map<String,Object>> oldValues = systemAccessor.getOldValues();			

			for (IElement element : oldValues.keySet()) {			
				Map<String,Object> parameterChanges = oldValues.get(element);

				for (String parameterName : parameterChanges.keySet()) {
					IParameterDescriptor pd = EditorUtils.getParameterDescriptor(element, parameterName);
					Object newValue = element.getValue(parameterName, pd.getType());					
					Object oldValue = parameterChanges.get(parameterName);

					AttributeValueEdit e = new AttributeValueEdit(element, pd, newValue, oldValue);
					edits.add(e);
				}
			}
		}

		List<IConnectionPoint> removedPoints = getRemovedConnectionPoints();
		List<IConnectionPoint> addedPoints = getAddedConnectionPoints();
		Ensemble ensemble = getTool().getModel().getEnsemble();
		List<IConnection> danglingConnections = EditorUtils.getDanglingConnectionsToModule(ensemble, getModule());

		// Connections are reworked only when connection points changed or connections to the
		// module are dangling.
		if (removedPoints.size() > 0 || addedPoints.size() > 0 || danglingConnections.size() > 0) {	
			List<IElement> removedElements = new ArrayList<IElement>();
			if (removedPoints.size() > 0) {				
				for (IConnectionPoint cp : removedPoints)
					removedElements.addAll(originalConnections.get(cp));
			}

			// Addresses are computed only for newly added points. A value of -1 means no address
			// was assigned, and that point is skipped.
			Map<IConnectionPoint,Long> addressMap = EditorUtils.getAutoAssignedAddresses(
					getTool().getModel().getEnsemble(),
					addedPoints,
					new NullMessageLogger()
			);

			List<IElement> addedElements = new ArrayList<IElement>();
			if (addedPoints.size() > 0) {				
				List<IConnection> connections = ModuleAutoConnector.getConnections(
						getTool().getModel().getEnsemble(),
						addedPoints,
						getTool().getModel().getLibrary()
				);
				addedElements.addAll(connections);
			}
			// set base addr
			for (IConnectionPoint cp : addressMap.keySet()) {
				long address = addressMap.get(cp);
				if (address != -1) {
					UndoableCommandEdit edit = new SetAvalonBaseAddressEdit(getTool().getModel().getEnsemble(), cp, address);
					// Base address and connection edits are computed now, so each is executed
					// immediately before being queued.
					edit.execute();
					edits.add(edit);
				}
			}

			// Dangling connections are removed in the same edit as the connections of removed
			// points.
			removedElements.addAll(danglingConnections);			

			AddAndRemoveElementsEdit edit = new AddAndRemoveElementsEdit(
					getTool().getModel().getEnsemble(),
					addedElements,
					removedElements
			);
			edit.execute();
			edits.add(edit);
		}

		// All edits are grouped so that one undo reverts the whole editor session, including the
		// initial edit.
		CompoundEdit edit = new CompoundEdit(getModule(), edits, EditorResource.EDIT_MODULE_UNDONAME.toString(), true);
		getTool().executeUndoableEdit(edit);	

		setChangesSavedOnClose(true);
	}

	/**
	 * Sets the initial edit that should be executed as part of a following CompoundEdit. 
	 * Used to combine the initial edit in the GUI (add module/duplicate module) with the edits
	 * made in the Property Editor.
	 * 
	 * @param edit
	 */
	private UndoableCommandEdit initialEdit = null;
	public void setInitialEdit(UndoableCommandEdit edit) {
		this.initialEdit = edit;
	}

	private List<IConnectionPoint> getAddedConnectionPoints() {
		List<IConnectionPoint> list = new ArrayList<IConnectionPoint>();

		// A point counts as added only if it matches no old point by identity or by name. A point
		// recreated under an old name therefore counts as neither added nor removed.
		Collection<IConnectionPoint> oldPoints = originalConnections.keySet();
		Collection<String> oldNames = getConnectionPointNames(oldPoints);
		Collection<IConnectionPoint> newPoints = getModule().getConnectionPoints();

		for (IConnectionPoint cp : newPoints) {
			if (!oldPoints.contains(cp) && !oldNames.contains(cp.getName()))	
				list.add(cp);
		}

		return list;
	}

	private List<IConnectionPoint> getRemovedConnectionPoints() {
		List<IConnectionPoint> list = new ArrayList<IConnectionPoint>();

		Collection<IConnectionPoint> oldPoints = originalConnections.keySet();
		Collection<IConnectionPoint> newPoints = getModule().getConnectionPoints();
		Collection<String> newNames = getConnectionPointNames(newPoints);

		for (IConnectionPoint cp : oldPoints) {
			if (!newPoints.contains(cp) && !newNames.contains(cp.getName()))		
				list.add(cp);
		}

		return list;
	}

	/**
	 * Names are collected into a list, so duplicates are kept.
	 */
	private Collection<String> getConnectionPointNames(Collection<IConnectionPoint> points) {
		ArrayList<String> names = new ArrayList<String>();		

		for (IConnectionPoint cp : points)
			names.add(cp.getName());

		return names;
	}

	public IModule getModule() {
		return module;
	}

	HashMap<IParameterDescriptor, Object> getOriginalParameters() {
		return originalParameters;
	}	
}
