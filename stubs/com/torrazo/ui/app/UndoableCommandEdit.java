// Stand-in for the editor framework: an undoable edit made of an execute/unexecute command pair.
package com.torrazo.ui.app;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * The first execution is done by the executor ({@link IUndoableEditExecutor#executeUndoableEdit});
 * undo runs {@link #unexecute()} and redo runs {@link #execute()} again.
 */
@SuppressWarnings("serial")
public abstract class UndoableCommandEdit extends AbstractUndoableEdit {
    public UndoableCommandEdit() {
    }

    public abstract void execute();

    public abstract void unexecute();

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        unexecute();
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        execute();
    }
}
