/*
 * Tcl interpreter for the editor, set up from a bundled "sopceditor.taf" resource that is parsed
 * before the base constructor runs. Helpers that are SopcManipulator instances get this
 * interpreter, register it for undoable edits, and receive the package's messages; it then relays
 * each edit to its own listeners. After every command the model's ensemble is revalidated, so a
 * model must be set before commands run.
 */
package com.torrazo.sopceditor.tcl;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafMessage;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class SopcEditorTclInterpreter extends TafTclInterpreter implements UndoableEditListener {
    /**
     * Relayed edits go to these listeners in the order they were added; adding one twice delivers
     * each edit twice.
     */
    private List<UndoableEditListener> editListeners = new ArrayList<UndoableEditListener>();

    private EnsembleModel model;
    
    public SopcEditorTclInterpreter(EnsembleModel model) {
        super(createTaf());
        this.model = model;
    }    

    /**
     * Static because the document must exist before super is called, when no instance state is
     * available yet.
     */
    private static TafDocument createTaf() {
        String taf = AltFile.readResource(SopcEditorTclInterpreter.class, "sopceditor.taf");
        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);
        return doc;
    }
    
    public EnsembleModel getModel() {
        return this.model;
    }
    
    public void setModel(EnsembleModel model) {
        this.model = model;
    }

    @Override
    protected void initHelper(Object helper, TafPackage pack) {
        // Helpers of any other type are left unconfigured.
        if (helper instanceof SopcManipulator) {
            SopcManipulator manipulator = (SopcManipulator) helper;
            manipulator.setTclInterpreter(this);
            manipulator.addUndoableEditListener(this);
            for (TafMessage message : pack.getMessages()) {
                // Severity is passed by its enum constant name.
                manipulator.addMessage(message.getId(), message.getSeverity().name(), message.getText());
            }
        }
    }
    
    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        for (UndoableEditListener listener : this.editListeners) {
            listener.undoableEditHappened(e);
        }
    }
    
    public void addUndoableEditListener(UndoableEditListener listener) {
        this.editListeners.add(listener);
    }
    
    public void removeUndoableEditListener(UndoableEditListener listener) {
        this.editListeners.remove(listener);
    }    

    @Override
    protected void runAfterCommand() {
        // Validation messages are sent to a NullMessageLogger, so nothing from this check reaches
        // the user's log.
        getModel().getEnsemble().validate(new NullMessageLogger());
    }
    
}
