package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * A message logger that discards every message; used in place of a
 * null logger.
 */
public class NullMessageLogger implements IMessageLogger {
    
    /**
     * Messages are dropped so callers can log unconditionally instead of testing for a null
     * logger.
     */
    public void receiveMessage(IMessage message) {
        // Intentionally empty.
    }
}
