/*
 * Builds a read-only panel describing one port: a header strip with the formatted port name above
 * a two-column grid of caption and value labels for the port's name, role, direction and width.
 */
package com.torrazo.sopceditor.tools.debug;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.ientity.components.GradientPanel;

import java.awt.FlowLayout;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class PortSettings extends JPanel {
  public PortSettings(IPort port) {
    // With "wrap 2" every second component ends a row, so each caption/value pair added below
    // forms one row, with the caption column held at preferred width and the value column growing.
    setLayout(new MigLayout("wrap 2,left,gapy 5,fillx,insets 10 10 10 10", "[left,pref!][left,grow]"));

    GradientPanel namePanel = new GradientPanel();
    namePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    String text = MessageFormat.format(EditorResource.PORT_NAME_FORMAT.toString(), port.getName());
    namePanel.add(new JLabel(text));

    // Docking the header takes it out of the grid, so the first caption still lands in the left
    // column.
    add(namePanel, "dock north");
    add(new JLabel(EditorResource.PORT_NAME.toString()));
    add(new JLabel(port.getName()));
    add(new JLabel(EditorResource.PORT_ROLE.toString()));
    add(new JLabel(port.getRole()));
    add(new JLabel(EditorResource.PORT_DIRECTION.toString()));
    // Concatenating with an empty string turns the direction and the numeric width into label
    // text.
    add(new JLabel("" + port.getDirection()));
    add(new JLabel(EditorResource.PORT_WIDTH.toString()));
    add(new JLabel("" + port.getWidth()));
  }
}
