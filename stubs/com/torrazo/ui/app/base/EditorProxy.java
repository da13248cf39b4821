// Stand-in for the editor framework: an editor handle whose real editor is set later.
package com.torrazo.ui.app.base;

import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorExtension;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/** Forwards every call to the editor set by {@link #setEditor}; tasks run before that wait for it. */
public class EditorProxy<T> implements IEditor<T> {
    private IEditor<T> editor;
    private final List<IEditorTask> pendingTasks = new ArrayList<IEditorTask>();

    public EditorProxy() {
    }

    public void setEditor(IEditor<T> editor) {
        List<IEditorTask> tasks;
        synchronized (this) {
            this.editor = editor;
            tasks = new ArrayList<IEditorTask>(pendingTasks);
            pendingTasks.clear();
        }
        for (IEditorTask task : tasks) {
            editor.runTask(task);
        }
    }

    private IEditor<T> target() {
        if (editor == null) {
            throw new IllegalStateException("No editor has been set on this proxy yet");
        }
        return editor;
    }

    public T getModel() {
        return editor == null ? null : editor.getModel();
    }

    public void setModel(T model) {
        target().setModel(model);
    }

    public JComponent getComponent() {
        return editor == null ? null : editor.getComponent();
    }

    public void start() {
        target().start();
    }

    public void runTask(IEditorTask task) {
        synchronized (this) {
            if (editor == null) {
                pendingTasks.add(task);
                return;
            }
        }
        editor.runTask(task);
    }

    public void clearUndoHistory() {
        target().clearUndoHistory();
    }

    public List<IEditorTool<T>> getTools() {
        return editor == null ? Collections.<IEditorTool<T>>emptyList() : editor.getTools();
    }

    public void addExtension(IEditorExtension extension) {
        target().addExtension(extension);
    }

    public void removeExtension(IEditorExtension extension) {
        target().removeExtension(extension);
    }

    public void executeUndoableEdit(UndoableCommandEdit edit) {
        target().executeUndoableEdit(edit);
    }
}
