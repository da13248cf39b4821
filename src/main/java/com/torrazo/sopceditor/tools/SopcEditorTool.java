/*
 * Base for editor tools over an EnsembleModel: gives access to the model's ensemble and library
 * and keeps an editable flag in step with the model. setModel adds a listener for "editable"
 * changes, which copies the model's state into the flag and passes it, on the event thread, to
 * each of the tool's actions that implements EditableListener.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.util.IEnsembleGetter;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.base.AbstractEditorTool;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public abstract class SopcEditorTool extends AbstractEditorTool<EnsembleModel> implements
    EditableModel, IEnsembleGetter {

    /**
     * True until the first "editable" change is handled.
     */
    boolean editable = true;

    /** {@inheritDoc} */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Reads the editable state from the model and passes it on to the
     * tool's actions that listen for it.
     */
    protected void editableChanged()
    {
        editable = getModel().isEditable();
        for (final Action action : getActions()) {
            if (action instanceof EditableListener) {
                // Each update runs later on the event thread and reads the field when it runs, so
                // it applies the most recent value.
                EventQueue.invokeLater(new Runnable() {
                    public void run()
                    {
                        EditableListener changer = (EditableListener) action;
                        changer.setEditable(editable);
                    }
                });
            }
        }
    }
    
    /** {@inheritDoc} */
    public Ensemble getEnsemble()
    {
        return getModel().getEnsemble();
    }

    /** {@inheritDoc} */
    public Conan getLibrary()
    {
        return getModel().getLibrary();
    }
    
    /** {@inheritDoc} */
    public void setModel(EnsembleModel model)
    {
        // The model is set first so editableChanged reads the new model.
        super.setModel(model);
        model.addChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals("editable")) {
                    editableChanged();
                }
            }
        });
    }

}
