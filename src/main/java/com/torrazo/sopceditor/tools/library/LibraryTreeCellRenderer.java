/*
 * Renders library tree nodes. A node holding a catalog card is labelled with the description from
 * ModuleLibraryTool. The root gets the library icon, leaf cards of the classic kind get the
 * classic-module icon, other leaves get the licensed-module icon, and other inner nodes get no
 * icon.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.EditorUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Class to supply text description and icons for component tree.
 */
public class LibraryTreeCellRenderer extends DefaultTreeCellRenderer {

  /**
   * Open and closed folder icons are cleared, and the leaf icon is the fallback for non-classic
   * leaves.
   */
  public LibraryTreeCellRenderer() {
    setOpenIcon(null);
    setClosedIcon(null);
    setLeafIcon(SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.LICENSED_MODULE));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean sel, boolean expanded,
                                                boolean leaf, int row,
                                                boolean hasfocus) {
    // Only the label uses the unwrapped user object; the icon choice below still tests the
    // original node value.
    Object displayValue = value;
    if (value instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      displayValue = node.getUserObject();
      if (displayValue instanceof ICatalogCard) {
        ICatalogCard card = (ICatalogCard) displayValue;
        displayValue = ModuleLibraryTool.getDescription(card);
      }
    }
    // The superclass sets the label and selection colours, and the icon it picks is then replaced.
    Component comp = super.getTreeCellRendererComponent(tree, displayValue, sel, expanded, leaf, row,
            hasfocus);

    Icon icon = null;
    // The root is tested first, so a root that is also a leaf still gets the library icon.
    if (value == tree.getModel().getRoot()) {
      icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.COMPONENT_LIBRARY);
    } else if (leaf) {
      if (value instanceof DefaultMutableTreeNode) {
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (icon == null && userObject instanceof ICatalogCard) {
          ICatalogCard card = (ICatalogCard) userObject;
          if (EditorUtils.isClassicCatalogCard(card)) {
            icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.CLASSIC_MODULE);
         }
        }
      }
      if (icon == null)
        icon = getLeafIcon();
    } else {
      icon = null;
    }
    ((DefaultTreeCellRenderer) comp).setIcon(icon);
    return comp;
  }

}
