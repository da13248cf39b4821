/*
 * Draws one inspector tree row: it unwraps the node's user object, picks an icon from that
 * object's type, replaces the value with display text, and then lets DefaultTreeCellRenderer build
 * the label. The default leaf, open and closed icons are cleared, so a row shows only the type
 * icon or none.
 */
package com.torrazo.sopceditor.tools.debug;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A TreeCellRenderer to show a system inspector row.
 */
class SystemInspectorTreeCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf,
                                                int row, boolean hasfocus) {
    Icon icon = null;
    // Values that are not tree nodes pass through unchanged and get no icon.
    if (value instanceof DefaultMutableTreeNode) {
      value = ((DefaultMutableTreeNode) value).getUserObject();
      icon = getIcon(value);
      if (value instanceof IElement) {
        if (value instanceof IConnection) {
          // Connections take their display name from EditorUtils; every other element shows its
          // own name.
          value = EditorUtils.getConnectionName((IConnection) value);
        }
        else {
          value = ((IElement) value).getName();
        }
      }
      // The name-and-width format applies only if the value is still a port here, that is, if the
      // element branch above did not already turn it into a name.
      if (value instanceof IPort) {
        IPort port = (IPort) value;
        value = MessageFormat.format(EditorResource.PORT_NAME_AND_WIDTH_FORMAT.toString(), port.getName(),
            port.getWidth());
      }
    }
    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent(t, value, sel,
        expanded, leaf, row, hasfocus);
    renderer.setLeafIcon(null);
    renderer.setOpenIcon(null);
    renderer.setClosedIcon(null);
    // Set after the superclass call so it replaces whatever icon that call chose.
    renderer.setIcon(icon);
    return renderer;
  }

  /**
   * Tests run in order: ensemble, connection point, port, connection, then anything else is drawn
   * as a module. A null object falls back to the label's current icon.
   */
  public Icon getIcon(Object o) {
    if (o == null) {
      return super.getIcon();
    }
    SystemEditorIconFactory.IconType type = null;
    if (o instanceof Ensemble) {
      type = SystemEditorIconFactory.IconType.SYSTEM;
    }
    else if (o instanceof IConnectionPoint) {
      IConnectionPoint cp = (IConnectionPoint) o;
      if (cp.isStart()) {
        type = SystemEditorIconFactory.IconType.CONNECTION_OUTPUT;
      }
      else {
        type = SystemEditorIconFactory.IconType.CONNECTION_INPUT;
      }
    }
    else if (o instanceof IPort) {
      IPort port = (IPort) o;
      // A width above 1 picks the bus icon: an Output port of width 8 gives BUS_OUTPUT, while
      // width 1 gives PORT_OUTPUT.
      boolean bus = port.getWidth() > 1;
      switch (port.getDirection()) {
      case Input:
        type = (bus) ? SystemEditorIconFactory.IconType.BUS_INPUT : SystemEditorIconFactory.IconType.PORT_INPUT;
        break;
      case Output:
        type = (bus) ? SystemEditorIconFactory.IconType.BUS_OUTPUT : SystemEditorIconFactory.IconType.PORT_OUTPUT;
        break;
      case Bidir:
        type = (bus) ? SystemEditorIconFactory.IconType.BUS_BIDIR : SystemEditorIconFactory.IconType.PORT_BIDIR;
        break;
      // Any other direction leaves the type null, so the row gets no icon.
      default:
        break;
      }
    }
    else if (o instanceof IConnection) {
      type = SystemEditorIconFactory.IconType.CONNECTION;
    }
    else {
      type = SystemEditorIconFactory.IconType.MODULE;
    }
    Icon icon = null;
    if (type != null) {
      icon = SystemEditorIconFactory.getEditorIcon(type);
    }
    return icon;
  }
}
