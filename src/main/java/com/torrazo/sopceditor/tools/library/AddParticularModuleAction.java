/*
 * Action tied to one catalog card, fixed at construction, and labelled with the given name. When
 * triggered, it adds a module from that card through AddModuleUtil. Its base receives null as the
 * second argument.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.tools.EnabledForEditableSystemAction;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

public class AddParticularModuleAction extends EnabledForEditableSystemAction {
   private ICatalogCard card;
   private IEditorTool<EnsembleModel> tool;

   public AddParticularModuleAction(String name, ICatalogCard card, IEditorTool<EnsembleModel> tool) {
      super(name, null);
      this.tool = tool;
      this.card = card;
   }

   public void actionPerformed(ActionEvent e) {
      AddModuleUtil.addModule(card, tool);
   }
}
