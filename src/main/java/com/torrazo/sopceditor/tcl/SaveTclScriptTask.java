/*
 * Writes the editor's current ensemble to a file as a Tcl script, as an editor task that shows
 * progress.
 */
package com.torrazo.sopceditor.tcl;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.utilities.AltFile;

import java.util.logging.Logger;

public class SaveTclScriptTask implements IEditorTask {

    private IEditor<EnsembleModel> editor;
    private String scriptFilename;
    
    public SaveTclScriptTask (IEditor<EnsembleModel> editor, String scriptFilename) {
        this.editor = editor;
        this.scriptFilename = scriptFilename;
    }

    @Override
    public String getDescription() {
        return EditorResource.SAVING_TCL_SCRIPT_TASK_DESCRIPTION.toString();
    }
    
    @Override
    public void run(Logger logger) {
        // The model and ensemble are read when the task runs, not when it is built, so edits made
        // in between are included in the written script.
        Ensemble ensemble = editor.getModel().getEnsemble();
        String tclContents = EditorUtils.getTCLForEnsemble(ensemble);
        AltFile.writeFile(scriptFilename, tclContents);
    }

    public boolean showProgress () {
        return true;
    }
}
