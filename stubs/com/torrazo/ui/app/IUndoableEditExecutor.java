// Stand-in for the editor framework: something that runs an undoable edit and records it for undo.
package com.torrazo.ui.app;

public interface IUndoableEditExecutor {
    /** Runs {@code edit.execute()} and puts the edit on the undo stack. */
    void executeUndoableEdit(UndoableCommandEdit edit);
}
