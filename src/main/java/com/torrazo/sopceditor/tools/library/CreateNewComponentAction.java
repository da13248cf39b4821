/*
 * Opens the component editor on a new component for the current library and project directory. The
 * constructor picks the button label or the menu label; only the menu form gets an accelerator and
 * a mnemonic. Once the editor is open, the search path update is tied to that editor closing.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.componenteditor.app.ComponentEditor;
import com.torrazo.componenteditor.util.ComponentEditorUtils;
import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;
import java.io.File;

public class CreateNewComponentAction extends ActionWithId {
   private ModuleLibraryTool tool;

   public CreateNewComponentAction(ModuleLibraryTool tool, boolean button) {
      // When button is true, the button label is used and no keyboard shortcut is set.
      super(button ? EditorResource.CREATE_NEW_COMPONENT_BUTTON_LABEL.toString() : EditorResource.CREATE_NEW_COMPONENT_MENUITEM
         .toString(), ActionId.NEW_COMPONENT);
      if (!button) {
         setAcceleratorKey(EditorResource.CREATE_NEW_COMPONENT_ACCELERATOR);
         setMnemonic(EditorResource.CREATE_NEW_COMPONENT_MNEMONIC);
      }
      this.tool = tool;
   }

   protected ModuleLibraryTool getTool() {
      return tool;
   }

   public void actionPerformed(ActionEvent e) {
      Conan conan = getTool().getModel().getLibrary();
      File projectDir = getTool().getModel().getProjectProperties().getProjectDirectory();
      ComponentEditor editor = ComponentEditorUtils.editNewComponent(UiUtils.getWindow(getTool().getEditor().getComponent()),
         conan, projectDir, EditorUtils.isDebugMenuEnabled(getTool().getModel().getProjectProperties()), "avalon_slave");
      IpSearchPathUtils.updateAlteraSearchPathAfterComponentEditorCloses(editor, getTool());
   }
}
