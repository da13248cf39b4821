/*
 * Wraps a fixed list of messages as an editor task that, when run, replays them into a
 * java.util.logging logger under the given title.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class adapts from a list of messages to a task for displaying them.
 */
public class MessageDisplayTask implements IEditorTask {

    public MessageDisplayTask(String title, List<IMessage> messages) {
        this.title = title;
        // Messages are converted to log records once, here. The task keeps its own list, so later
        // changes to the caller's list do not reach run.
        this.messages = new ArrayList<LogRecord>();
        for (IMessage message : messages) {
            LogRecord record = MessageLoggerAdapter.createLogRecord(message);
            this.messages.add(record);
        }
    }
    
    public String getDescription() {
        return title;
    }
    
    public void run(Logger logger) {
        for (LogRecord record : messages) {
            logger.log(record);
        }
    }
    
    public boolean showProgress() {
        return false;
    }

    private List<LogRecord> messages;
    private String title;
}
