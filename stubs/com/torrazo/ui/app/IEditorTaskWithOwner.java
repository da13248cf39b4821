// Stand-in for the editor framework: a task that parents its own dialogs on the progress dialog.
package com.torrazo.ui.app;

import javax.swing.JDialog;

public interface IEditorTaskWithOwner extends IEditorTask {
    /** Called before {@link #run}; the owner may be null when no progress dialog exists. */
    void setOwner(JDialog owner);
}
