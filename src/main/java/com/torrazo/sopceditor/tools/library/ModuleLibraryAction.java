package com.torrazo.sopceditor.tools.library;

import com.torrazo.sopceditor.tools.EnabledForEditableSystemAction;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Common class used by actions in this package to disable
 * actions when nothing is selected in component tree.
 */
public abstract class ModuleLibraryAction extends EnabledForEditableSystemAction implements TreeSelectionListener {
  private ModuleLibraryTool tool;
  private ICatalogCard2 card;

  /**
   * Create a ModuleLibraryAction which can be disabled when nothing is selected on
   * the tree.
   *
   * @param name the name of the action
   * @param tree the jtree that can be unselected
   * @param tool the tool context for the tree
   */
  public ModuleLibraryAction(String name, JTree tree, ModuleLibraryTool tool) {
    super(name, null);
    this.tool = tool;
    // Selection changes update the cached card and the enabled state.
    tree.getSelectionModel().addTreeSelectionListener(this);
    // Runs from the constructor, so subclass overrides execute before the subclass's own fields
    // are assigned and must not depend on them; the card is still null here.
    updateEnabled();
  }

  /**
   * get selected catalog card from tree
   *
   * @return the selected catalog card or null if nothing is selected
   */
  protected ICatalogCard2 getSelectedCard() {
    return card;
  }

  /**
   * The tool context
   *
   * @return the tool context
   */
  protected ModuleLibraryTool getTool() {
    return tool;
  }

  /** {@inheritDoc} */
  @Override
  public void valueChanged(TreeSelectionEvent e) {
    // Cleared first so an empty selection or a node without a card leaves it null.
    card = null;
    // Only the lead selection counts; other selected nodes are ignored.
    TreePath path = e.getNewLeadSelectionPath();
    if (path != null) {
      // Assumes every tree node is a DefaultMutableTreeNode.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      Object o = node.getUserObject();
      if (o instanceof ICatalogCard2) {
        card = (ICatalogCard2) o;
      }
    }
    updateEnabled();
  }

  /** {@inheritDoc} */
  @Override
  protected void updateEnabled() {
    // Disabled whenever the system is not editable, regardless of selection.
    if (!isEditable()) {
      setEnabled(false);
    } else {
      setEnabled(card != null);
    }
  }
}
