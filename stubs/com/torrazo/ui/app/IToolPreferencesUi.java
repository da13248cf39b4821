// Stand-in for the editor framework: one page of the application preferences dialog.
package com.torrazo.ui.app;

import java.util.List;
import java.util.logging.LogRecord;

import javax.swing.JComponent;

public interface IToolPreferencesUi {
    /** Receives the validation messages of a preferences page. */
    interface IMessageReporter {
        void setMessages(List<LogRecord> messages);
    }

    String getName();

    JComponent getComponent();

    void setMessageReporter(IMessageReporter reporter);
}
