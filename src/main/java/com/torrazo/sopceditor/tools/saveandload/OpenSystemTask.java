/*
 * Lets the user pick an existing system file and then queues a LoadEnsembleTask for it. run calls
 * chooseSystemFile, which loops on a file chooser opened in the project directory until an
 * existing file is approved or the dialog is cancelled. The load task is passed to the editor on a
 * later event-queue turn instead of being run inside this task.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.util.UiUtils;

import java.awt.EventQueue;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class OpenSystemTask implements IEditorTask
{

    private IEditor<EnsembleModel> editor;
    public OpenSystemTask(IEditor<EnsembleModel> editor)
    {
        this.editor = editor;

    }

    IEditor<EnsembleModel> getEditor()
    {
        return editor;
    }

    public String getDescription()
    {
        return EditorResource.OPEN_SYSTEM_TASK_DESCRIPTION.toString();
    }



    public void run(Logger log)
    {
        File file = chooseSystemFile();
        if (file != null)
        {
          final LoadEnsembleTask task = new LoadEnsembleTask(file, getEditor());
          // invokeLater defers the load until the current event finishes, so it starts as a
          // separate editor task after this one returns.
          EventQueue.invokeLater(new Runnable() {
            public void run()
            {
              // run the load task from within the event queue
                getEditor().runTask(task);
            } 
          });

        }
    }


    /**
     * Choose a system file to open
     * @return the file chosen, or null if the dialog was cancelled
     */
    private File chooseSystemFile()
    {
        // starts in the project directory
        JFileChooser chooser = new JFileChooser(
                getEditor().getModel().getProjectProperties().getProjectDirectory());

        // Three filters, .ptf, .sopc and either system type, are added to the chooser in this
        // order.
        chooser.addChoosableFileFilter(new PtfFileFilter());
        chooser.addChoosableFileFilter(new SopcFileFilter());
        chooser.addChoosableFileFilter(new AnySystemFileFilter());

        File file = null;
        boolean keepgoing = true;
        // A name that does not exist keeps the loop going and shows the chooser again; only cancel
        // (returning null) or an existing file ends it.
        while (keepgoing)
        {

            int result = chooser.showOpenDialog(
                    UiUtils.getWindow(getEditor().getComponent()));

            if (result == JFileChooser.APPROVE_OPTION)
            {
                file = chooser.getSelectedFile();
                keepgoing = !file.exists();
            }
            else
            {
                return null;
            }
        }
        return file;
    }

    public boolean showProgress()
    {
        return false;
    }
}
