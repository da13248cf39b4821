// Stand-in for the message widgets: the standard icon for each message level.
package com.torrazo.ui.ientity.messages;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.ui.components.IMessageIconProvider;
import com.torrazo.ui.ientity.messages.MessageIconFactory.IconType;

import javax.swing.Icon;

public class MessageIconProvider implements IMessageIconProvider {
    private static final MessageIconProvider INSTANCE = new MessageIconProvider();

    public static MessageIconProvider getInstance() {
        return INSTANCE;
    }

    public Icon getIcon(IMessage message) {
        if (message == null || message.getLevel() == null) {
            return MessageIconFactory.getEditorIcon(IconType.EMPTY);
        }
        switch (message.getLevel()) {
            case Error:
                return MessageIconFactory.getEditorIcon(IconType.ERROR);
            case ToDoError:
                return MessageIconFactory.getEditorIcon(IconType.TO_DO_ERROR);
            case Warning:
                return MessageIconFactory.getEditorIcon(IconType.WARNING);
            case Info:
                return MessageIconFactory.getEditorIcon(IconType.INFO);
            default:
                return MessageIconFactory.getEditorIcon(IconType.EMPTY);
        }
    }
}
