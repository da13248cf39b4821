/*
 * Renders search path entries in a list. "path" nodes show their path value with a folder icon.
 * "component" nodes show their file, or an HTML label with the display name in bold and the
 * version when a display name is present, with the custom component icon. The value is swapped
 * before delegating to DefaultListCellRenderer, and the icon is set on the returned label
 * afterwards.
 */
package com.torrazo.sopceditor.tools.library.preferences;

import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.utilities.altNode.AltNode;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

public class SearchPathCellRenderer extends DefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        boolean isComponent = false;
        if (value instanceof AltNode)
        {
            AltNode node = (AltNode) value;
            // An AltNode with any other key keeps the node itself as the value, so its toString is
            // shown, with a folder icon.
            if (node.getKey().equals("path"))
            {
                value = node.getValue("path");
            } else if (node.getKey().equals("component"))
            {
                String displayName = node.getValue("displayName", "");
                String version = node.getValue("version", "");
                value = node.getValue("file");
                if (displayName.length() > 0)
                {
                    // {0} is the file, {1} the display name and {2} the version; file a.ipx, name
                    // Foo and version 1.0 give "<html><b>Foo</b> 1.0 - a.ipx", and an empty
                    // version leaves two spaces before the dash.
                    value = MessageFormat.format("<html><b>{1}</b> {2} - {0}", value, displayName, version);
                }
                isComponent = true;
            }
        }
        
        Component comp =
                super.getListCellRendererComponent(list,
                        value,
                        index,
                        isSelected,
                        cellHasFocus);
        
        // The icon must be set after the super call, because DefaultListCellRenderer clears the
        // icon for values that are not Icons.
        if (comp instanceof JLabel)
        {
            JLabel label = (JLabel) comp;
            Icon icon;
            if (isComponent)
            {
                icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.CUSTOM_COMPONENT);
            } else
            {
                icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.FOLDER);
            }
            label.setIcon(icon);
        }
        return comp;
    }
}
