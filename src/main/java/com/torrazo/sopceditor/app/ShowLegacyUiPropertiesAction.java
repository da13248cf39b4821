/*
 * Shows, for debugging, the text form of the project's legacy PTF-format UI property tree in a
 * dialog, fetched from the editor's current model each time the action runs.
 */
package com.torrazo.sopceditor.app;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.altNode.AltNode;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ShowLegacyUiPropertiesAction extends ActionWithId {

   private IEditor <EnsembleModel>  editor;

   public ShowLegacyUiPropertiesAction(IEditor <EnsembleModel> editor) {
      super(EditorResource.DEBUG_SHOW_LEGACY_UI_PROPERTIES.toString());
      setAcceleratorKey(EditorResource.DEBUG_SHOW_LEGACY_UI_PROPERTIES_ACCELERATOR);
      setMnemonic(EditorResource.DEBUG_SHOW_LEGACY_UI_PROPERTIES_MNEMONIC);
      this.editor = editor;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      
      // Before any load, this holds only a file root node carrying the legacy property file path.
      AltNode node = editor.getModel().getProjectProperties().legacyUiProperties;
      UiUtils.showTextDialog(editor, EditorResource.DEBUG_LEGACY_UI_PROPERTIES_TITLE.toString(), node.toString());
   }
   
}
