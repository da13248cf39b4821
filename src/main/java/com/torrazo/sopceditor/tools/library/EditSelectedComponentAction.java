package com.torrazo.sopceditor.tools.library;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.utilities.AltString;

import java.awt.event.ActionEvent;

import javax.swing.JTree;

/**
 * Action initiated by the user requesting that the selected
 * item in the catalog be edited.
 */
public class EditSelectedComponentAction extends ModuleLibraryAction {
  /**
   * Kept as the editor-tool type so the task and the editor can be reached from actionPerformed.
   */
  private IEditorTool<EnsembleModel> tool;

  /**
   * Create an action that can be used to edit the selected component.
   *
   * @param tool the tool context which will be used to perform the edit
   * @param tree the tree whose selection determines the component
   *             to be edited
   */
  public EditSelectedComponentAction(ModuleLibraryTool tool, JTree tree) {
    super(EditorResource.EDIT_COMPONENT.toString(), tree, tool);
    this.tool = tool;
  }

  /** {@inheritDoc} */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The action is disabled whenever no card is selected, so the task normally receives a
    // non-null card.
    IEditorTask task = new EditComponentTask(tool, getSelectedCard());
    tool.getEditor().runTask(task);
  }

  /** {@inheritDoc} */
  @Override
  protected void updateEnabled() {
    ICatalogCard2 c = getSelectedCard();
    if (c == null) {
      setEnabled(false);
    } else {
      boolean isUpgradeable = AltString.stringToBoolean(c.getTag2(ElementUtils.ECommonTags.COMPONENT_UPGRADEABLE.name()));
      boolean isEditable = AltString.stringToBoolean(c.getTag2(ElementUtils.ECommonTags.COMPONENT_EDITABLE.name()));
      // Unlike the base class, this ignores whether the system is editable; only the card's two
      // tags decide.
      setEnabled(isEditable | isUpgradeable);

      // When a card is both upgradeable and editable, the upgrade label wins.
      String text = (isUpgradeable ? EditorResource.UPGRADE_COMPONENT : EditorResource.EDIT_COMPONENT).toString();
      setName(text);
    }
  }
}
