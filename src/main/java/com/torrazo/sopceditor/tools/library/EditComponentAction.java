/*
 * Action labelled with the given title. When triggered, it builds an EditComponentTask for its
 * catalog card and hands it to the tool's editor to run, instead of doing the editing itself.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditComponentAction extends AbstractAction {
   private IEditorTool<EnsembleModel> tool;
   private ICatalogCard2 card;

   public EditComponentAction(IEditorTool<EnsembleModel> tool, String title, ICatalogCard2 card) {
      super(title);
      this.tool = tool;
      this.card = card;
   }

   public void actionPerformed(ActionEvent e) {
      IEditorTask task = new EditComponentTask(tool, card);
      tool.getEditor().runTask(task);
   }
}
