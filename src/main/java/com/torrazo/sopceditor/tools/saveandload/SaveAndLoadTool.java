/*
 * Tracks whether the open ensemble has unsaved edits, and drives saving and exiting around that
 * flag. When a model is set, one shared ChangeDetector is hooked onto the current ensemble, and
 * hooked again whenever the model's "ensemble" property changes. The detector raises the model's
 * unsavedChanges flag, and the save action listens to the model and enables itself from that flag.
 * Saving runs a SaveEnsembleTask through the editor. Closing the main window first offers to save,
 * then runs an exit task that writes UI preferences before exiting. The static helpers are also
 * used by the action classes in this package.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorUiUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SaveAndLoadTool extends SopcEditorTool
{

    /**
     * Created lazily by getSaveAction, so setModel and getActions use the same instance.
     */
    private SaveEnsembleAction saveAction;
    private CloseEditorAction exitAction;
    /**
     * One detector is shared by every ensemble it gets attached to; getListener creates it on
     * first use.
     */
    private ChangeDetector listener;

    @Override
    public void initialize(IEditor<EnsembleModel> editor)
    {
        super.initialize(editor);
        // Queued on the event thread, so the frame lookup runs after the UI work already queued
        // there.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // The cast assumes the editor component sits inside a JFrame.
                JFrame frame = (JFrame)UiUtils.getWindow(editor.getComponent());
                WindowListener l = new WindowClosingListener();
                frame.addWindowListener(l);
            }
        });
    }

    @Override
    public void setModel(EnsembleModel model)
    {
        super.setModel(model);
        // Attaches the change detector to the current ensemble now, and again each time the model
        // reports a new ensemble through the "ensemble" property.
        registerEnsembleListeners();
        model.addChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if ("ensemble".equals(evt.getPropertyName()))
                {
                    registerEnsembleListeners();
                }
            }
        });
        // The save action enables or disables itself from the model's unsavedChanges flag.
        model.addChangeListener(getSaveAction());
        // Cleared last, so a freshly set model starts with no pending edits and the save action
        // stays disabled, as its constructor left it.
        model.setUnsavedChanges(false);
    }

    /**
     * Registers the same ChangeDetector for both element and ensemble changes on whichever
     * ensemble the model holds at call time.
     */
    void registerEnsembleListeners()
    {
        Ensemble ensemble = getModel().getEnsemble();
        ensemble.addElementChangeListener(getListener());
        ensemble.addEnsembleChangeListener(getListener());
    }

    private ChangeDetector getListener()
    {
        if (listener == null)
        {
            listener = new ChangeDetector();
        }
        return listener;
    }

    /**
     * Turns ensemble notifications into the model's unsavedChanges flag. A ChangeEvent always sets
     * the flag; a PropertyChangeEvent sets it only when changeRequiresSaving accepts the event.
     */
    private class ChangeDetector implements ChangeListener, PropertyChangeListener
    {
        /**
         * An event whose source is not an IElement always counts as an edit. For an element, a
         * _sortIndex change from a null old value does not count, and neither does a change to a
         * parameter whose descriptor is derived. For example, _sortIndex null to 3 returns false,
         * while 2 to 3 returns true unless the descriptor is derived.
         */
        boolean changeRequiresSaving(PropertyChangeEvent event)
        {
            boolean result = true;
            Object source = event.getSource();
            if (!(source instanceof IElement))
            {
                return result;
            }
            String propertyName = event.getPropertyName();
            Object oldValue = event.getOldValue();
            IElement component = (IElement)source;
            if ("_sortIndex".equals(propertyName) && oldValue == null)
            {
                result = false;
            }
            IParameterDescriptor pd = ElementUtils.getParameterDescriptor(component, propertyName);
            if (pd != null && pd.isDerived())
            {
                result = false;
            }
            return result;
        }

        public void stateChanged(ChangeEvent event)
        {
            EnsembleModel model = getModel();
            model.setUnsavedChanges(true);
        }

        public void propertyChange(final PropertyChangeEvent event)
        {
            // The check and the flag update both run on the event thread, even when the property
            // event fires on another thread.
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (changeRequiresSaving(event))
                    {
                        EnsembleModel model = getModel();
                        model.setUnsavedChanges(true);
                    }
                }
            });
        }

    }

    /**
     * The tool supplies no view of its own.
     */
    public JComponent getComponent()
    {
        return null;
    }

    /**
     * Lazily builds the single save action, so the instance that listens to the model is the same
     * one placed in the action list.
     */
    SaveEnsembleAction getSaveAction()
    {
        if (saveAction == null)
        {
            saveAction = new SaveEnsembleAction(this);
        }
        return saveAction;
    }

    public Action getExitAction()
    {
        if (exitAction == null)
        {
            exitAction = new CloseEditorAction(this);
        }
        return exitAction;

    }

    @Override
    public List<Action> getActions()
    {
        // The list is filled only on the first call, while the inherited list is still empty;
        // later calls return the same list. The save entry reuses the shared save action, and
        // every other entry is a new instance.
        if (super.getActions().size() == 0)
        {
            addAction(getSaveAction());
            addAction(new SaveAsEnsembleAction(this));
            addAction(new NewEnsembleAction(this));
            addAction(new OpenEnsembleAction(this));
            addAction(new CloseEditorAction(this));
            addAction(new RefreshSystemAction(this));
        }
        return super.getActions();
    }

    /**
     * Writes the project's UI properties to the .sopc_builder/preferences.xml path and through the
     * legacy store. The save task and the exit task both call it.
     */
    public static void saveUiProperties(EnsembleModel model)
    {
        ProjectProperties props = model.getProjectProperties();
        props.saveUiProperties(".sopc_builder/preferences.xml");
        props.saveLegacyUiProperties();
    }

    private static File getEnsembleDirectory(IEditorTool<EnsembleModel> tool)
    {
        File file = tool.getModel().getProjectProperties().getProjectDirectory();
        return file;
    }

    /**
     * Opens a save dialog in the project directory with the SOPC filter added. It returns the
     * chosen file with the SOPC suffix ensured, or null for any result other than approval, such
     * as cancel.
     */
    public static File chooseEnsembleFileForSaving(IEditorTool<EnsembleModel> tool)
    {
        File ensembleFile = tool.getModel().getProjectProperties().getEnsembleFile();
        if (ensembleFile == null)
        {
            ensembleFile = new File(System.getProperty("user.dir"));
        }
        JFileChooser chooser = new JFileChooser(getEnsembleDirectory(tool));
        chooser.addChoosableFileFilter(new SopcFileFilter());
        Window parent = UiUtils.getWindow(tool.getEditor().getComponent());
        int result = chooser.showSaveDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            file = EditorFileUtils.ensureSopcFileSuffix(file);
            return file;
        }
        return null;
    }

    /**
     * Sends the window close button through tryToExit, so the user is offered a save before the
     * program exits.
     */
    private class WindowClosingListener extends WindowAdapter
    {

        @Override
        public void windowClosing(WindowEvent e)
        {
            tryToExit();
        }
    }

    public boolean showSaveChangesDialogIfNecessary()
    {
        return showSaveChangesDialogIfNecessary(this);
    }

    /**
     * Returns true when the caller may go on: there are no unsaved changes, the user chose Don't
     * Save, or a save task was started. Returns false on Cancel, when the dialog is closed, or
     * when Save was chosen but no file was picked.
     */
    public static boolean showSaveChangesDialogIfNecessary(IEditorTool<EnsembleModel> tool)
    {
        if (!tool.getModel().hasUnsavedChanges())
        {
            return true;
        }

        Window owner = UiUtils.getWindow(tool.getEditor().getComponent());
        String format = EditorResource.SAVE_CHANGES_MESSAGE_FORMAT.toString();
        String title = EditorResource.SAVE_CHANGES_TITLE.toString();
        int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
        int messageType = JOptionPane.QUESTION_MESSAGE;
        File f = tool.getModel().getProjectProperties().getEnsembleFile();
        String filename = (f == null) ?
                EditorResource.UNNAMED_SYSTEM_FILE.toString() :
                f.getName();
        String message = MessageFormat.format(format, filename);
        String[] options = {
            EditorResource.SAVE.toString(),
            EditorResource.DONT_SAVE.toString(),
            EditorResource.CANCEL.toString(),
        };
        // The options are ordered Save, Don't Save, Cancel, so result 0 is Save, 1 is Don't Save
        // and 2 is Cancel; Save is the default button.
        int result = JOptionPane.showOptionDialog(owner,
                message,
                title,
                optionType,
                messageType,
                null,
                options,
                options[0]);
        if (result == 2 || result == JOptionPane.CLOSED_OPTION)
        {
            return false;
        }
        else if (result == 0)
        {
            // An unnamed ensemble needs a target file first, and cancelling that chooser aborts
            // the whole operation.
            File file = tool.getModel().getProjectProperties().getEnsembleFile();
            if (file == null)
            {
                file = chooseEnsembleFileForSaving(tool);
            }

            if (file == null)
            {
                return false;
            }

            SaveEnsembleTask task = new SaveEnsembleTask(tool.getModel().getEnsemble(),
                    file, tool);
            tool.getEditor().runTask(task);
            // Records the file as soon as the task is handed to the editor; the task records it
            // again on the event thread.
            tool.getEditor().getModel().getProjectProperties().setEnsembleFile(file);
        }
        // Don't Save (result 1) reaches here as well and returns true without saving.
        return true;
    }

    /**
     * Exits only if the prompt allows it; a cancelled prompt leaves the editor open.
     */
    public void tryToExit()
    {
        boolean keepgoing = showSaveChangesDialogIfNecessary();
        if (!keepgoing)
        {
            return;
        }

        getEditor().runTask(new ExitTask());
    }

    /**
     * Runs through the editor's task mechanism with no progress display. It saves UI properties
     * before calling exit.
     */
    private class ExitTask implements IEditorTask
    {

        public String getDescription()
        {
            return EditorResource.EXIT.toString();
        }

        public void run(Logger logger)
        {
            saveUiProperties(getModel());
            EditorUiUtils.exit(4);
        }

        public boolean showProgress()
        {
            return false;
        }

    }
}
