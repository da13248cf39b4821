/*
 * Creates one module from an element class and adds it to the editor's ensemble. run creates an
 * instance and gives it a name that is unique within the ensemble. It then sets initial parameter
 * values for this tool context and adds the module through an AddModuleEdit. If the module has an
 * editor, the edit is executed at once and handed to an EditModuleTask; otherwise the tool runs it
 * as an undoable edit.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.componenteditor.util.Messages;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.sopceditor.actions.AddModuleEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.systemtable.EditModuleTask;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class AddModuleTask implements IEditorTask {

   private IElementClass<? extends IModule> elementClass;
   private IEditorTool<EnsembleModel> tool;

   public AddModuleTask(IEditorTool<EnsembleModel> tool, IElementClass<? extends IModule> elementClass) {
      this.tool = tool;
      this.elementClass = elementClass;
   }

   public String getDescription() {
      return EditorResource.ADD_MODULE_TASK_DESCRIPTION.toString();
   }

   public void run(Logger logger) {
      MessageLoggerAdapter ml = new MessageLoggerAdapter(logger);
      IModule module = null;
      try {
         // If the constructor fails, only its stack trace is logged, at debug level. The null
         // check below then reports the error that the user sees.
         module = elementClass.newInstance();
      } catch (Exception e) {
         String stackTrace = EditorUtils.getStackTrace(e);
         ml.receiveMessage(Messages.createDebug(stackTrace));
      }
      if (module == null) {
         String name = EditorUtils.getDisplayName(elementClass);
         String text = MessageFormat.format(EditorResource.NULL_COMPONENT_INSTANCE_ERROR_FORMAT.toString(), name);
         ml.receiveMessage(Messages.createError(text));
         return;
      }
      // The name is chosen before the edit is built, so the module joins the ensemble already
      // named.
      String name = EditorUtils.getNewModuleName(tool.getModel().getEnsemble(), module);
      module.setName(name);
      if (module.hasExtension(IModuleSetInitialParameterValues.class)) {
         IModuleSetInitialParameterValues setter = module
            .getExtension(IModuleSetInitialParameterValues.class);
         if (setter != null) {
            setter.setInitialParameterValues(IModuleSetInitialParameterValues.EToolContext.SOPC_BUILDER);
         }
      }
      AddModuleEdit add = new AddModuleEdit(tool.getModel().getEnsemble(), module, tool.getModel().getLibrary());
      // The edit is executed before the edit task starts, so the module is already in the ensemble
      // while its editor runs. The executed edit object is also passed to that task.
      if (EditorUtils.hasEditor(module)) {
         add.execute();
         EditModuleTask task = new EditModuleTask(tool, module, EditModuleTask.EditorStyle.Normal, true, add);
         tool.getEditor().runTask(task);
      } else {
         tool.executeUndoableEdit(add);
      }
   }

   public boolean showProgress() {
      return true;
   }
}
