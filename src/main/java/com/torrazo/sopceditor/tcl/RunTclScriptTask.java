/*
 * Runs a Tcl script file against the editor's current model as an editor task. Each run builds a
 * fresh interpreter over that model and bridges the interpreter's logger to the task's logger, so
 * everything the script logs reaches the caller. If evaluation does not succeed, the interpreter's
 * error string is logged once more as an error message after the script ends.
 */
package com.torrazo.sopceditor.tcl;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.utilities.AltFile;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class RunTclScriptTask implements IEditorTask {

    private IEditor<EnsembleModel> editor;
    private String scriptFilename;
    
    public RunTclScriptTask (IEditor<EnsembleModel> editor, String scriptFilename) {
        this.editor = editor;
        this.scriptFilename = scriptFilename;
    }

    @Override
    public String getDescription() {
        return EditorResource.RUNNING_TCL_SCRIPT_TASK_DESCRIPTION.toString();
    }
    
    @Override
    public void run(final Logger logger) {
        EnsembleModel model = editor.getModel();
        SopcEditorTclInterpreter tcl = new SopcEditorTclInterpreter(model);
        // Each record is passed straight to the task logger; flush and close do nothing because
        // this handler owns no output of its own.
        tcl.getLogger().addHandler(new Handler() {

            @Override
            public void publish(LogRecord record) {
                logger.log(record);
            }

            @Override
            public void flush() {}

            @Override
            public void close() throws SecurityException {}

        });
        // A missing file is not an error here: the script stays empty and is still evaluated.
        String script = "";
        if (AltFile.isExistingFile(scriptFilename)) {
            script = AltFile.readFile(scriptFilename);
        }
        tcl.evalScript(script);
        if (!tcl.isSuccess()) {
            IMessage message = Messages.createError(tcl.getErrorString());
            logger.log(MessageLoggerAdapter.createLogRecord(message));
        }
    }

    public boolean showProgress () {
        return true;
    }
}
