// Stand-in for the system model's utilities: helpers that build and log formatted messages.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class MessageUtils {
    public static void errorF(IMessageLogger logger, IElement about, EMessageID id, Object format, Object... args) {
        log(logger, EMessageLevel.Error, about, id, format, args);
    }

    public static void infoF(IMessageLogger logger, IElement about, EMessageID id, Object format, Object... args) {
        log(logger, EMessageLevel.Info, about, id, format, args);
    }

    /** Builds a message whose text is format.toString() formatted with args (MessageFormat) and logs it. */
    public static void log(IMessageLogger logger, EMessageLevel level, IElement about, EMessageID id, Object format,
            Object... args) {
        if (logger == null) {
            return;
        }
        String pattern = String.valueOf(format);
        String text = (args == null || args.length == 0) ? pattern : MessageFormat.format(pattern, args);
        Message m = Message.create(id);
        m.setLevel(level);
        m.setObject(about);
        m.setObjectName(about != null ? about.getName() : null);
        m.setProblemDescription(text);
        logger.receiveMessage(m);
    }

    public static LogRecord toLogRecord(IMessage message) {
        Level level;
        switch (message.getLevel()) {
            case Error:
            case ToDoError:
                level = Level.SEVERE;
                break;
            case Warning:
                level = Level.WARNING;
                break;
            case Info:
            case Progress:
                level = Level.INFO;
                break;
            default:
                level = Level.FINE;
        }
        String text = message.getProblemDescription();
        if (message.getObjectName() != null && !message.getObjectName().isEmpty()) {
            text = message.getObjectName() + ": " + text;
        }
        LogRecord record = new LogRecord(level, text);
        record.setParameters(new Object[] {message});   // the message list's renderer shows the message itself
        return record;
    }
}
