/*
 * Adds a module either from a library catalog card or from an element class. addModule turns the
 * card into an element class and shows an error task if that fails. addModuleFromElementClass asks
 * the user to confirm when the class is a legacy class with a bind program. When the ensemble
 * already holds the same component in another version, it offers to use that existing version
 * instead. The module itself is created by an AddModuleTask that the editor runs.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.MessageDisplayTask;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.extensions.ILegacyModuleClass;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

public class AddModuleUtil {

   public static void addModule(ICatalogCard card, IEditorTool<EnsembleModel> tool) {
      MessageLogger logger = MessageLogger.create();
      IElementClass<? extends IModule> ec;
      // ICatalogCard2 cards take the logger, so any messages from the lookup land in the same list
      // that is shown on failure. Plain cards report nothing there.
      if (card instanceof ICatalogCard2) {
         ICatalogCard2 card2 = (ICatalogCard2) card;
         ec = (IElementClass<? extends IModule>) card2.getObject(IElementClass.class, logger);
      } else {
         ec = (IElementClass<? extends IModule>) card.getObject(IElementClass.class);
      }
      if (ec == null) {
         String name = EditorUtils.getDisplayName(card);
         String text = MessageFormat.format(EditorResource.NULL_ELEMENT_CLASS_ERROR_FORMAT.toString(), name);
         IMessage message = Messages.createError(text);
         logger.receiveMessage(message);
         // The error is added to the logger before its messages are read, so the dialog shows it
         // together with any lookup messages.
         MessageDisplayTask task = new MessageDisplayTask(EditorResource.COULD_NOT_CREATE_COMPONENT_TASK_TITLE.toString(), logger
            .getMessages());
         tool.getEditor().runTask(task);
         return;
      }
      addModuleFromElementClass(ec, tool);
   }

   public static void addModuleFromElementClass(IElementClass<? extends IModule> ec, IEditorTool<EnsembleModel> tool) {
      boolean okToAdd = confirmIfBindProgramExists(tool, ec);
      if (!okToAdd) {
         return;
      }
      IElementClass existingEC = getExistingElementClass(tool, ec);
      // If the versions compare equal, no prompt appears and the requested class is kept. If the
      // user declines, nothing is added. If the user accepts, the existing class replaces the
      // requested one.
      if (existingEC != null && EditorUtils.compareVersions(ec.getVersion(), existingEC.getVersion()) != 0) {
         okToAdd = confirmToUseExistingVersion(tool, ec, existingEC);
         if (!okToAdd) {
            return;
         }
         ec = existingEC;
      }
      AddModuleTask task = new AddModuleTask(tool, ec);
      tool.getEditor().runTask(task);
   }

   private static boolean confirmToUseExistingVersion(IEditorTool<EnsembleModel> tool,
      IElementClass<? extends IModule> newElementClass, IElementClass oldElementClass) {
      String format = EditorResource.DIFFERENT_VERSION_IN_SYSTEM_FORMAT.toString();
      String moduleClassName = newElementClass.getDisplayName();
      String message = MessageFormat.format(format, moduleClassName, oldElementClass.getVersion().getShortString(), newElementClass
         .getVersion().getShortString());
      String title = EditorResource.DIFFERENT_VERSION_IN_SYSTEM_TITLE.toString();
      int result = JOptionPane.showConfirmDialog(UiUtils.getWindow(tool.getEditor().getComponent()), message, title,
         JOptionPane.YES_NO_OPTION);
      // Any answer other than Yes, including closing the dialog, counts as a refusal.
      if (result == JOptionPane.YES_OPTION) {
         return true;
      }
      return false;
   }

   private static IElementClass getExistingElementClass(IEditorTool<EnsembleModel> tool,
      IElementClass<? extends IModule> elementClass) {
      // A name and the same name with the "_classic" suffix count as one component. For example,
      // with "uart", classicEcName is "uart_classic" and modernEcName stays "uart". With
      // "uart_classic", modernEcName becomes "uart". A match on either name counts.
      String CLASSIC = "_classic";
      Ensemble ensemble = tool.getModel().getEnsemble();
      List<IModule> modules = ensemble.getModules();
      String classicEcName = elementClass.getName();
      if (!classicEcName.endsWith(CLASSIC)) {
         classicEcName += CLASSIC;
      }
      String modernEcName = elementClass.getName();
      if (modernEcName.endsWith(CLASSIC)) {
         modernEcName = modernEcName.substring(0, modernEcName.length() - CLASSIC.length());
      }
      // Returns the first module, in ensemble order, whose class name matches either form, or null
      // if none does.
      for (IModule module : modules) {
         IElementClass existingEC = module.getElementClass();
         String existingEcName = existingEC.getName();
         if (modernEcName.equals(existingEcName)) {
            return existingEC;
         }
         if (classicEcName.equals(existingEcName)) {
            return existingEC;
         }
      }
      return null;
   }

   private static boolean confirmIfBindProgramExists(IEditorTool<EnsembleModel> tool, IElementClass<? extends IModule> ec) {
      if (ec.hasExtension(ILegacyModuleClass.class)) {
         ILegacyModuleClass lmc = ec.getExtension(ILegacyModuleClass.class);
         // A class without the legacy extension, or without a bind program, passes without a
         // dialog.
         if (lmc != null && lmc.hasBindProgram()) {
            String format = EditorResource.UNSUPPORTED_LEGACY_COMPONENT_FORMAT.toString();
            String moduleClassName = ec.getDisplayName();
            String message = MessageFormat.format(format, moduleClassName);
            String title = EditorResource.UNSUPPORTED_LEGACY_COMPONENT_DIALOG_TITLE.toString();
            int result = JOptionPane.showConfirmDialog(UiUtils.getWindow(tool.getEditor().getComponent()), message, title,
               JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
               return false;
            }
         }
      }
      return true;
   }
}
