/*
 * Editor task that saves an ensemble to a file, then updates editor state on the event thread. run
 * first fixes the sort indexes, then writes the ensemble while counting logged errors. Afterwards
 * it records the file as the project's ensemble file and saves UI properties. It clears the
 * unsaved-changes flag only when the save logged no errors.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.CountingMessageLogger;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleIO;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;

import java.awt.EventQueue;
import java.io.File;
import java.util.logging.Logger;

public class SaveEnsembleTask implements IEditorTask
{

    private Ensemble ensemble;
    private IEditorTool<EnsembleModel> tool;
    private File file;
    private IEditor<EnsembleModel> editor;

    public SaveEnsembleTask(Ensemble ensemble, File file, IEditorTool<EnsembleModel> tool)
    {
        this.ensemble = ensemble;
        this.tool = tool;
        this.file = file;
        this.editor = tool.getEditor();
    }

    public String getDescription()
    {
        return EditorResource.SAVE_SYSTEM_TASK_DESCRIPTION.toString();
    }

    IEditor<EnsembleModel> getEditor()
    {
        return editor;
    }

    File getFile()
    {
        return file;
    }

    IEditorTool<EnsembleModel> getTool()
    {
        return tool;
    }

    public void run(Logger logger)
    {
        IMessageLogger messageLogger = new MessageLoggerAdapter(logger);
        // Wraps the task logger so the error count can decide whether the save counts as
        // successful.
        final CountingMessageLogger counter = new CountingMessageLogger(messageLogger);
        EditorUtils.ensureValidSortIndexes(ensemble);
        EnsembleIO.saveEnsemble(ensemble, getFile(), counter);
        // Model and UI updates are queued on the event thread. The file and the UI properties are
        // recorded even when errors were logged; only the flag clearing depends on the count.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                getTool().getEditor().getModel().getProjectProperties().setEnsembleFile(getFile());
                SaveAndLoadTool.saveUiProperties(getTool().getModel());
                if (counter.getErrorCount() == 0)
                {
                    getTool().getModel().setUnsavedChanges(false);
                }
            }
        });
    }

    /**
     * Asks the editor to show progress while the save runs.
     */
    public boolean showProgress()
    {
        return true;
    }
}
