// Stand-in for the message widgets: the text of a message on the console, in lists and on the splash.
package com.torrazo.ui.ientity.messages;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

/**
 * Long form (console): {@code "<Level>: <objectName>: <text>"}, the object name only when present,
 * e.g. {@code "Error: cpu: No clock"} or {@code "Info: Generating"}.
 * Short form (splash, copied list lines): the text alone for Debug/Progress/Info, and
 * {@code "<Level>: <text>"} for Warning and errors. ToDoError reads as "Error".
 * html wraps the escaped text in {@code <html>} with line breaks as {@code <br>}.
 */
public class MessageLoggerUtils {
    public static String formatErrorMessage(IMessage message, boolean html) {
        return formatErrorMessage(message, html, false);
    }

    public static String formatErrorMessage(IMessage message, boolean html, boolean shortForm) {
        EMessageLevel level = message.getLevel() == null ? EMessageLevel.Info : message.getLevel();
        String text = message.getProblemDescription() == null ? "" : message.getProblemDescription();
        String name = message.getObjectName();
        StringBuilder s = new StringBuilder();
        if (!shortForm || level.getSeverity() >= EMessageLevel.Warning.getSeverity()) {
            s.append(getLevelLabel(level)).append(": ");
        }
        if (!shortForm && name != null && name.length() > 0) {
            s.append(name).append(": ");
        }
        s.append(text);
        return html ? toHtml(s.toString()) : s.toString();
    }

    static String getLevelLabel(EMessageLevel level) {
        return level == EMessageLevel.ToDoError ? "Error" : level.name();
    }

    private static String toHtml(String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html>" + escaped.replace("\n", "<br>") + "</html>";
    }
}
