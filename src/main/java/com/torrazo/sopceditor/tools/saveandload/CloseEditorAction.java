package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;

import java.awt.event.ActionEvent;

/**
 * An action that closes the editor.
 * 
 * <p>
 * This action is implemented by letting the tool try to
 * close the editor, and then just having this action 
 * do nothing if the tool fails.
 * </p>
 *
 */
public class CloseEditorAction extends SaveAndLoadToolAction {
   
   /**
    * Takes the exit label, accelerator and mnemonic from editor resources, under the EXIT action
    * id.
    */
   public CloseEditorAction(SaveAndLoadTool tool) {
      super(tool, EditorResource.EXIT.toString(), ActionId.EXIT);
      setAcceleratorKey(EditorResource.EXIT_ACCELERATOR);
      setMnemonic(EditorResource.EXIT_MNEMONIC);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Exit is left to the tool. If the tool declines, this action does nothing further.
      getTool().tryToExit();
   }

}
