/*
 * Builds the editor's debug menu and preferences page, and holds the debug actions behind them.
 * initialize must run first, because it creates the shared action instances that getActions and
 * getMenus later hand out. getMenus builds one menu from those actions, some actions made on the
 * spot, and one item per ISopcDebugAction plugin found in the model's library. The menu stays
 * hidden unless the project properties enable it. setModel hooks a model listener so that the
 * ensemble-changes log follows the current ensemble. Most actions render the model as text in a
 * dialog, while the Merlin and plugin actions run through the editor's task runner.
 */
package com.torrazo.sopceditor.tools.debug;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcdocument.WriteDocument;
import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.app.ShowLegacyUiPropertiesAction;
import com.torrazo.sopceditor.app.ShowUiPropertiesAction;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.tools.hdlviewer.ShowHdlAction;
import com.torrazo.sopceditor.tools.saveandload.FileSuffixFilter;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.widgets.ModulePropertyEditor;
import com.torrazo.sopclibrary.conan.Analyzer;
import com.torrazo.sopclibrary.conan.Catalog;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.ISopcDebugAction;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.sopcmodel.util.CatalogCard;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.TransferHandler;

/**
 * The DebugTool. This tool contains several actions that are useful when developing or debugging
 * this tool.
 */
public class DebugTool extends SopcEditorTool
{
   /**
    * Project UI property key that records whether the debug menu is shown; enableDebugMenu writes
    * it whenever the preference checkbox changes.
    */
   public static final String DEBUG_MENU_ENABLED = "debug/showDebugMenu";
   /**
    * Project UI property key written by enableDebugLogging from the second preference checkbox;
    * nothing in this class reads it back.
    */
   public static final String DEBUG_LOGGING_ENABLED = "debug/showDebugLogEntries";

   /**
    * Keys holding the ensemble-changes dialog's last geometry. The dialog's move and resize
    * handlers write them, and they are read back when the dialog is next built.
    */
   public static String DEBUG_CHANGE_WINDOW_X = "debug/change_window/x";
   public static String DEBUG_CHANGE_WINDOW_Y = "debug/change_window/y";
   public static String DEBUG_CHANGE_WINDOW_WIDTH = "debug/change_window/width";
   public static String DEBUG_CHANGE_WINDOW_HEIGHT = "debug/change_window/height";

   /**
    * Each action below is created once in initialize, so the same instance goes to both addAction
    * and the debug menu.
    */
   private Action showEnsembleAction;

   private Action showSopcInfoAction;

   private Action showPtfAction;

   private Action editEnsemblePropertiesAction;

   private Action showUiPropertiesAction;

   private Action showLegacyUiPropertiesAction;

   private Action showCommandLineArgsAction;

   /**
    * Kept with its concrete type because updateEnsemble needs to call addEnsembleListener on it.
    */
   private ShowEnsembleChangesAction showEnsembleChangesAction;

   private Action toggleEditableModelAction;

   private Action screenshotAction;

   private Action showCatalogAction;

   private Action showSystemInspectorAction;

   /**
    * Calls super first so getEditor works, then builds every action. The UI-properties actions
    * take the editor directly, and the system inspector takes this tool.
    */
   @Override
   public void initialize(IEditor<EnsembleModel> editor)
   {
      super.initialize(editor);
      showEnsembleAction = new ShowSerializedEnsembleAction();
      showSopcInfoAction = new ShowSopcInfoAction();
      showPtfAction = new ShowGeneratedPtfAction();
      editEnsemblePropertiesAction = new EditEnsemblePropertiesAction();
      showUiPropertiesAction = new ShowUiPropertiesAction(editor);
      showLegacyUiPropertiesAction = new ShowLegacyUiPropertiesAction(editor);
      showCommandLineArgsAction = new ShowCommandLineArgsAction();
      showEnsembleChangesAction = new ShowEnsembleChangesAction();
      toggleEditableModelAction = new ToggleEditableModelAction();
      screenshotAction = new ScreenshotAction();
      showCatalogAction = new ShowCatalogAction();
      showSystemInspectorAction = new ShowSystemInspectorAction(this);
   }

   @Override
   public void setModel(EnsembleModel model)
   {
      super.setModel(model);

      // The listener stays on the model, so a later replacement of the model's ensemble
      // re-attaches the change log through updateEnsemble.
      model.addChangeListener(getModelChangedListener());
      // Called once right away so the log also picks up the ensemble that is current when the
      // model is set.
      updateEnsemble();
   }

