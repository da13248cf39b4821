// Stand-in for the UI components: copies the selected log records of a list as plain text.
package com.torrazo.ui.components;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/** One formatted record per line; copy only. */
@SuppressWarnings("serial")
public class LogMessageListTransferHandler extends TransferHandler {
    private final Formatter formatter;

    public LogMessageListTransferHandler(Formatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        if (!(c instanceof JList)) {
            return null;
        }
        List<?> selected = ((JList<?>) c).getSelectedValuesList();
        if (selected.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Object value : selected) {
            text.append(value instanceof LogRecord ? formatter.format((LogRecord) value) : String.valueOf(value));
            text.append(System.lineSeparator());
        }
        return new StringSelection(text.toString());
    }
}
