// Stand-in for the component editor's message helpers: builds model messages of a given level.
package com.torrazo.componenteditor.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.util.Message;

public class Messages {
    public static IMessage createDebug(String text) {
        return create(EMessageLevel.Debug, text);
    }

    public static IMessage createError(String text) {
        return create(EMessageLevel.Error, text);
    }

    private static IMessage create(EMessageLevel level, String text) {
        Message m = Message.create(EMessageID.Other);
        m.setLevel(level);
        m.setProblemDescription(text);
        return m;
    }
}
