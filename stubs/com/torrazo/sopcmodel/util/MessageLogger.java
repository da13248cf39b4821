// Stand-in for the system model's utilities: a logger that stores messages and tees them on.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class MessageLogger implements IMessageLogger {
    private final List<IMessage> messages = new ArrayList<>();
    private IMessageLogger tee;

    public static MessageLogger create() {
        return new MessageLogger();
    }

    public synchronized void receiveMessage(IMessage message) {
        messages.add(message);
        if (tee != null) {
            tee.receiveMessage(message);
        }
    }

    /** All messages received, in order (a copy). */
    public synchronized List<IMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void setTeeLogger(IMessageLogger tee) {
        this.tee = tee;
    }

    /** A logging handler that turns each published record into a message for the logger. */
    public static Handler getHandler(final IMessageLogger logger) {
        return new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record == null || !isLoggable(record)) {
                    return;
                }
                // A record made from a message (MessageLoggerAdapter) carries it: pass it on as it is.
                Object[] params = record.getParameters();
                if (params != null && params.length == 1 && params[0] instanceof IMessage) {
                    logger.receiveMessage((IMessage) params[0]);
                    return;
                }
                Message m = Message.create(EMessageID.Other);
                m.setLevel(toLevel(record.getLevel()));
                String text = record.getMessage();
                if (record.getParameters() != null && text != null) {
                    text = java.text.MessageFormat.format(text, record.getParameters());
                }
                if (text == null && record.getThrown() != null) {
                    text = record.getThrown().toString();
                }
                m.setProblemDescription(text);
                logger.receiveMessage(m);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    static EMessageLevel toLevel(Level level) {
        int v = level.intValue();
        if (v >= Level.SEVERE.intValue()) return EMessageLevel.Error;
        if (v >= Level.WARNING.intValue()) return EMessageLevel.Warning;
        if (v >= Level.INFO.intValue()) return EMessageLevel.Info;
        return EMessageLevel.Debug;
    }
}
