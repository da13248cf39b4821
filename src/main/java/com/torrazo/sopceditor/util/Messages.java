package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.util.Message;

/**
 * This class contains static functions which create messages.
 * 
 */
public class Messages {

    /**
     * Construct an error.
     */
    public static IMessage createError(EMessageID id, String description) {
        // Every factory here funnels into the six-argument createMessage. When no ID is given it
        // is EMessageID.Other, and object, object name and suggestion default to null.
        return createMessage(id, EMessageLevel.Error, description);
    }
    
    /**
     * Construct an error.
     */
    public static IMessage createError(String description) {
        return createMessage(EMessageLevel.Error, description);
    }
    
    /**
     * Construct an error that the user can't fix -- internal to the application.
     */
    public static IMessage createToDoError(String description) {
        return createMessage(EMessageLevel.ToDoError, description);
    }
    
    /**
     * Construct a warning.
     */
    public static IMessage createWarning(String description) {
        return createMessage(EMessageLevel.Warning, description);
    }
    
    /**
     * Construct a warning.
     */
    public static IMessage createWarning(EMessageID id, String description) {
        return createMessage(id, EMessageLevel.Warning, description);
    }
    
    /**
     * Construct info.
     */
    public static IMessage createInfo(String description) {
        return createMessage(EMessageLevel.Info, description);
    }
    
    /**
     * Construct info message.
     */
    public static IMessage createInfo(EMessageID id, String description) {
        return createMessage(id, EMessageLevel.Info, description);
    }

    /**
     * Construct a debug message.
     */
    public static IMessage createDebug(String description) {
        return createMessage(EMessageLevel.Debug, description);
    }

    /**
     * Construct a progress message.
     */
    public static IMessage createProgress(String description) {
        return createMessage(EMessageLevel.Progress, description);
    }

    /**
     * Construct a progress message about a named object.
     */
    public static IMessage createProgress(Object object, String component, String description) {
        // The component string fills the object-name field, not a separate component field.
        return createMessage(EMessageID.Other, EMessageLevel.Progress, object, component, description, null);
    }
    
    /**
     * Construct a message of the given level.
     */
    public static IMessage createMessage(EMessageLevel level, String description) {
        return createMessage(EMessageID.Other, level, null, null, description, null);
    }

    /**
     * Construct a message of the given ID and level.
     */
    public static IMessage createMessage(EMessageID id, EMessageLevel level, String description) {
        return createMessage(id, level, null, null, description, null);
    }

    /**
     * Construct a message of the given level about an object.
     */
    public static IMessage createMessage(EMessageLevel level, String description, Object object) {
        // Here the description comes before the object, unlike the full six-argument form.
        return createMessage(EMessageID.Other, level, object, null, description, null);
    }

    /**
     * Construct a message with all of its fields.
     */
    public static IMessage createMessage(EMessageID id, EMessageLevel level, Object object,
            String objectName, String description, String suggestion) {
        // Each call builds a new Message. Its mutable setters stay reachable only by casting the
        // returned IMessage.
        Message m = Message.create(id);
        m.setLevel(level);
        m.setObject(object);
        m.setObjectName(objectName);
        m.setProblemDescription(description);
        m.setSuggestion(suggestion);
        return m;
    }
}
