// Stand-in for the message widgets: formats log records that carry an IMessage.
package com.torrazo.ui.ientity.messages;

import com.torrazo.entityinterfaces.message.IMessage;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/** Records whose only parameter is an IMessage use MessageLoggerUtils; others their own text. */
public class BasicMessageFormatter extends Formatter {
    private final boolean html;
    private final boolean shortForm;

    public BasicMessageFormatter(boolean html, boolean shortForm) {
        this.html = html;
        this.shortForm = shortForm;
    }

    @Override
    public String format(LogRecord record) {
        IMessage message = getMessage(record);
        if (message != null) {
            return MessageLoggerUtils.formatErrorMessage(message, html, shortForm);
        }
        String text = formatMessage(record);
        return shortForm ? text : levelLabel(record.getLevel()) + ": " + text;
    }

    /** The message level names used for IMessage records, for plain records too. */
    private static String levelLabel(Level level) {
        int v = level.intValue();
        return v >= Level.SEVERE.intValue() ? "Error" : v >= Level.WARNING.intValue() ? "Warning"
            : v >= Level.INFO.intValue() ? "Info" : "Debug";
    }

    /** The record's IMessage when it is the record's only parameter, else null. */
    public static IMessage getMessage(LogRecord record) {
        Object[] params = record.getParameters();
        if (params != null && params.length == 1 && params[0] instanceof IMessage) {
            return (IMessage) params[0];
        }
        return null;
    }
}
