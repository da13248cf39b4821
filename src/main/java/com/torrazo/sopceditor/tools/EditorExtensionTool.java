/*
 * Keeps the editor's registered extensions in step with the modules of the current ensemble. A
 * module's element class and the module itself may each supply an IEditorExtension. Each is
 * recorded in a map keyed by the class or the module and added to the editor. Ensemble "element"
 * change events add or remove modules on the event thread, and a class's extension is dropped once
 * no module of that class remains. setModel removes every recorded extension, rebuilds from the
 * new model's modules and attaches the listener to the new ensemble.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.IExtensible;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorExtension;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class EditorExtensionTool extends SopcEditorTool {

	/**
	 * Keys are either element classes or modules. Values are the extensions currently added to the
	 * editor.
	 */
	private Map<IExtensible, IEditorExtension> map = new HashMap<>();

	/**
	 * Created lazily and reused, so the same listener object is attached to every ensemble.
	 */
	private PropertyChangeListener listener;

	@Override
	public void initialize(IEditor<EnsembleModel> editor) {
	    super.initialize(editor);
	    registerEnsembleChangeListeners();
	}

	@Override
	public void setModel(EnsembleModel model) {
	    for (IExtensible element : getMap().keySet()) {
		getEditor().removeExtension(getMap().get(element));
	    }
	    // Cleared only after each recorded extension has been removed from the editor, so none
	    // from the previous model stays registered.
	    getMap().clear();
	    super.setModel(model);
	    // Modules already present are added directly, because the listener only reports later
	    // changes.
	    for (IModule module : model.getEnsemble().getModules()) {
		moduleAdded(module);
	    }
	    registerEnsembleChangeListeners();
	}

	Map<IExtensible, IEditorExtension> getMap() {
	    return map;
	}

	private void registerEnsembleChangeListeners() {
	    Ensemble ensemble = getEnsemble();
	    ensemble.addEnsembleChangeListener(getEnsembleChangeListener());
	}

	private PropertyChangeListener getEnsembleChangeListener() {
	    if (listener == null) {
		listener = new PropertyChangeListener() {
		    @Override
		    public void propertyChange(final PropertyChangeEvent e) {
			// Handled on the event thread, so extension changes to the editor happen there.
			EventQueue.invokeLater(new Runnable() {
			    @Override
			    public void run() {
				// We are only interested in new modules being
				// added or removed
				if (e.getPropertyName().equals("element")) {
				    // A null new value with an old module means a removal, and a null old value
				    // with a new module means an addition. Events where both values are set are
				    // ignored.
				    if (e.getNewValue() == null) {
					if (e.getOldValue() instanceof IModule) {
					    IModule module = (IModule) e.getOldValue();
					    moduleRemoved(module);
					}
				    } else if (e.getOldValue() == null) {
					if (e.getNewValue() instanceof IModule) {
					    IModule module = (IModule) e.getNewValue();
					    moduleAdded(module);
					}
				    }
				}
			    }
			});
		    }
		};
	    }
	    return listener;
	}

	protected void moduleAdded(IModule module) {
	    @SuppressWarnings("deprecation")
	    IElementClass moduleClass = module.getElementClass();
	    // A class's extension is added only once: the class is skipped if it is already a key.
	    if (getMap().get(moduleClass) == null) {
		if (moduleClass.hasExtension(IEditorExtension.class)) {
		    IEditorExtension extension = moduleClass.getExtension(IEditorExtension.class);
		    if (extension != null) {
			getMap().put(moduleClass, extension);
		        getEditor().addExtension(extension);
		    }
		}

	    }
	    // The module's own extension is registered separately, keyed by the module.
	    if (module.hasExtension(IEditorExtension.class)) {
		IEditorExtension extension = module.getExtension(IEditorExtension.class);
		if (extension != null) {
		    getMap().put(module, extension);
		    getEditor().addExtension(extension);
		}
	    }
	}

	protected void moduleRemoved(IModule module) {
	    IEditorExtension extension = getMap().get(module);
	    if (extension != null) {
		getEditor().removeExtension(extension);
		getMap().remove(module);
	    }
        @SuppressWarnings("deprecation")
        IElementClass moduleClass = module.getElementClass();
	    // The class extension is removed only when the ensemble lists no module of that class. For
	    // example, a count of 1 keeps it registered.
	    if (getModuleCount(moduleClass) == 0) {
		extension = getMap().get(moduleClass);
		if (extension != null) {
		    getEditor().removeExtension(extension);
		    getMap().remove(moduleClass);
		}
	    }
	}

	private int getModuleCount(@SuppressWarnings("deprecation")
	final IElementClass moduleClass) {
	    int count = 0;
	    for (IModule module : getEnsemble().getModules()) {
		// Identity comparison: only the same element class object counts.
		if (module.getElementClass() == moduleClass) {
		    count++;
		}
	    }
	    return count;
	}
}
