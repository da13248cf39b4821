// Stand-in for the editor framework: a job the editor runs on its background task thread.
package com.torrazo.ui.app;

import java.util.logging.Logger;

public interface IEditorTask {
    /** Title of the progress dialog and of the task's message window. */
    String getDescription();

    /** Runs off the event thread; records logged carry an IMessage as their only parameter. */
    void run(Logger logger);

    /** Whether a progress dialog is shown while the task runs. */
    boolean showProgress();
}
