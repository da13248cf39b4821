// Stand-in for the message widgets: sends model messages to a java.util.logging Logger.
package com.torrazo.ui.ientity.messages;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class MessageLoggerAdapter implements IMessageLogger {
    private final Logger logger;

    public MessageLoggerAdapter(Logger logger) {
        this.logger = logger;
    }

    public void receiveMessage(IMessage message) {
        logger.log(createLogRecord(message));
    }

    /**
     * A record whose level follows the message level (errors SEVERE, Warning WARNING, Info and
     * Progress INFO, Debug FINE), whose text is the console text and whose only parameter is the
     * message itself.
     */
    public static LogRecord createLogRecord(IMessage message) {
        LogRecord record = new LogRecord(toLevel(message), MessageLoggerUtils.formatErrorMessage(message, false));
        record.setParameters(new Object[] { message });
        return record;
    }

    static Level toLevel(IMessage message) {
        if (message.getLevel() == null) {
            return Level.INFO;
        }
        switch (message.getLevel()) {
            case Error:
            case ToDoError:
                return Level.SEVERE;
            case Warning:
                return Level.WARNING;
            case Info:
            case Progress:
                return Level.INFO;
            default:
                return Level.FINE;
        }
    }
}
