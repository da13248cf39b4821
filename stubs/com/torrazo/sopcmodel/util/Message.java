// Stand-in for the system model's utilities: a mutable message bean.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class Message implements IMessage {
    private final EMessageID id;
    private EMessageLevel level = EMessageLevel.Info;
    private Object object;
    private String objectName;
    private String problemDescription;
    private String suggestion;

    private Message(EMessageID id) {
        this.id = id;
    }

    public static Message create(EMessageID id) {
        return new Message(id);
    }

    public void setLevel(EMessageLevel level) { this.level = level; }
    public void setObject(Object object) { this.object = object; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public void setProblemDescription(String text) { this.problemDescription = text; }
    public void setSuggestion(String suggestion) { this.suggestion = suggestion; }

    public EMessageLevel getLevel() { return level; }
    public EMessageID getMessageID() { return id; }
    public Object getObject() { return object; }
    public String getObjectName() { return objectName; }
    public String getProblemDescription() { return problemDescription; }
    public String getSuggestion() { return suggestion; }

    @Override
    public String toString() {
        return level + ": " + (objectName != null ? objectName + ": " : "") + problemDescription;
    }
}
