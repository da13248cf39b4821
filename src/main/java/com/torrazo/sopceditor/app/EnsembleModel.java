/*
 * Observable holder for the state an editor shares: the ensemble, the library, project properties,
 * an editable flag, an unsaved-changes flag and the latest validation messages. Each setter swaps
 * its field and then passes the matching name constant with the old and new values to the
 * inherited fireChange. The project properties are fixed at construction and have no setter.
 */
package com.torrazo.sopceditor.app;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopceditor.util.SopcProjectModel;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.base.ObjectWithPropertyChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared data model 
 */
public class EnsembleModel extends ObjectWithPropertyChangeListener {

    private Ensemble ensemble;
    private Conan library;
    private boolean editable;
    /**
     * Starts false by Java default and is changed only through setUnsavedChanges.
     */
    private boolean unsavedChanges;
    private List<IMessage> validationMessages;
    
    private ProjectProperties properties;
    
    /**
     * Property names handed to fireChange; listeners should compare against these constants rather
     * than typed strings.
     */
    public static final String ENSEMBLE = "ensemble";
    public static final String LIBRARY = "library";
    public static final String EDITABLE = "editable";
    public static final String UNSAVED_CHANGES = "unsavedChanges";
    public static final String VALIDATION_MESSAGES = "validationMessags";
    
    public EnsembleModel(Ensemble ensemble, Conan library, ProjectProperties properties) {
        this.ensemble = ensemble;
        this.library = library;
        this.properties = properties;
        // A new model starts editable, with no unsaved changes and an empty message list, so
        // getValidationMessages does not return null before the first set.
        this.editable = true;
        
        validationMessages = new ArrayList<>();
    }
    
    public Ensemble getEnsemble() {
        return ensemble;
    }
    
    public void setEnsemble(Ensemble ensemble) {
        Ensemble oldEnsemble = this.ensemble;
        this.ensemble = ensemble;
        // The old value is captured before the assignment so the event carries both values;
        // getSopcProjectModel needs a non-null ensemble, since it reads its name.
        fireChange(ENSEMBLE, oldEnsemble, this.ensemble);
    }
    
    public Conan getLibrary() {
        return library;
    }
    
    public void setLibrary(Conan library) {
        Conan oldLibrary = this.library;
        this.library = library;
        fireChange(LIBRARY, oldLibrary, this.library);
    }
    
    public boolean isEditable() {
        return editable;
    }
    
    public void setEditable(boolean editable) {
        boolean oldEditable = this.editable;
        this.editable = editable;
        fireChange(EDITABLE, oldEditable, editable);
    }
    
    public ProjectProperties getProjectProperties() {
        return properties;
    }
    
    /**
     * Gets a project model wrapper for the current data
     * @return a new project model
     */
    public SopcProjectModel getSopcProjectModel() {
        // Built fresh on each call from the current properties and ensemble name, so it reflects
        // later setEnsemble calls and is not cached.
        File quartusRootdir = getProjectProperties().getQuartusRootdir();
        File projectDir = getProjectProperties().getProjectDirectory();
        String projectName = getEnsemble().getName();
        SopcProjectModel projectModel = new SopcProjectModel(quartusRootdir, projectDir, projectName);
        return projectModel;
    }
    
    public void setUnsavedChanges(boolean unsavedChanges) {
        boolean oldUnsavedChanges = this.unsavedChanges;
        this.unsavedChanges = unsavedChanges;
        fireChange(UNSAVED_CHANGES, oldUnsavedChanges, unsavedChanges);
    }

    public boolean hasUnsavedChanges() {
       return unsavedChanges;
    }
    
    public void setValidationMessages(List<IMessage> messages) {
        List<IMessage> oldMessages = validationMessages;
        // Copies the caller's list, so later edits to it do not reach the model; a null list
        // throws NullPointerException. The old and new values sent in the event are separate list
        // objects.
        this.validationMessages = new ArrayList<>(messages);        
        fireChange(VALIDATION_MESSAGES, oldMessages, validationMessages);
    }
    
    public List<IMessage> getValidationMessages() {
        // Returns the stored list itself, not a copy, so a caller that modifies it changes the
        // model without any event being fired.
        return validationMessages;
    }
    
}
