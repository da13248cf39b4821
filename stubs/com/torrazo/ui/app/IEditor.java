// Stand-in for the editor framework: the main editor window holding a model and its tools.
package com.torrazo.ui.app;

import java.util.List;

import javax.swing.JComponent;

public interface IEditor<T> extends IUndoableEditExecutor {
    T getModel();

    /** Replaces the model and hands it to every tool. */
    void setModel(T model);

    /** The editor's main panel, inside the editor frame. */
    JComponent getComponent();

    /** Shows the editor frame. */
    void start();

    /** Queues a task; tasks run one at a time, in order, off the event thread. */
    void runTask(IEditorTask task);

    void clearUndoHistory();

    List<IEditorTool<T>> getTools();

    void addExtension(IEditorExtension extension);

    void removeExtension(IEditorExtension extension);
}
