/*
 * Renders log entries in a list as messages with an icon for their level, formatted text and the
 * suggestion as a tooltip. A LogRecord whose only parameter is an IMessage is unwrapped to that
 * message; any other value is cast straight to IMessage.
 */
package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.ui.ientity.messages.MessageIconFactory;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;

import java.awt.Component;
import java.util.logging.LogRecord;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class MessageListCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list,
	   Object value,
	   int index,
	   boolean isSelected,
	   boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected,
		   cellHasFocus);

		// Only a record carrying exactly one parameter that is an IMessage is unwrapped; any other
		// record falls through to the cast.
		if (value instanceof LogRecord) {
			Object[] params = ((LogRecord) value).getParameters();
			if (params != null && params.length == 1
			   && params[0] instanceof IMessage)
				value = params[0];
		}

		IMessage message = (IMessage) value;

		// The renderer is reused for every cell, so each branch sets an icon, Progress and unknown
		// levels included.
		switch (message.getLevel()) {
		case Error:
			setIcon(MessageIconFactory.getEditorIcon(
			   MessageIconFactory.IconType.ERROR));
			break;
		case ToDoError:
			setIcon(MessageIconFactory.getEditorIcon(
			   MessageIconFactory.IconType.TO_DO_ERROR));
			break;
		case Info:
			setIcon(MessageIconFactory.getEditorIcon(
			   MessageIconFactory.IconType.INFO));
			break;
		case Warning:
			setIcon(MessageIconFactory.getEditorIcon(
			   MessageIconFactory.IconType.WARNING));
			break;
		case Progress:
			// prevents the icon from being taken from the previous cell displayed
			setIcon(MessageIconFactory
			   .getEditorIcon(MessageIconFactory.IconType.EMPTY));
			break;
		default:
			setIcon(MessageIconFactory.getEditorIcon(
			   MessageIconFactory.IconType.EMPTY));
			break;
		}

		// set text from the formatted message
		String text = MessageLoggerUtils.formatErrorMessage(message, true);
		setText(text);

		// set suggestion tooltip if suggestion text isn't empty, else clear the one of the previous
		// cell
		if (message.getSuggestion() != null
		   && !"".equals(message.getSuggestion())) {
			setToolTipText(message.getSuggestion());
		} else {
			setToolTipText(null);
		}

		return this;
	}
}