   /**
    * Returns a new listener each time. Both the property-name check and the update are deferred
    * with invokeLater, so updateEnsemble touches Swing state on the event dispatch thread whatever
    * thread fired the change.
    */
   private PropertyChangeListener getModelChangedListener()
   {
      return new PropertyChangeListener()
         {
            public void propertyChange(final PropertyChangeEvent evt)
            {
               EventQueue.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     if ("ensemble".equals(evt.getPropertyName()))
                     {
                        updateEnsemble();
                     }
                  }
               });
            }
         };
   }

   /**
    * Re-registers the change-log listener on the current ensemble. The null check covers a call
    * before initialize has created the action. addEnsembleListener itself does nothing until the
    * dialog has been opened once.
    */
   protected void updateEnsemble()
   {
      if (showEnsembleChangesAction != null)
      {
         showEnsembleChangesAction.addEnsembleListener();
      }
   }

   /**
    * Fills the superclass list lazily and treats an empty list as not yet built, so repeated calls
    * never add the three actions twice. Only these three debug actions are exposed here; the rest
    * appear only in the menu.
    */
   @Override
   public List<Action> getActions()
   {
      if (super.getActions().size() == 0)
      {
         addAction(showEnsembleAction);
         addAction(showPtfAction);
         addAction(editEnsemblePropertiesAction);
      }
      return super.getActions();
   }


   /**
    * Builds the debug menu on the first call, detected by an empty menu list, and returns the
    * stored list after that. ShowHdlAction, GenerateMerlinAction and SetDefaultBorderAction are
    * created here rather than in initialize. getModel is used, so setModel must already have run.
    */
   @Override
   public List<JMenu> getMenus()
   {
      if (super.getMenus().size() == 0)
      {
         JMenu menu = new JMenu(EditorResource.DEBUG_MENU_NAME.toString());
         menu.add(showEnsembleAction);
         menu.add(showSopcInfoAction);
         menu.add(showPtfAction);
         menu.add(new ShowHdlAction(this));
         menu.add(editEnsemblePropertiesAction);
         menu.add(showUiPropertiesAction);
         menu.add(showLegacyUiPropertiesAction);
         menu.add(showCommandLineArgsAction);
         menu.add(showEnsembleChangesAction);
         menu.add(toggleEditableModelAction);
         menu.add(screenshotAction);
         menu.add(showCatalogAction);
         menu.add(showSystemInspectorAction);
         menu.add(new GenerateMerlinAction());
         menu.add(new SetDefaultBorderAction());
         // Plugin items go after all built-in items, in the order the library's catalog returns
         // them.
         addDebugPluginMenuItems(menu);
         addMenu(menu);
         // The menu is always built but may start hidden. enableDebugMenu later finds it again by
         // its text to change its visibility.
         menu.setVisible(EditorUtils.isDebugMenuEnabled(getModel().getProjectProperties()));
      }
      return super.getMenus();
   }

   /**
    * Asks the model's library for the cards of the ISopcDebugAction type and adds one menu item
    * per card. A card whose object comes back null gets no item.
    */
   private void addDebugPluginMenuItems(JMenu menu)
   {
      Collection<ICatalogCard> list =
              getModel().getLibrary().getCatalog(ISopcDebugAction.class);
      for (ICatalogCard card: list)
      {
         ISopcDebugAction action = (ISopcDebugAction) card.getObject(ISopcDebugAction.class);
         if (action != null)
         {
            addDebugPluginMenuItem(menu, action);
         }
      }
   }

   /**
    * Add a menu item for a debug plugin.
    *
    * @param menu the menu to which the item should be added
    * @param plugin the debug plugin
    */
   private void addDebugPluginMenuItem(JMenu menu, ISopcDebugAction plugin)
   {
      // Selecting the item runs the plugin as an editor task through DebugAction rather than
      // directly on the event thread.
      DebugAction action = new DebugAction(plugin);
      JMenuItem item = new JMenuItem(action);
      menu.add(item);
      
   }

   /**
    * Serializes the current ensemble with WriteDocument into an in-memory StringWriter and shows
    * the whole text in a dialog; nothing is written to disk.
    */
   private class ShowSerializedEnsembleAction extends ActionWithId
   {
      public ShowSerializedEnsembleAction()
      {
         super(EditorResource.DEBUG_SHOW_SERIALIZED_ENSEMBLE.toString(),
            ActionId.DEBUG_PRINT_TO_CONSOLE);
         setAcceleratorKey(EditorResource.DEBUG_SHOW_SERIALIZED_ENSEMBLE_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_SHOW_SERIALIZED_ENSEMBLE_MNEMONIC);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         StringWriter writer = new StringWriter();
         WriteDocument.write(getEnsemble(), writer);
         UiUtils.showTextDialog(getEditor(),
            EditorResource.DEBUG_SERIALIZED_ENSEMBLE_TITLE.toString(),
            writer.getBuffer().toString());
      }
   }

   /**
    * Builds an EnsembleReport from the current ensemble and shows its XML form. It uses the
    * constructor that takes no ActionId, unlike the neighbouring actions.
    */
   private class ShowSopcInfoAction extends ActionWithId
   {
      public ShowSopcInfoAction()
      {
         super(EditorResource.DEBUG_SHOW_SOPCINFO.toString());
         setAcceleratorKey(EditorResource.DEBUG_SHOW_SOPCINFO_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_SHOW_SOPCINFO_MNEMONIC);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         EnsembleReport ensembleReport = EnsembleReport.create(getEnsemble());
         String sopcinfo = ensembleReport.toXml();
         UiUtils.showTextDialog(getEditor(),
              EditorResource.DEBUG_SHOW_SOPCINFO_TITLE.toString(), sopcinfo);
      }
   }

   /**
    * Shows the catalog dump from getCatalogDebugText in a text dialog. It passes null for both
    * accelerator and mnemonic and shares the DEBUG_PRINT_TO_CONSOLE id with
    * ShowSerializedEnsembleAction.
    */
   private class ShowCatalogAction extends ActionWithId
   {
      public ShowCatalogAction()
      {
         super(EditorResource.DEBUG_SHOW_CATALOG.toString(),
               ActionId.DEBUG_PRINT_TO_CONSOLE);
         setAcceleratorKey(null);
         setMnemonic(null);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         StringBuffer s = getCatalogDebugText();
         UiUtils.showTextDialog(getEditor(),
                 EditorResource.DEBUG_SHOW_CATALOG_TITLE.toString(), s.toString());
      }
   }

   /**
    * Builds a plain-text dump of the library. It first lists each catalog card, each followed by a
    * dashed separator, then the librarian's class and its project search path. Only for a Conan
    * librarian it adds, per card, the card file, load state and factory class name, followed by
    * plugin paths, factory details and the cache directory. The result is a StringBuffer that
    * callers convert to a string themselves.
    */
   protected StringBuffer getCatalogDebugText()
   {
      String cr = "\n";
      String bar = "----------------------------" + cr;

      ILibrarian librarian = getLibrary();
      // The per-card file and factory details, plugin paths and cache directory are only reachable
      // through the concrete Conan class; any other librarian yields null here, and those sections
      // are skipped.
      Conan conan = (librarian instanceof Conan) ? (Conan)librarian : null;

      // Passes null as the type, unlike addDebugPluginMenuItems, which filters by
      // ISopcDebugAction.
      Collection<ICatalogCard> cards = librarian.getCatalog(null);
      StringBuffer s = new StringBuffer();
      for (ICatalogCard card: cards)
      {
         String cardString = CatalogCard.toString(card);
         s.append(cardString);

         if (conan != null)
         {
            // getCardInfo may return null for a card; such a card prints only its CatalogCard text
            // and the separator.
            Catalog.CardInfo cardInfo = conan.getCardInfo(card);
            if (cardInfo != null)
            {
               String cardFile = cardInfo.getCardFile();
               boolean loaded = cardInfo.isLoaded();

               s.append("    file: " + cardFile + cr);
               s.append("isloaded: " + loaded + cr);

               // "?" is kept when either the factory info or its factory is missing, so each card
               // that has info always gets a factory line.
               String factorySimpleName = "?";
               ICatalogCardFactory factory = null;
               Analyzer.FactoryInfo factoryInfo = cardInfo.getFactoryInfo();
               if (factoryInfo != null)
               {
                  factory = factoryInfo.getFactory();
               }
               if (factory != null)
               {
                  factorySimpleName = factory.getClass().getSimpleName();
               }
               
               s.append(" factory: " + factorySimpleName + cr);
            }
         }

         s.append("----------------------------" + cr);
      }

      s.append(cr + "Librarian class: " + librarian.getClass().getName() + cr);
      s.append("----------------------------" + cr);
      s.append("Simple Search Path (getProjectSearchPath)" + cr);

      Collection<File>simplePaths = librarian.getProjectSearchPath();
      // A null and an empty path collection both print "(none)". A null entry inside the
      // collection prints "(null)", so each entry still gets its own line.
      if (simplePaths == null || simplePaths.size() == 0)
      {
         s.append("   (none)" + cr);
      }
      else
      {
         for (File simplePath: simplePaths)
         {
            if (simplePath == null)
            {
               s.append("   (null)" + cr);
            }
            else
            {
               String simplePathS = simplePath.toString();
               s.append("   " + simplePathS + cr);
            }
         }
      }

      if (conan != null)
      {
         // Starts the Conan-only sections, printed after the generic search path.
         s.append(cr + bar + "Detailed Path Information" + cr);
         List<Conan.PathInfo> pathInfos = conan.getPluginPaths();
         for (Conan.PathInfo pathInfo: pathInfos)
         {
            s.append("   " + pathInfo.toString() + cr);
         }


         s.append(cr + cr + "Detailed Factory Information" + cr);
         List<Analyzer.FactoryInfo> factoryInfos = conan.getFactoryInfos();
         // Appended without a newline of its own, so the line breaks here come from each
         // FactoryInfo's toString.
         for (Analyzer.FactoryInfo fi : factoryInfos)
         {
            s.append("   " + fi.toString());
         }
         String cacheDirectory = conan.getCacheDirectory();
         // A null cache directory is reported as "(disabled)".
         if (cacheDirectory == null)
         {
            cacheDirectory = "(disabled)";
         }
         s.append(cr + cr + "Cache Directory: " + cacheDirectory);
      }

      return s;
   }

   /**
    * Returns a new DebugPreferences on each call; its panel is only built on its first
    * getComponent call.
    */
   public IToolPreferencesUi getPreferencesUi()
   {
      return new DebugPreferences();
   }

   /**
    * Preference page with two checkboxes. Each acts on the project properties as soon as it is
    * clicked.
    */
   class DebugPreferences implements IToolPreferencesUi
   {
      /** Default is to use a plain panel. */
      private JPanel panel;

      public String getName()
      {
         return EditorResource.DEBUG_TOOL_PREFERENCES_LABEL.toString();
      }

      public JComponent getComponent()
      {
         // Builds the panel once, so later calls return the same components with their current
         // check state.
         if (panel == null)
         {
            panel = new JPanel();
            BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
            panel.setLayout(layout);

            JCheckBox debugMenuCheckbox =
               new JCheckBox(EditorResource.ENABLE_DEBUG_MENU.toString());
            // Starts from the stored project setting, so the box shows the menu's current state
            // when the page is first built.
            debugMenuCheckbox.setSelected(
               EditorUtils.isDebugMenuEnabled(getModel().getProjectProperties()));
            panel.add(debugMenuCheckbox);
            debugMenuCheckbox.addActionListener(new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     // The listener is only attached to this checkbox, so the event source is
                     // always a JCheckBox.
                     JCheckBox checkBox = (JCheckBox) e.getSource();
                     boolean debug = checkBox.isSelected();
                     enableDebugMenu(debug);
                  }
               });

            JCheckBox debugLoggingCheckbox =
                    new JCheckBox(EditorResource.ENABLE_DEBUG_LOGGING.toString());
            // Starts from the stored project setting, as the menu checkbox does.
            debugLoggingCheckbox.setSelected(
               EditorUtils.isDebugLoggingEnabled(getModel().getProjectProperties()));
            panel.add(debugLoggingCheckbox);
            debugLoggingCheckbox.addActionListener(new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     JCheckBox checkBox = (JCheckBox) e.getSource();
                     boolean debug = checkBox.isSelected();
                     enableDebugLogging(debug);
                  }
               });
         }
         return panel;
      }

      /**
       * Left empty because this page reports no validation messages.
       */
      public void setMessageReporter(IMessageReporter reporter)
      {
         // this preference UI does not do any additional verification,
         // so no reporting is needed
      }
   }

   /**
    * Shows or hides every menu in the editor's menu bar whose text equals the debug menu name,
    * then stores the choice under DEBUG_MENU_ENABLED. Matching is by label text, so any menu with
    * that exact label is affected.
    */
   void enableDebugMenu(boolean enableDebug)
   {
      // A list with one name is kept so the contains check below can match more labels if more are
      // added to it.
      List<String> debugMenuNames = new ArrayList<String>();
      debugMenuNames.add(EditorResource.DEBUG_MENU_NAME.toString());
      JMenuBar menuBar = getEditor().getComponent().getRootPane().getJMenuBar();
      for (int i = 0; i < menuBar.getMenuCount(); i++)
      {
         JMenu menu = menuBar.getMenu(i); 
         if (debugMenuNames.contains(menu.getText()))
         {
            menu.setVisible(enableDebug);
         }
      }
      // The setting is stored whether or not a matching menu was found in the bar.
      getEditor().getModel().getProjectProperties().setUiProperty(DEBUG_MENU_ENABLED,
         enableDebug);
   }

   /**
    * Only records the choice as a project UI property; nothing else happens here.
    */
   void enableDebugLogging(boolean enableDebug)
   {
      getEditor().getModel().getProjectProperties().setUiProperty(DEBUG_LOGGING_ENABLED,
              enableDebug);
   }

   /**
    * Asks the ensemble's IElementGeneratePTF extension for a PTF node tree, renders it with
    * AltNodePTF.toPTFString and shows the text. Messages raised during generation go to standard
    * output, not to the dialog.
    */
   private class ShowGeneratedPtfAction extends ActionWithId
   {
      public ShowGeneratedPtfAction()
      {
         super(EditorResource.DEBUG_SHOW_GENERATED_PTF.toString(),
            ActionId.DEBUG_GENERATE_PTF_TO_CONSOLE);
         setAcceleratorKey(EditorResource.DEBUG_SHOW_GENERATED_PTF_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_SHOW_GENERATED_PTF_MNEMONIC);

      }
      @Override
      public void actionPerformed(ActionEvent e)
      {
         // The ensemble is expected to provide an IElementGeneratePTF extension.
         IElementGeneratePTF ensembleGPTF =
            getEnsemble().getExtension(IElementGeneratePTF.class);
         // Formats each message with CONSOLE_MESSAGE_FORMAT, filling argument 0 with the message
         // id, 1 with the object name and 2 with the problem description.
         IMessageLogger logger = new IMessageLogger()
         {
            String format = EditorResource.CONSOLE_MESSAGE_FORMAT.toString();

            public void receiveMessage(IMessage message)
            {
               String formattedMessage =
                  MessageFormat.format(format, message.getMessageID(), message.getObjectName(),
                     message.getProblemDescription());
               System.out.println(formattedMessage);
            }
         };
         AltNode ptfNode = ensembleGPTF.generatePTF(logger);
         String ptfString = AltNodePTF.toPTFString(ptfNode);
         UiUtils.showTextDialog(getEditor(),
            EditorResource.DEBUG_GENERATED_PTF_TITLE.toString(), ptfString);
      }
   }

   /**
    * Opens a ModulePropertyEditor on the current ensemble itself, passing this tool as owner.
    */
   private class EditEnsemblePropertiesAction extends ActionWithId
   {
      public EditEnsemblePropertiesAction()
      {
         super(EditorResource.DEBUG_EDIT_ENSEMBLE_PROPERTIES.toString(),
               ActionId.DEBUG_EDIT_ENSEMBLE_PROPERTIES);
         setAcceleratorKey(EditorResource.DEBUG_EDIT_ENSEMBLE_PROPERTIES_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_EDIT_ENSEMBLE_PROPERTIES_MNEMONIC);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         ModulePropertyEditor propertyEditor =
                 new ModulePropertyEditor(DebugTool.this, getEnsemble(), true);
         propertyEditor.runEditor(false);
      }
   }

   /**
    * Rebuilds a readable command line from the parsed AltArgs, one argument per line, then appends
    * the process environment sorted by variable name.
    */
   private class ShowCommandLineArgsAction extends ActionWithId
   {
      public ShowCommandLineArgsAction()
      {
         super(EditorResource.DEBUG_SHOW_COMMAND_LINE_ARGUMENTS.toString(), (ActionId) null);
         setAcceleratorKey(EditorResource.DEBUG_SHOW_COMMAND_LINE_ARGUMENTS_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_SHOW_COMMAND_LINE_ARGUMENTS_MNEMONIC);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         AltArgs args = getModel().getProjectProperties().getCommandLineArgs();
         String text = "";
         // Example trace: switches ("0", "top.v"), ("quiet", "_") and ("out", "my dir") produce
         // the lines top.v, --quiet and --out="my dir".
         for (int i = 0; i < args.getSwitchCount(); i++)
         {
            String name = args.getSwitchName(i);
            // A name made only of digits marks a positional argument, so only its value is
            // printed, without a "--" prefix.
            if (name.matches("^[0-9]+$"))
            {
               // Unnamed argument: just print the value
               text += maybeQuote(args.getSwitchValue(i));
            }
            else
            {
               // Print switch and then value if it has a value
               text += "--" + name;
               String value = args.getSwitchValue(i);
               // A value of "_" is treated as no value, so only the switch name is printed.
               if (!"_".equals(value))
               {
                  text += "=" + maybeQuote(value);
               }
            }
            text += "\n";
         }
         text += "\n\nEnvironment:\n";
         Map<String, String> env = System.getenv();
         // Sort the environment variables by name.
         List<String> keys = new ArrayList<String>(env.keySet());
         // System.getenv gives no defined key order, so the keys are sorted to make the listing
         // stable and easy to scan.
         Collections.sort(keys);
         for (String key : keys)
         {
            String value = env.get(key);
            text += key + "=" + value + "\n";
         }
         UiUtils.showTextDialog(getEditor(),
                 EditorResource.DEBUG_SHOW_COMMAND_LINE_ARGUMENTS_TITLE.toString(), text);
      }
      
      /**
       * Only a space triggers quoting: "a b" becomes "\"a b\"", while tabs and embedded quotes are
       * left as they are.
       */
      private String maybeQuote(String string)
      {
         if (string.contains(" "))
         {
            // Add quotes to an argument with embedded space
            return "\"" + string + "\"";
         }
         return string;
      }
   }

   /**
    * Action that shows a modeless dialog and logs changes in the
    * Ensemble and lists them in the dialog.
    */
   private class ShowEnsembleChangesAction extends ActionWithId
   {
      /**
       * Built on the first actionPerformed and reused afterwards; hiding it keeps the dialog and
       * its list.
       */
      private JDialog dialog;

      /**
       * Created together with the dialog, so add and remove of the ensemble listener do nothing
       * until the dialog has been opened once.
       */
      private PropertyChangeListener listener;

      /**
       * Holds the raw PropertyChangeEvent objects. The cell renderer and the copy handler turn
       * them into text only when they are drawn or copied.
       */
      DefaultListModel model;

      JList list;
      
      public ShowEnsembleChangesAction()
      {
         super(EditorResource.DEBUG_SHOW_ENSEMBLE_CHANGES.toString(), (ActionId) null);
         setAcceleratorKey(EditorResource.DEBUG_SHOW_ENSEMBLE_CHANGES_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_SHOW_ENSEMBLE_CHANGES_MNEMONIC);
      }

      /**
       * The first call builds the dialog, its list and the change listener. Every call toggles
       * visibility. Showing clears the log and re-attaches the listener, so each opening starts
       * empty and logs only later changes.
       */
      @Override
      public void actionPerformed(ActionEvent e)
      {
         if (dialog == null)
         {
            dialog = UiUtils.createDialog(getEditor(),
               EditorResource.DEBUG_ENSEMBLE_CHANGES_TITLE.toString(), false);
            // windowClosed detaches the listener. Hiding through this action does not detach it,
            // and the log is cleared on the next show anyway.
            dialog.addWindowListener(new WindowAdapter()
            {
               @Override
               public void windowClosed(WindowEvent ev)
               {
                  removeEnsembleListener();
               }
            });
            // Each move or resize is saved to the project properties at once, so the bounds read
            // below reflect the last saved geometry.
            dialog.addComponentListener(new ComponentAdapter()
               {
                  @Override
                  public void componentMoved(ComponentEvent ev)
                  {
                     ProjectProperties props = getModel().getProjectProperties();
                     props.setUiProperty(DEBUG_CHANGE_WINDOW_X, ev.getComponent().getX());
                     props.setUiProperty(DEBUG_CHANGE_WINDOW_Y, ev.getComponent().getY());
                  }

                  @Override
                  public void componentResized(ComponentEvent ev)
                  {  
                     ProjectProperties props = getModel().getProjectProperties();
                     props.setUiProperty(DEBUG_CHANGE_WINDOW_WIDTH, ev.getComponent().getWidth());
                     props.setUiProperty(DEBUG_CHANGE_WINDOW_HEIGHT, ev.getComponent().getHeight());
                  }
               });
            
            model = new DefaultListModel();
            list = new JList(model);
            // Replaces copy so the clipboard gets text lines instead of event objects: the
            // selected rows, or every row when nothing is selected, each ending in a newline.
            list.setTransferHandler(new TransferHandler()
               {
                  @Override
                  public void exportToClipboard(
                     JComponent comp,
                     Clipboard clip,
                     int action)
                     throws IllegalStateException
                  {
                     // Copying from anything other than a JList puts nothing on the clipboard.
                     if (!(comp instanceof JList)) return;
                     JList l = (JList) comp;
                     ListModel m = l.getModel();
                     String bigString = "";
                     int[] selected = l.getSelectedIndices();
                     if (selected.length > 0)
                     {
                        for (int i = 0; i < selected.length; i++)
                        {
                           bigString +=
                              getChangeDescription((PropertyChangeEvent) m.getElementAt(selected[i])) + "\n";
                        }
                     }
                     else
                     {
                        for (int i = 0; i < m.getSize(); i++)
                        {
                           bigString += getChangeDescription((PropertyChangeEvent) m.getElementAt(i)) + "\n";
                        }                        
                     }
                     StringSelection contents = new StringSelection(bigString);
                     clip.setContents(contents, contents);
                     super.exportToClipboard(comp, clip, action);
                  }
               });
            
            // Event values are rendered through getChangeDescription; any other value goes to the
            // default renderer unchanged.
            list.setCellRenderer(new DefaultListCellRenderer()
               {
                  @Override
                  public Component getListCellRendererComponent(
                     JList l,
                     Object value,
                     int index,
                     boolean isSelected,
                     boolean cellHasFocus)
                  {
                     if (value instanceof PropertyChangeEvent)
                     {
                        PropertyChangeEvent event = (PropertyChangeEvent) value;
                        value = getChangeDescription(event);
                     }
                     return super.getListCellRendererComponent(
                        l,
                        value,
                        index,
                        isSelected,
                        cellHasFocus);
                  }
               });
            JScrollPane pane = new JScrollPane(list);
            dialog.getContentPane().add(pane);
            // pack runs first, and the setBounds call below then overrides the packed size with
            // the saved or default size.
            dialog.pack();
            // Get the position of the window
            Window frame = UiUtils.getWindow(getEditor().getComponent());
            // Get position in properties
            int x = getModel().getProjectProperties().getUiPropertyInt(
                    DEBUG_CHANGE_WINDOW_X,
                    frame.getX() + frame.getWidth());
            int y = getModel().getProjectProperties().getUiPropertyInt(
                    DEBUG_CHANGE_WINDOW_Y,
                    frame.getY());
            int width = getModel().getProjectProperties().getUiPropertyInt(
                    DEBUG_CHANGE_WINDOW_WIDTH,
                    350);
            int height = getModel().getProjectProperties().getUiPropertyInt(
                    DEBUG_CHANGE_WINDOW_HEIGHT,
                    300);
            dialog.setBounds(x, y, width, height);
            // A single listener is registered for both ensemble and element changes. It appends
            // each event on the event thread and then scrolls to it.
            listener = new PropertyChangeListener()
            {
               @Override
               public void propertyChange(final PropertyChangeEvent evt)
               {
                  EventQueue.invokeLater(new Runnable()
                     {
                        public void run()
                        {
                           model.addElement(evt);
                           // scroll to the bottom
                           int n = model.getSize() - 1;
                           // n is the index of the row just added, so getCellBounds(n, n) returns
                           // that row's rectangle.
                           Rectangle rect = list.getCellBounds(n, n);
                           list.scrollRectToVisible(rect);
                        }
                     });
               }
            };
         }
         // Flips the current visibility. The log is cleared and the listener re-added only when
         // the dialog is about to be shown.
         boolean visible = !dialog.isVisible();
         if (visible)
         {
            model.clear();
            addEnsembleListener();
         }
         dialog.setVisible(visible);
      }

      /**
       * Builds one log line from DEBUG_ENSEMBLE_CHANGE_FORMAT: argument 0 is the source
       * description plus ": " (or empty when there is no description), 1 is the property name, and
       * 2 and 3 are the old and new values. A source named "cpu" gives "cpu: " for argument 0.
       */
      String getChangeDescription(PropertyChangeEvent e)
      {
         Object o = e.getSource();
         String name = getObjectDescription(o);
         if (name.length() > 0)
         {
            name += ": ";
         }

         String format = EditorResource.DEBUG_ENSEMBLE_CHANGE_FORMAT.toString();
         String text = MessageFormat.format(format,
            name,
            e.getPropertyName(),
            getObjectDescription(e.getOldValue()),
            getObjectDescription(e.getNewValue()));
         return text;
      }

      /**
       * Tests IConnectionPoint before IConnection and IElement, so an object that implements
       * several types uses the first matching description. Null input gives "", and a null from
       * any branch is also turned into "".
       */
      private String getObjectDescription(Object o)
      {
         String name = "";
         if (o instanceof IConnectionPoint)
         {
            name = EditorUtils.getConnectionPointDescription((IConnectionPoint) o);
         }
         else if (o instanceof IConnection)
         {
            IConnection c = (IConnection) o;
            name = EditorUtils.getConnectionDescription(c);
         }
         else if (o instanceof IElement)
         {
            name = ((IElement) o).getName();
         }
         else if (o != null)
         {
            name = o.toString();
         }
         if (name == null)
         {
            name = "";
         }
         return name;
      }


      /**
       * Removes the listener from both of the ensemble's listener lists, on whatever getEnsemble
       * returns at the time of the call.
       */
      void removeEnsembleListener()
      {
         if (listener != null)
         {
            getEnsemble().removeEnsembleChangeListener(listener);
            getEnsemble().removeElementChangeListener(listener);
         }
      }

      /**
       * Does nothing before the dialog's first opening, because the listener is created only then.
       */
      void addEnsembleListener()
      {
         if (listener != null)
         {
            // Hiding the dialog leaves the listener on, so it comes off first: each change is
            // logged once.
            removeEnsembleListener();
            // Listen to ensemble properties and module additions and removals.
            getEnsemble().addEnsembleChangeListener(listener);
            // Listen to module property messages.
            getEnsemble().addElementChangeListener(listener);
         }
      }

      /**
       * Before the dialog exists, and for any key other than NAME, the stored values are used.
       * After that, the name offers to show the dialog when it is hidden and to hide it when it is
       * visible.
       */
      @Override
      public Object getValue(String key)
      {
         if (dialog == null || !key.equals(Action.NAME))
         {
            return super.getValue(key);
         }
         if (!dialog.isVisible())
         {
            return EditorResource.DEBUG_SHOW_ENSEMBLE_CHANGES.toString();
         }
         return EditorResource.DEBUG_HIDE_ENSEMBLE_CHANGES.toString();
      }
   }

   /**
    * Flips the model's editable flag. Its label is computed in getValue from the current state.
    */
   private class ToggleEditableModelAction extends ActionWithId
   {
      public ToggleEditableModelAction()
      {
         super(EditorResource.DEBUG_MAKE_MODEL_EDITABLE.toString(), (ActionId) null);
         setAcceleratorKey(EditorResource.DEBUG_MAKE_MODEL_EDITABLE_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_MAKE_MODEL_EDITABLE_MNEMONIC);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         getModel().setEditable(!getModel().isEditable());
      }

      /**
       * The label names the next step: "make editable" while the model is uneditable, and "make
       * uneditable" otherwise.
       */
      @Override
      public Object getValue(String key)
      {
         if (!key.equals(Action.NAME))
         {
            return super.getValue(key);
         }
         if (!getModel().isEditable())
         {
            return EditorResource.DEBUG_MAKE_MODEL_EDITABLE.toString();
         }
         else
         {
            return EditorResource.DEBUG_MAKE_MODEL_UNEDITABLE.toString();
         }
      }
   }

   /**
    * Captures the editor window's screen bounds with Robot and asks for a target file in a save
    * dialog that opens in the project directory. The image is written in the format named by the
    * screenshot suffix resource.
    */
   private class ScreenshotAction extends ActionWithId
   {
      public ScreenshotAction()
      {
         super(EditorResource.DEBUG_SCREENSHOT.toString(), (ActionId) null);
         setAcceleratorKey(EditorResource.DEBUG_SCREENSHOT_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_SCREENSHOT_MNEMONIC);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         // Queue the screen capture on the event thread so it runs after the current event.
         Runnable runnable = new Runnable()
         {
            public void run()
            {
               BufferedImage image = null;
               try
               {
                  // Creating a Robot can throw AWTException; that case shows an error dialog and
                  // returns before any file chooser appears.
                  Robot robot = new Robot();
                  Rectangle bounds = UiUtils.getWindow(getEditor().getComponent()).getBounds();
                  image = robot.createScreenCapture(bounds);
               }
               catch (AWTException e1)
               {
                  String title = EditorResource.DEBUG_SCREENSHOT_FAILED_TITLE.toString();
                  String format = EditorResource.DEBUG_ERROR_TAKING_SCREENSHOT_FORMAT.toString();
                  String message = MessageFormat.format(format, e1);
                  JOptionPane.showMessageDialog(
                     UiUtils.getWindow(getEditor().getComponent()),
                     message,
                     title,
                     JOptionPane.ERROR_MESSAGE);
                  return;
               }
               JFileChooser chooser = new JFileChooser(
                  getEditor().getModel().getProjectProperties().getProjectDirectory());
               chooser.addChoosableFileFilter(new FileSuffixFilter()
                  {
                     @Override
                     protected List<String> getAcceptableFileSuffixes()
                     {
                        List<String> list = new ArrayList<String>();
                        list.add(EditorResource.DEBUG_SCREENSHOT_FILE_SUFFIX.toString());
                        return list;
                     }

                     @Override
                     public String getDescription()
                     {
                        return EditorResource.DEBUG_SCREENSHOT_FILE_DESCRIPTION.toString();
                     }
                  });
               File imageFile = null;
               // If the user cancels the dialog, imageFile stays null and nothing is written.
               int result = chooser.showSaveDialog(UiUtils.getWindow(getEditor().getComponent()));
               if (result == JFileChooser.APPROVE_OPTION)
               {
                  imageFile = chooser.getSelectedFile();
                  String suffix = EditorResource.DEBUG_SCREENSHOT_FILE_SUFFIX.toString();
                  // The suffix check ignores case, so "Shot.PNG" style names are kept; a name
                  // without the suffix goes through ensureFileSuffix.
                  if (!imageFile.getName().toLowerCase().endsWith(suffix))
                  {
                     imageFile = EditorFileUtils.ensureFileSuffix(imageFile,
                        suffix);
                  }
               }
               if (imageFile != null)
               {
                  try
                  {
                     // The suffix string also serves as the ImageIO format name.
                     ImageIO.write(image,
                        EditorResource.DEBUG_SCREENSHOT_FILE_SUFFIX.toString(),
                        imageFile);
                  }
                  catch (IOException e1)
                  {
                     String title = EditorResource.DEBUG_SCREENSHOT_FAILED_TITLE.toString();
                     String format =
                        EditorResource.DEBUG_ERROR_SAVING_SCREENSHOT_FORMAT.toString();
                     String message = MessageFormat.format(format, e1);
                     JOptionPane.showMessageDialog(
                        UiUtils.getWindow(getEditor().getComponent()),
                        message,
                        title,
                        JOptionPane.ERROR_MESSAGE);
                     return;
                  }
               }
            }
         };
         EventQueue.invokeLater(runnable);
      }
   }

   /**
    * Runs Merlin generation as an editor task instead of directly in actionPerformed.
    */
   private class GenerateMerlinAction extends ActionWithId
   {
      public GenerateMerlinAction()
      {
         super(EditorResource.DEBUG_GENERATE_MERLIN.toString());
         setAcceleratorKey(EditorResource.DEBUG_GENERATE_MERLIN_ACCELERATOR);
         setMnemonic(EditorResource.DEBUG_GENERATE_MERLIN_MNEMONIC);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         getEditor().runTask(new GenerateMerlinTask());
      }
   }


   /**
    * Wraps the task's Logger in a MessageLoggerAdapter and passes the current ensemble and library
    * to MerlinGenerator. showProgress returns true for this task.
    */
   class GenerateMerlinTask implements IEditorTask
   {
      public String getDescription()
      {
         return EditorResource.DEBUG_GENERATE_MERLIN.toString();
      }

      public void run(Logger l)
      {
         IMessageLogger logger = new MessageLoggerAdapter(l);
         Ensemble ensemble = getModel().getEnsemble();
         ILibrarian librarian = getModel().getLibrary();
         MerlinGenerator generator = new MerlinGenerator(ensemble, librarian, logger);
         generator.generate();
      }

      public boolean showProgress()
      {
         return true;
      }
   }

   /**
    * Visits every connection point of every module in the ensemble. Conduit points are given the
    * border name moduleName_cpName, such as "uart_rxd" for conduit "rxd" on module "uart". Every
    * other point is passed a null border name.
    */
   private class SetDefaultBorderAction extends ActionWithId
   {
      public SetDefaultBorderAction()
      {
         super(EditorResource.DEBUG_SET_DEFAULT_BORDER.toString(), (ActionId) null);
         setAcceleratorKey(null);
         setMnemonic(null);
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         Ensemble ensemble = getModel().getEnsemble();
         List<IModule> modules = ensemble.getModules();
         for (IModule module : modules)
         {
            String moduleName = module.getName();
            for (IConnectionPoint cp : Utilities.nonNull(module.getConnectionPoints()))
            {
               String cpName = cp.getName();
               String borderName = null;
               if (cp.getType().equals("conduit"))
               {
                  borderName = moduleName + "_" + cpName;
               }
               // Called for every connection point, not only conduits, so non-conduit points are
               // always set with a null border name.
               ensemble.setBorderConnectionPoint(borderName, moduleName, cpName);
            }
         }
      }
   }

   /**
    * An action that runs a debug action for a debug plugin.
    */
   private class DebugAction extends ActionWithId
   {
      /** The task associated with the debug action. */
      private DebugTask task;
      
      /**
       * The menu label comes from the plugin's getName. One DebugTask is built here and reused for
       * every run.
       */
      public DebugAction(ISopcDebugAction debugAction)
      {
         super(debugAction.getName());
         task = new DebugTask(debugAction);
      }

      /**
       * Runs the debug action.  
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e)
      {
         getEditor().runTask(task);
      }
   }

   /**
    * A task that runs a debug action for a debug plugin.
    */
   private class DebugTask implements IEditorTask
   {
      /** The debug action. */
      private ISopcDebugAction debugAction;

      /** The constructor. */
      public DebugTask(ISopcDebugAction debugAction)
      {
         this.debugAction = debugAction;
      }

      public String getDescription()
      {
         return debugAction.getName();
      }

      /**
       * Adapts the task Logger to IMessageLogger and passes the current ensemble, as an IModule,
       * together with the library to the plugin.
       */
      public void run(Logger logger)
      {
         IMessageLogger messageLogger = new MessageLoggerAdapter(logger);
         IModule module = getModel().getEnsemble();
         ILibrarian library = getModel().getLibrary();
         debugAction.run(module, library, messageLogger);
      }

      /**
       * Always asks the editor to show progress while the plugin runs.
       */
      public boolean showProgress()
      {
         return true;
      }
   }
}
