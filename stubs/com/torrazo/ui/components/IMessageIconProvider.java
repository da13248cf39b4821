// Stand-in for the UI components: supplies the icon shown next to a message.
package com.torrazo.ui.components;

import com.torrazo.entityinterfaces.message.IMessage;

import javax.swing.Icon;

public interface IMessageIconProvider {
    /** The icon for the message's level; never null. */
    Icon getIcon(IMessage message);
}
