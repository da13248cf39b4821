/*
 * Adds a module for the catalog card currently selected in the library tree. Nothing happens if no
 * card is selected.
 */
package com.torrazo.sopceditor.tools.library;

import java.awt.event.ActionEvent;

import javax.swing.JTree;

public class AddSelectedModuleAction extends ModuleLibraryAction {
   public AddSelectedModuleAction(String name, JTree tree, ModuleLibraryTool tool) {
      super(name, tree, tool);
   }

   public void actionPerformed(ActionEvent e) {
      if (getSelectedCard() != null) {
         AddModuleUtil.addModule(getSelectedCard(), getTool());
      }
   }
}
