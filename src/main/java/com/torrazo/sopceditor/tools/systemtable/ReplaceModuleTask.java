/*
 * Replaces an existing module in an ensemble with a fresh instance of a given element class, as a
 * task run by the editor. run creates the instance, wraps the task's logger for messages and hands
 * a ReplaceModuleEdit to the executor so the change can be undone.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.actions.ReplaceModuleEdit;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;

import java.util.logging.Logger;

/**
 * Represents the replace module task.
 */
public class ReplaceModuleTask implements IEditorTask {
   private Ensemble ensemble;
   private IModule oldModule;
   private IUndoableEditExecutor executor;

   /**
    * Element class whose newInstance supplies the replacement module.
    */
   private IElementClass<?> ec;

   public ReplaceModuleTask(IUndoableEditExecutor executor,
                            Ensemble ensemble,
                            IModule oldModule,
                            IElementClass<?> ec) {
      this.executor = executor;
      this.ensemble = ensemble;
      this.oldModule = oldModule;
      this.ec = ec;
   }

   public String getDescription() {
      return EditorResource.REPLACE_MODULE_TASKNAME.toString();
   }

   public void run(Logger logger) {
      Object o = ec.newInstance();
      // If the class does not produce an IModule, the task ends quietly without making any edit.
      if (o instanceof IModule) {
         IModule newModule = (IModule) o;
         IMessageLogger messageLogger = new MessageLoggerAdapter(logger);
         ReplaceModuleEdit edit = new ReplaceModuleEdit(ensemble,
               oldModule, newModule, messageLogger);
         executor.executeUndoableEdit(edit);
      }
   }

   public boolean showProgress() {
      // No progress display is requested for this task.
      return false;
   }
}
