// Stand-in for the system model's messages: one logged message.
package com.torrazo.entityinterfaces.message;

public interface IMessage {
    EMessageLevel getLevel();

    EMessageID getMessageID();

    /** The element the message is about, or null. */
    Object getObject();

    String getObjectName();

    String getProblemDescription();

    String getSuggestion();
}
