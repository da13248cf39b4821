/*
 * Runs the editor for one module through EditorUtils.runEditor. It hands over the tool, the
 * module, whether the module is being added, a message logger adapted from the task's logger, the
 * editor style and an optional enclosing edit. While the editor runs the model is set
 * non-editable. Editability is restored in the finally block even when the editor throws.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;

import java.util.logging.Logger;

public class EditModuleTask implements IEditorTask
{
   private IModule module;
   private IEditorTool<EnsembleModel> tool;
   private EditorStyle style;
   boolean moduleBeingAdded;
   private UndoableCommandEdit edit;
   
   /**
    * Normal, Debug or Test, chosen by EditModuleAction from the control and shift keys.
    */
   public enum EditorStyle { Normal, Debug, Test };
   public EditModuleTask (IEditorTool<EnsembleModel> tool, IModule module, EditorStyle editorStyle, boolean moduleBeingAdded, UndoableCommandEdit edit)
   {
      this.module = module;
      this.tool = tool;
      this.style  = editorStyle;
      this.moduleBeingAdded = moduleBeingAdded;
      this.edit = edit;
   }

   IModule getModule ()
   {
      return module;
   }

   IEditorTool<EnsembleModel> getTool()
   {
      return tool;
   }
   
   @Override
   public String getDescription ()
   {
      return EditorResource.EDIT_MODULE_TASK_DESCRIPTION.toString ();
   }

   @Override
   public void run (Logger logger)
   {
      getTool().getModel ().setEditable (false);
      IMessageLogger messageLogger = new MessageLoggerAdapter (logger);
      try
      {
         EditorUtils.runEditor (getTool (), getModule (), moduleBeingAdded, messageLogger, style, edit);
      }
      catch (RuntimeException e)
      {
         throw e;
      }
      finally 
      {
         getTool().getModel ().setEditable (true);
      }
   }

   @Override
   public boolean showProgress ()
   {
      // Progress is shown only for modules that carry an external editor extension.
      boolean showProgress = module.hasExtension(IExternalModuleEditor.class);
      return showProgress;
   }
}
