/*
 * Opens a system file in the editor and replaces the current model with the loaded one. run picks
 * a library, which is reused when the file lies in the current project directory and rebuilt
 * otherwise. For PTF files it first runs warnIfPtfUpgrade. That step can switch to an existing
 * .sopc sibling, abort, hand off to the classic builder and exit, or back up the PTF and offer a
 * modal dialog for upgrading custom components. The file is then loaded through EnsembleIO, and
 * the new model is installed on the Swing event thread. setOwner must be called before run for the
 * upgrade dialog to get a parent.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.componenteditor.app.ComponentEditor;
import com.torrazo.componenteditor.app.ComponentModel;
import com.torrazo.componenteditor.util.ComponentEditorUtils;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.ClassicSopcBuilderUtils;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUiUtils;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleIO;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IEditableElementClass;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTaskWithOwner;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class LoadEnsembleTask implements IEditorTask, IEditorTaskWithOwner
{

   /**
    * Can be replaced by warnIfPtfUpgrade with the .sopc sibling, so every later getFile call sees
    * the replacement.
    */
   private File file;
   private IEditor<EnsembleModel> editor;
   /**
    * Parent of the component-upgrade dialog built in showUpgradeDialog.
    */
   private JDialog owner;

   public LoadEnsembleTask(File file, IEditor<EnsembleModel> editor)
   {
      this.file   = file;
      this.editor = editor;
   }
   
   public void setOwner(JDialog owner)
   {
      this.owner = owner;
   }

   public String getDescription()
   {
      return EditorResource.OPEN_SYSTEM_TASK_DESCRIPTION.toString();
   }

   IEditor<EnsembleModel> getEditor()
   {
      return editor;
   }

   File getFile()
   {
      return file;
   }

   public void run(Logger logger)
   {
      // Computed before warnIfPtfUpgrade may swap the file, so it stays true even when the user
      // opens the existing .sopc instead.
      boolean loadingPtf   = EditorFileUtils.isPtfFile(getFile());
      IMessageLogger messageLogger = new MessageLoggerAdapter(logger);
      Conan lib            = getEditor().getModel().getLibrary();
      
      File oldProjectDir = getEditor().getModel().getProjectProperties().getProjectDirectory().getAbsoluteFile();
      File newProjectDir = getFile().getParentFile().getAbsoluteFile();
      // The current library is reused only when the new file's parent equals the current project
      // directory. Otherwise a library is created for the new directory with the current Quartus
      // root.
      if (!oldProjectDir.equals(newProjectDir)) {
         File quartusRootdir = getEditor().getModel().getProjectProperties().getQuartusRootdir();
         lib = LibraryFactory.createLibrary(quartusRootdir, newProjectDir.getAbsolutePath(), messageLogger);
      }
      
      // False when the user cancels, when the PTF is not a system file or was generated, or when
      // the classic builder was chosen. Non-PTF files always return true.
      boolean keepGoing = warnIfPtfUpgrade(lib);
      if (keepGoing == false) {
         return;
      }
      
      // Final copies let the event-thread runnable below capture the chosen library and loaded
      // ensemble.
      final Conan library = lib;
      // Loading uses getFile, which may by now be the swapped .sopc; a null result leads to the
      // error logged below.
      final Ensemble ensemble = EnsembleIO.loadEnsemble(getFile(), lib, messageLogger);
      if (ensemble != null)  {
         // The Quartus project name is guessed here, before the runnable, from the file and its
         // directory.
         final String quartusProjectName = EditorFileUtils.guessQuartusProjectName(getFile().getParentFile(), getFile());
         EventQueue.invokeLater(new Runnable()
         {
            public void run()
            {
               // The current model's properties object is changed in place and then shared with
               // the new model.
               ProjectProperties properties = getEditor().getModel().getProjectProperties();
               properties.setQuartusProject(quartusProjectName);
               // A PTF import gets a .sopc file name, so a later save does not target the PTF.
               properties.setEnsembleFile(EditorFileUtils.ensureSopcFileSuffix(getFile()));
               properties.setProjectDirectory(getFile().getParentFile());
               
               EditorUtils.setQuartusProjectInfo(ensemble, properties);
               EditorUtils.updateEnvironmentForLegacySopcBuilderProcesses(library, properties.getProjectDirectory());
               
               EnsembleModel model = new EnsembleModel(
                     ensemble, library, properties);
               // Loaded before the model is installed, so the table takes its filter from the
               // list that is saved.
               properties.loadUiProperties(".sopc_builder/preferences.xml");
               getEditor().setModel(model);
               if (loadingPtf) {
                  // Set after setModel, on the installed model, so the PTF import is shown as
                  // changed.
                  model.setUnsavedChanges(true);
               }
               // Cleared after the model swap, so undo cannot reach edits made to the previous
               // system.
               getEditor().clearUndoHistory();
            }


         });
      } else {
         // A failed load is reported only through the task's logger, and the editor keeps its
         // current model.
         String format = EditorResource.SYSTEM_COULD_NOT_BE_LOADED_FORMAT.toString();
         String message = MessageFormat.format(format, getFile().getAbsolutePath());
         IMessage error = Messages.createError(message);
         messageLogger.receiveMessage(error);
      }
   }

   /**
    * Returns whether run should go on loading. Non-PTF files return true at once. For PTF files
    * the dialogs decide, and this method may replace the file field.
    */
   private boolean warnIfPtfUpgrade(Conan library)
   {
      if (EditorFileUtils.isPtfFile(getFile())) {
         String oldFilename = getFile().getAbsolutePath();
         // Builds the sibling path by removing the suffix and appending the SOPC suffix, so
         // "/proj/cpu.ptf" becomes "/proj/cpu." plus that suffix.
         String newFilename = EditorFileUtils.removeSuffix(oldFilename) 
            + "." + EditorResource.SOPC_FILE_SUFFIX.toString();
         File newFile = new File(newFilename);
         // Read once; the same text is parsed here and later written out as the backup.
         String oldFileContents = AltFile.readFile(oldFilename);
         AltNode ptfFile = EditorFileUtils.getPtf(oldFileContents);
         boolean isSopcSystem = EditorFileUtils.isSopcSystemPtf(ptfFile);
         if (!isSopcSystem) {
            String format = EditorResource.PTF_IS_NOT_SYSTEM_PTF_FILE_FORMAT.toString();
            String text = MessageFormat.format(format, getFile().getName());
            JOptionPane.showMessageDialog(UiUtils.getWindow(getEditor().getComponent()), text,
                  EditorResource.PTF_IS_NOT_SYSTEM_PTF_FILE_TITLE.toString(),
                  JOptionPane.ERROR_MESSAGE);
            return false;
         }
         
         boolean generatedPtf = EditorFileUtils.isPtfCreatedByNewSopcBuilder(ptfFile);
         
         if (newFile.exists()) {
            String text = EditorResource.OPENING_PREVIOUSLY_UPGRADED_PTF_FILE_WARNING.toString();
            Object[] options = new Object[] { 
                  EditorResource.OPEN_SOPC_FILE.toString(),
                  EditorResource.OPEN_PTF_FILE.toString()};
            int value = JOptionPane.showOptionDialog(
                  UiUtils.getWindow(getEditor().getComponent()),
                  text,
                  EditorResource.PREVIOUSLY_UPGRADED_PTF_TITLE.toString(),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

            // Only the first option (open the .sopc) switches files and skips the remaining
            // checks. Choosing the PTF or closing the dialog continues with the upgrade path.
            if (value == 0) {
               this.file = newFile;
               return true;
            }
         }
         // This check runs after the existing-.sopc prompt, so a generated PTF can still be
         // bypassed by opening its .sopc.
         if (generatedPtf) {
            String format = EditorResource.CANT_IMPORT_GENERATED_PTF_FILE_FORMAT.toString();
            String text = MessageFormat.format(format, getFile().getName());
            JOptionPane.showMessageDialog(UiUtils.getWindow(getEditor().getComponent()), text,
                  EditorResource.CANT_IMPORT_GENERATED_PTF_FILE_TITLE.toString(),
                  JOptionPane.ERROR_MESSAGE);
            return false;
         }

         String version = EditorFileUtils.getPtfVersion(ptfFile);
         String format = EditorResource.UPGRADE_PTF_FILE_QUESTION_FORMAT.toString();
         String text = MessageFormat.format(format, getFile().getName(), version, newFile.getName()); 
         Object[] options = new Object[] {
            EditorResource.UPGRADE_PTF_SYSTEM.toString(),
            EditorResource.OPEN_PTF_SYSTEM_IN_CLASSIC_SOPC_BUILDER.toString(),
            EditorResource.UPGRADE_PTF_MORE_INFORMATION.toString(),
            EditorResource.CANCEL.toString()};
         int value = JOptionPane.CANCEL_OPTION;
         // Option index 2 ("more information") shows help and re-asks. Indexes 0, 1, 3 and a
         // closed dialog (-1) end the loop.
         do {
            value = JOptionPane.showOptionDialog(UiUtils.getWindow(getEditor().getComponent()), text,
               EditorResource.UPGRADE_PROJECT_FILE_TITLE.toString(),
               JOptionPane.YES_NO_CANCEL_OPTION,
               JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            if (value == 2) {
               showMoreInformation();
            }
         } while (value == 2);
         if (value == 0) {
            // The original PTF is kept as the old name plus "." and its version, for example
            // "cpu.ptf.1.0" when the version is "1.0".
            String backupFilename = oldFilename + "." + version;
            AltFile.writeFile(backupFilename, oldFileContents);
            boolean keepGoing = warnAboutUnupgradedComponents(library, ptfFile);
            return keepGoing;
         } else {
            // Index 1 hands the PTF to the classic builder. Cancel and a closed dialog fall
            // through to return false.
            if (value == 1) {
               File projectDirectory = getFile().getAbsoluteFile().getParentFile();
               // Set first because runClassicSopcBuilder receives these properties.
               getEditor().getModel().getProjectProperties().setProjectDirectory(projectDirectory);
               boolean success = ClassicSopcBuilderUtils.runClassicSopcBuilder(getFile(), getEditor().getModel().getProjectProperties());
               if (!success) {
                  JOptionPane.showMessageDialog(UiUtils.getWindow(getEditor().getComponent()),
                     EditorResource.ERROR_RUNNING_CLASSIC_SOPC_BUILDER.toString());
               } else {
                  // The window is hidden on the event thread, and this call waits for that before
                  // the delay starts.
                  UiUtils.invokeAndWait(new Runnable() {
                     
                     @Override
                     public void run()
                     {
                        UiUtils.getWindow(getEditor().getComponent()).setVisible(false);
                     }
                  });
                  // Waits 30000 ms, then calls EditorUiUtils.exit with status 0.
                  Utilities.sleep(30000);
                  EditorUiUtils.exit(0);
               }
               return false;
            }
            return false;
         }
      }
      return true;
   }

   private boolean warnAboutUnupgradedComponents(Conan library, AltNode ptfFile)
   {
      List<String> unupgradedComponentEditorComponents = getOldCustomComponentClasses(ptfFile, library);
      // The dialog appears only when at least one component needs an upgrade; its result is
      // returned as is.
      if (unupgradedComponentEditorComponents.size() > 0) {
         boolean keepGoing = showUpgradeDialog(library, unupgradedComponentEditorComponents);
         return keepGoing;
      }
      return true;
   }

   private boolean showUpgradeDialog(
         Conan library,
         List<String> unupgradedComponentEditorComponents)
   {
      // Modal, so setVisible below blocks until a button or the close box disposes the dialog.
      final JDialog dialog = new JDialog(owner, 
            EditorResource.CUSTOM_COMPONENT_UPGRADE_TITLE.toString(),
            true);
      // Two columns: each component row holds its name label on the left and its upgrade button on
      // the right.
      JPanel panel = new JPanel(new MigLayout("wrap 2,gap 5"));
      panel.add(new JLabel(EditorResource.COMPONENT_UPGRADE_INSTRUCTIONS.toString()),
            "span 2,pad 5 5 5 5,gapbottom 15");
      panel.add(new JLabel(
            EditorResource.COMPONENT_LIST_TITLE.toString()),
            "gaptop 10,span 2");
      for (final String compName : unupgradedComponentEditorComponents) {
         final JLabel label = new JLabel(compName);
         panel.add(label, "gapleft 10,sizegroup upgradeLabels");
         
         final String upgradeText = MessageFormat.format(
               EditorResource.UPGRADE_COMPONENT_BUTTON_FORMAT.toString(),
               compName);
         AbstractAction action = new AbstractAction(upgradeText) {
            
            public void actionPerformed(ActionEvent e)
            {
               // The button is disabled and relabelled at once, and opening the component editor
               // is deferred to a later event.
               setEnabled(false);
               putValue(NAME, EditorResource.RUNNING_COMPONENT_EDITOR.toString());
               EventQueue.invokeLater(new Runnable() {
                  
                  public void run()
                  {
                     runComponentEditor();
                  }
               });
            }

            void runComponentEditor()
            {
               // Looks the component up by class name with no version. If the card, element class
               // or editable extension is null, the method returns without opening an editor.
               ICatalogCard card = library.findCatalogCard(IElementClass.class, IModule.class, compName, null, null);
               if (card == null) {
                  return;
               }
               
               IElementClass<?> ec = (IElementClass<?>) card.getObject(IElementClass.class);
               if (ec == null) {
                  return;
               }
               
               IEditableElementClass eec = ec.getExtension(IEditableElementClass.class);
               if (eec == null) {
                  return;
               }
               
               File projectDir = getFile().getParentFile();
               File cardFile = eec.getClassFile();
               boolean debug = EditorUtils.isDebugMenuEnabled(getEditor().getModel().getProjectProperties());
               // The editor is parented to the upgrade dialog, and "avalon_slave" is passed as
               // given.
               final ComponentEditor componentEditor = ComponentEditorUtils.editComponent(dialog, library, projectDir, card, cardFile, debug, "avalon_slave");
               waitForComponentEditor(componentEditor);
            }

            private void waitForComponentEditor(final ComponentEditor componentEditor)
            {
               // waitForFinish blocks, so it runs on its own thread. The outcome is then applied
               // back on the event thread.
               Thread t = new Thread(new Runnable() {
                  
                  public void run()
                  {
                     componentEditor.waitForFinish();
                     EventQueue.invokeLater(new Runnable() {
                        
                        public void run()
                        {
                           // If the editor finished with no unsaved changes, the row is greyed out
                           // and marked upgraded. Otherwise the original button text is restored
                           // so the user can retry.
                           if (((ComponentModel) componentEditor.getModel()).hasUnsavedChanges() == false) {
                              label.setEnabled(false);
                              putValue(NAME, EditorResource.COMPONENT_UPGRADED.toString());
                              setEnabled(false);
                           } else {
                              label.setEnabled(true);
                              putValue(NAME, upgradeText);
                              setEnabled(true);
                           }
                        }
                     });
                  }
               });
               t.start();
            }
            
         };
         panel.add(new JButton(action), "sizegroup upgradeButtons");
      }
      // A one-element array lets the anonymous actions write the result. It starts false, so
      // closing the window counts as cancel.
      final Boolean[] continueUpgrade = new Boolean[] { false };
      AbstractAction cancelAction = 
         new AbstractAction(EditorResource.CANCEL_SYSTEM_UPGRADE.toString()) {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
               continueUpgrade[0] = false;
               dialog.dispose();
            }
         };
      AbstractAction upgradeSystemAction = new AbstractAction(EditorResource.UPGRADE_SYSTEM.toString()) {
         
         @Override
         public void actionPerformed(ActionEvent e)
         {
            continueUpgrade[0] = true;
            dialog.dispose();
         }
      };
      panel.add(new JButton(cancelAction),
            "gaptop 15,span 2,split, growx 0,center");
      panel.add(new JButton(upgradeSystemAction),
            "growx 0,gaptop 15,center");
      dialog.add(panel);
      dialog.pack();
      UiUtils.centerDialog(getEditor(), dialog);
      // Closing the window disposes the dialog without touching continueUpgrade, so it returns
      // false.
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // The modal dialog blocks here until one of the two actions or the close box disposes it.
      dialog.setVisible(true);
      return continueUpgrade[0];
   }

   /**
    * Lists, once each, the class names of SYSTEM/MODULE entries whose matching library class is
    * marked displayAsUpgrade, unless an older version of that class is not marked that way.
    */
   private List<String> getOldCustomComponentClasses(AltNode ptfFile, ILibrarian library)
   {
      List<String> oldClassNames = new ArrayList<String>();
      AltNode system = ptfFile.getChild("SYSTEM");
      for (AltNode node : system.getChildren("MODULE")) {
         String classname = node.getValue("class");
         String version = node.getValue("class_version");
         Version ver = Version.create(version);
         IElementClass<?> ec = null;
         List<IElementClass<? extends IModule>> classes = EditorLibrary.getAllModuleClassVersions(library, classname);
         // Picks the class whose version equals the module's class_version; if several match, the
         // last one wins.
         for (IElementClass<?> c : classes) {
            if (ver.equals(c.getVersion())) {
               ec = c;
            }
         }
         // If no version matches and the library holds exactly one version, that version is used.
         if (ec == null && classes.size() == 1) {
            ec = classes.get(0);
         }
         if (ec != null) {
            IEditableElementClass eec = ec.getExtension(IEditableElementClass.class);
            if (eec != null && eec.displayAsUpgrade()) {
               boolean alreadyUpgraded = false;
               for (IElementClass<?> c : classes) {
                  // Looks only at classes older than the module's version (compare < 0). One of
                  // them without displayAsUpgrade counts as already upgraded.
                  if (Version.compare(c.getVersion(), ver) < 0) {
                     IEditableElementClass otherEec = c.getExtension(IEditableElementClass.class);
                     if (otherEec != null && !otherEec.displayAsUpgrade()) {
                        alreadyUpgraded = true;
                        break;
                     }
                  }
               }
               if (!alreadyUpgraded) {
                  // Several modules of the same class produce one entry.
                  if (!oldClassNames.contains(classname)) {
                     oldClassNames.add(classname);
                  }
               }
            }
         }
      }
      return oldClassNames;
   }

   private void showMoreInformation()
   {
      String text = EditorResource.UPGRADE_PTF_MORE_INFORMATION_TEXT.toString();
      String title = EditorResource.UPGRADE_PTF_MORE_INFORMATION_TITLE.toString();
      UiUtils.showModalTextDialog(getEditor(), title, text);
   }

   /**
    * Always asks for progress to be shown while the task runs.
    */
   public boolean showProgress()
   {
      return true;
   }

}
