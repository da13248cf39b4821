/*
 * Opens an editor for the component that a catalog card describes. run turns the card into an
 * element class. If the class's editable extension gives an ensemble, a new SopcEditor starts on a
 * model that wraps that ensemble with the current library and project properties. Otherwise the
 * class opens in the component editor after its class file is checked, and the search path update
 * is tied to that editor closing. Problems are reported as error messages through the task's
 * logger.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.componenteditor.app.ComponentEditor;
import com.torrazo.componenteditor.util.ComponentEditorUtils;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.app.SopcEditor;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.components.tclmodule.LiveModuleClass;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.extensions.IEditableElementClass;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.util.UiUtils;

import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class EditComponentTask implements IEditorTask {
   private EnsembleModel model;
   private ICatalogCard2 card;
   private IEditorTool<EnsembleModel> tool;

   public EditComponentTask(IEditorTool<EnsembleModel> tool, ICatalogCard2 card) {
      this.tool = tool;
      // The model is read once, here, so the task works on the model the tool had when the task
      // was built.
      this.model = tool.getModel();
      this.card = card;
   }

   public String getDescription() {
      return EditorResource.RUNNING_COMPONENT_EDITOR_TASKNAME.toString();
   }

   public void run(Logger logger) {
      IMessageLogger messageLogger = new MessageLoggerAdapter(logger);
      IElementClass<? extends IModule> editable = (IElementClass<? extends IModule>) getCard().getObject(IElementClass.class,
         messageLogger);
      // If the element class is null, the task ends without its own error message. Any messages
      // from the lookup have already gone to the logger.
      if (editable != null) {
         Ensemble ensemble = null;
         IEditableElementClass eec = editable.getExtension(IEditableElementClass.class);
         if (eec != null) {
            ensemble = (Ensemble) eec.getObject(Ensemble.class);
         }
         if (ensemble != null) {
            EnsembleModel ensembleModel = getModel();
            Conan library = ensembleModel.getLibrary();
            ProjectProperties properties = ensembleModel.getProjectProperties();
            // The new model shares the parent's library and project properties objects.
            EnsembleModel subensembleModel = new EnsembleModel(ensemble, library, properties);
            SopcEditor editor = new SopcEditor();
            editor.runGui(subensembleModel);
         } else {
            // If file stays null, the existence and read checks below are skipped, and the
            // component editor still opens with a null file.
            File file = null;
            // Live module classes open with no file. For all other classes, the class file is
            // required; a class without the editable extension has none.
            if (eec == null || eec.getObject(LiveModuleClass.class) == null) {
               // eec can still be null here, because the condition above also passes when eec is
               // null.
               file = eec != null ? eec.getClassFile() : null;
               if (file == null) {
                  messageLogger.receiveMessage(Messages.createError(EditorResource.MISSING_COMPONENT_FILE_INTERNAL_ERROR
                     .toString()));
               }
            }
            // A missing or unreadable file stops the task before the editor opens, and the error
            // message includes the file's path.
            if (file != null && !file.exists()) {
               String text = MessageFormat.format(EditorResource.ERROR_MISSING_COMPONENT_FILE_FORMAT.toString(), file.getPath());
               messageLogger.receiveMessage(Messages.createError(text));
               return;
            }
            if (file != null && !file.canRead()) {
               String text = MessageFormat.format(EditorResource.ERROR_READING_COMPONENT_FILE_FORMAT.toString(), file.getPath());
               messageLogger.receiveMessage(Messages.createError(text));
               return;
            }
            Conan conan = getModel().getLibrary();
            File projectDir = getModel().getProjectProperties().getProjectDirectory();
            JComponent component = getTool().getEditor().getComponent();
            Window window = UiUtils.getWindow(component);
            // Same debug check as CreateNewComponentAction, so both editor entry points behave the
            // same way.
            boolean debug = EditorUtils.isDebugMenuEnabled(getModel().getProjectProperties());
            ComponentEditor editor = ComponentEditorUtils.editComponent(window, conan, projectDir, editable, file, debug,
               "avalon_slave");
            IpSearchPathUtils.updateAlteraSearchPathAfterComponentEditorCloses(editor, getTool());
         }
      }
   }

   private ICatalogCard2 getCard() {
      return card;
   }

   private EnsembleModel getModel() {
      return model;
   }

   private IEditorTool<EnsembleModel> getTool() {
      return tool;
   }

   public boolean showProgress() {
      // Returns false, while AddModuleTask returns true.
      return false;
   }
}
