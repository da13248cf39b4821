/*
 * Opens the editor for the single selected module by running an EditModuleTask through the
 * editor's task runner. Holding shift or control when the action fires picks a test or debug
 * editor style. The action is enabled only when the model is editable, exactly one module is
 * selected and that module has an editor.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.IUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public class EditModuleAction extends ModuleAction
{
   public EditModuleAction (SystemTable table, SystemTableTool tool)
   {
      super (EditorResource.EDIT_MODULE.toString(), ActionId.EDIT_MODULE, table, tool);
      setAcceleratorKey (EditorResource.EDIT_MODULE_ACCELERATOR);
      setMnemonic (EditorResource.EDIT_MODULE_MNEMONIC);
   }

   @Override
   public void actionPerformed (ActionEvent e)
   {
      // Remove any editor that's open
      removeEditor ();
      IModule module = getSelectedModule ();
      if (module != null)
      {
         // Style choice, traced: no modifiers gives Normal; control from a button or wrangled
         // source gives Debug; shift gives Test. Shift wins when both keys are held because it is
         // checked last.
         EditModuleTask.EditorStyle style = EditModuleTask.EditorStyle.Normal;
         
         boolean ctrlPressed = ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
         boolean shiftPressed = ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0);

         // The control key is only honoured when the event comes from a button or a wrangled
         // control, since a double click on a module gives no way to tell whether the
         // control key was held.
         Object source = e.getSource();
         if (!(source instanceof JButton) && !(source instanceof IUiWrangler))
            ctrlPressed = false;

         if (ctrlPressed)
            style = EditModuleTask.EditorStyle.Debug;
         if (shiftPressed)
            style = EditModuleTask.EditorStyle.Test;

         // The task is built for an existing module, not one being added, and with no enclosing
         // edit.
         EditModuleTask task = new EditModuleTask (getTool (), module, style, false, null);
         getTool().getEditor ().runTask (task);
      }
   }

   @Override
   protected void updateEnabled ()
   {
      if (!isEditable ())
      {
         setEnabled (false);
         return;
      }
      IModule module = getSelectedModule ();
      boolean enable = module != null;
      if (module != null)
      {
         enable = EditorUtils.hasEditor (module);
      }
      setEnabled (enable);
   }
}
