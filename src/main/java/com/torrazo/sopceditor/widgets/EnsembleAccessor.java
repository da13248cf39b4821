package com.torrazo.sopceditor.widgets;

import com.torrazo.componenteditor.app.ComponentEditor;
import com.torrazo.componenteditor.util.ComponentEditorUtils;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.tools.library.IpSearchPathUtils;
import com.torrazo.sopceditor.tools.systemtable.EditModuleTask;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ISystemEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple implementation of the systemAccessor functions. Useful for adding/
 * removing elements, and also for saving/reverting values on the undo stack.
 * @see #hasEditor(IModule)
 * @see #editModule(IModule)
 * @see #importNewModuleToLibrary()
 */
public class EnsembleAccessor implements ISystemEditor.ISystemAccessor {

	// The tool that's associated with this AbstractPropertyEditor
	private IEditorTool<EnsembleModel> tool;
	
	// Elements that were added to the file while in the property editor
	private List<IElement> addedElements;
	
	// The elements that were removed while in the property editor
	private List<IElement> removedElements;
	
	// The setValue information that was changed while in the property editor.
	private Map<IElement, Map<String,Object>> oldValues;
	
	
	/**
	 * Every change goes straight to the ensemble and is also recorded, so the property editor can
	 * revert it on cancel or turn it into undoable edits on OK.
	 */
	public EnsembleAccessor(IEditorTool<EnsembleModel> tool) {
		this.tool = tool;	    		
		addedElements = new ArrayList<IElement>();
		removedElements = new ArrayList<IElement>();
		oldValues = new HashMap<IElement,Map<String,Object>>();
	}
	
	private Ensemble getEnsemble() {
		return tool.getModel().getEnsemble();
	}
	
	private ILibrarian getLibrary() {
		return tool.getModel().getLibrary();
	}
	
	public Collection<ICatalogCard> getCatalogCards(Class type, String name, String connectionType) {
		return EditorLibrary.getCatalogCards(getLibrary(),type,name,connectionType);
	}

	public IModule getSystem() {
		return getEnsemble();
	}
	
	/**
	 * Nothing is de-duplicated. An element added and then removed appears in both lists.
	 */
	public void addModule(IModule module) {
		getEnsemble().addElement(module);
		addedElements.add(module);
	}
	
	public void removeModule(IModule module) {
		getEnsemble().removeElement(module);
		removedElements.add(module);
	}
	
	public void addConnection(IConnection connection) {
		getEnsemble().addElement(connection);
		addedElements.add(connection);
	}
	
	public void removeConnection(IConnection connection) {
		getEnsemble().removeElement(connection);
		removedElements.add(connection);
	}
	
	public List<IElement> getAddedElements() {
		return addedElements;
	}
	
	public List<IElement> getRemovedElements() {
		return removedElements;
	}
	
	public Map<IElement,Map<String,Object>> getOldValues() {
		return oldValues;
	}
	
	/**
	 * The old value is read before the new one is written.
	 */
	public void setValue(IElement element, String parameterName, Object value) {		
		
		// save the old values in a hashtable		
		IParameterDescriptor pd = EditorUtils.getParameterDescriptor(element, parameterName);
		Object oldValue = element.getValue(parameterName,pd.getType()); 
		Map<String,Object> elementOldValues = oldValues.get(element);
		if (elementOldValues == null) {
			elementOldValues = new HashMap<String,Object>();
			oldValues.put(element,elementOldValues);
		}
		
		// never revert to a value set during the property editor. 
		// If the value has already been saved, move on.
		if (!elementOldValues.containsKey(parameterName))
			elementOldValues.put(parameterName,oldValue);
					
		// set the new value
		element.setValue(parameterName, value);						
	}

	public boolean hasEditor(IModule module) {
		return EditorUtils.hasEditor(module);
	}
	
	public void editModule(IModule module) {						
		EditorUtils.runEditor(tool, module, false, null, EditModuleTask.EditorStyle.Normal, null);
	}	
	
	public void importNewModuleToLibrary() {
		// With no argument, the new component starts with an avalon_slave interface.
		importNewModuleToLibrary("avalon_slave");
	}
	
	public void importNewModuleToLibrary(String newInterfaceType) {
		File dir = tool.getModel().getProjectProperties().getProjectDirectory();
		boolean debug = EditorUtils.areAdvancedCommandsEnabled( tool.getModel().getProjectProperties() );
		// The librarian is cast to Conan, so this call requires a Conan-backed library.
		ComponentEditor editor = ComponentEditorUtils.editNewComponent(
				UiUtils.getWindow(tool.getEditor().getComponent()), 
				(Conan)getLibrary(), dir, debug, newInterfaceType);
		
        // update the IP search path once the component editor closes
		IpSearchPathUtils.updateAlteraSearchPathAfterComponentEditorCloses(editor, tool);
		
	}	
}
