/*
 * Shows, in a dialog, the HDL generated for one ensemble in the chosen language, with the
 * generation messages listed below it. Ensemble changes and language picks call updateHdlLater.
 * That method stamps the request time and starts a single daemon worker if none is running. The
 * worker waits until 50 ms pass with no new request, builds a module from the ensemble, finds the
 * file set for the language and generates it through ViewerGenerateCallbacks, which keeps only the
 * top-level file. Results reach the Swing pane and list on the event thread, and closing the
 * dialog detaches the ensemble listener.
 */
package com.torrazo.sopceditor.tools.hdlviewer;

import com.torrazo.componenteditor.syntaxcolour.JSyntaxColouredPane;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.IFileSet;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcdocument.ensemblehierarchy.EnsembleClass;
import com.torrazo.sopceditor.widgets.MessageListCellRenderer;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog pane showing HDL generated from this system.
 */
public class GeneratedHdlViewer extends JPanel
{
   private static final long serialVersionUID = 1L;
   /**
    * The order here fixes the combo indices. Each constant's name must also name an
    * EFilesetPurpose constant, because setLanguageFromCombo maps through valueOf, which throws
    * IllegalArgumentException for a name it lacks.
    */
   private static final HdlViewerStrings[] languages =
                                      {HdlViewerStrings.SYNTH_VERILOG,
                                       HdlViewerStrings.SYNTH_VHDL};
   private final ILibrarian librarian;
   private final Ensemble ensemble;

   /**
    * Purpose of the file set to generate. It is set on the event thread from the combo and read by
    * the worker thread in updateHdl.
    */
   private IModuleGenerateFileSets.EFilesetPurpose language;
   /**
    * Kept so that removeEnsembleListener can detach the same instance the constructor registered
    * for both kinds of change.
    */
   private PropertyChangeListener listener;
   private JComboBox languageCombo;
   private JSyntaxColouredPane hdlText;
   private DefaultListModel messageListModel;
   
   /** Show the HDL viewer for an ensemble
    * @param ensemble the ensemble to show HDL for
    * @return a window containing the HDL viewer
    */
   public static JDialog showViewer(JFrame ownerFrame, ILibrarian librarian, Ensemble ensemble)
   {
      JDialog dialog = new JDialog(ownerFrame, HdlViewerStrings.GENERATED_HDL_TITLE.toString());
      final GeneratedHdlViewer viewer = new GeneratedHdlViewer(librarian, ensemble);
      dialog.getContentPane().add(viewer);
      // windowClosed fires only once the dialog is disposed, which the DISPOSE_ON_CLOSE below
      // ensures. Without it the ensemble would keep this viewer registered and regenerating after
      // the window is gone.
      dialog.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent e)
         {
            viewer.removeEnsembleListener();
         }
      });
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      dialog.pack();
      dialog.setVisible(true);
      return dialog;
   }

   /**
    * Detaches the one listener from both element and ensemble change events.
    */
   protected void removeEnsembleListener()
   {
      ensemble.removeElementChangeListener(listener);
      ensemble.removeEnsembleChangeListener(listener);
   }

   /**
    * Worker state, all guarded by this. generationThread is non-null while a worker runs,
    * lastChange holds the time in milliseconds of the latest request, and changed records a
    * request made while a worker already existed.
    */
   private Thread generationThread = null;
   private long lastChange;
   private boolean changed = false;

   /** Construct a viewer for a system
    * @param ensemble the system to generate HDL for
    */
   public GeneratedHdlViewer(ILibrarian librarian, Ensemble ensemble)
   {
      this.librarian = librarian;
      this.ensemble = ensemble;
      setLayout(new MigLayout("wrap 2,left,gapy 5,fillx,filly,insets 10 10 10 10",
                              "[left,pref!][left,grow]"));
      hdlText = JSyntaxColouredPane.create();
      hdlText.setPreferredSize(new Dimension(1000, 1200));
      // Placeholder until the first generation's result replaces it on the event thread.
      hdlText.setText(HdlViewerStrings.GENERATING_MESSAGE.toString());
      messageListModel = new DefaultListModel();
      JList messageList = new JList(messageListModel);
      messageList.setName("message_list");
      messageList.setVisibleRowCount(5);
      messageList.setCellRenderer(new MessageListCellRenderer());
      JScrollPane messagePane = new JScrollPane(messageList);

      String[] languageNames = new String[languages.length];
      for (int i = 0; i < languages.length; i++)
      {
         languageNames[i] = languages[i].toString();
      }
      languageCombo = new JComboBox(languageNames);
      languageCombo.addActionListener(new LanguageListener());
      
      add(new JLabel(HdlViewerStrings.HDL_LANGUAGE.toString()), "");
      add(languageCombo, "");
      JScrollPane hdlScroll = new JScrollPane(hdlText); 
      add(hdlScroll, "span, growx, growy");
      add(messagePane, "span, hmin pref, growx");
      // The language must be set before the first request because the worker reads it. A non-empty
      // JComboBox starts with index 0 selected.
      setLanguageFromCombo();
      updateHdlLater();
      // One listener instance serves both event kinds, and each event only schedules a
      // regeneration.
      listener = new EnsembleChangeListener();
      this.ensemble.addEnsembleChangeListener(listener);
      this.ensemble.addElementChangeListener(listener);
   }


   /**
    * Treats every ensemble or element property change alike, scheduling a fresh generation without
    * looking at the event.
    */
   class EnsembleChangeListener implements PropertyChangeListener
   {
      public void propertyChange(PropertyChangeEvent evt)
      {
         updateHdlLater();
      }
   }

   class LanguageListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         setLanguageFromCombo();
         updateHdlLater();
      }
   }

   /**
    * Maps the combo's selected index to the file set purpose of the same name. A negative index,
    * meaning no selection, falls back to the first language.
    */
   void setLanguageFromCombo()
   {
      int index = languageCombo.getSelectedIndex();
      if (index < 0 || index > languages.length)
      {
         index = 0;
      }
      language = IModuleGenerateFileSets.EFilesetPurpose.valueOf(languages[index].name());
   }

   /**
    * Records the request time, then either starts a worker or, if one exists, flags that another
    * pass is needed. At most one worker runs, so a burst of requests collapses into a few
    * generations.
    */
   void updateHdlLater()
   {
      synchronized (this)
      {
         lastChange = System.currentTimeMillis();
         if (generationThread == null)
         {
            generationThread = new Thread(new Runnable()
            {
               public void run()
               {
                  runGenerationThread();
               }
            }, HdlViewerStrings.THREAD_NAME.toString());
            // Daemon, so an unfinished generation never keeps the JVM alive.
            generationThread.setDaemon(true);
            generationThread.start();
            // A fresh worker sees this request through lastChange, so no extra pass is owed.
            changed = false;
         }
         else
         {
            changed = true;
         }
      }
   }

   /**
    * Worker loop that debounces requests. It sleeps until 50 ms after the latest lastChange,
    * rechecks after each sleep, and then generates once. For example, with a change at 1000 ms and
    * a check at 1010 ms, wait is 40 and it sleeps; a further change at 1030 ms moves the target to
    * 1080 ms. It clears generationThread under the same lock that updateHdlLater takes, so a later
    * request always starts a new worker.
    */
   protected void runGenerationThread()
   {
      for (;;)
      {
         long wait;
         synchronized (this)
         {
            wait = lastChange + 50 - System.currentTimeMillis();
         }
         // An interrupted sleep skips the continue and generates at once.
         if (wait > 0)
         {
            try
            {
               Thread.sleep(wait);
               continue;
            }
            catch (InterruptedException e) {}
         }
         updateHdl();
         synchronized (this)
         {
            // Set by any request made after this worker started, including requests made during
            // the sleep, so one further debounced pass follows.
            if (changed)
            {
               changed = false;
               continue;
            }
            generationThread = null;
            break;
         }
      }
   }
   
   /**
    * Builds a fresh module instance from the ensemble, generates the file set for the current
    * language and hands the text and messages to the event thread. A missing module, generation
    * extension or matching file set is logged as a generation failure and leaves text null. An
    * exception from generate is logged with its message.
    */
   private void updateHdl()
   {
      EnsembleClass ec = EnsembleClass.create();
      ec.setEnsemble(ensemble);
      IModule module = (IModule)ec.newInstance();
      IFileSet set = module != null ? findFileSet(module, language) : null;
      String text = null;
      final MessageLogger logger = MessageLogger.create();
      if (set == null)
      {
         MessageUtils.errorF(logger,
                             null,
                             EMessageID.GenerationRelated,
                             HdlViewerStrings.GENERATION_FAILED);
      }
      else
      {
         // Top-level name: for example, class name cpu_sys gives cpu_sys_GN.
         // ViewerGenerateCallbacks keeps only the file whose base name equals this.
         String systemName = module.getElementClass().getName() + "_GN";
         ViewerGenerateCallbacks link = new ViewerGenerateCallbacks(systemName);
         try
         {
            set.generate(systemName, logger, link);
            text = link.getText();
         }
         catch (Exception e)
         {
            // report generation exceptions in the message list
            MessageUtils.errorF(logger,
                                null,
                                EMessageID.GenerationRelated,
                                e.getMessage());
         }
      }
      // Copied into final locals so the runnable can read them after this method returns.
      final String shownText = text;
      final EFilesetPurpose shownLanguage = language;
      // The pane and the list are shown by Swing, so they change on the event thread.
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            // Null text clears the pane rather than leaving the previous result on show.
            if (shownText == null)
            {
               hdlText.setText("");
            }
            else
            {
               hdlText.setColouredText(shownText, shownLanguage);
            }
            messageListModel.clear();
            for (IMessage message : logger.getMessages())
            {
               // Progress messages are dropped; the rest are shown as LogRecords through
               // MessageListCellRenderer.
               if (message.getLevel() == EMessageLevel.Progress)
               {
                  continue;
               }
               LogRecord lr = MessageUtils.toLogRecord(message);
               messageListModel.addElement(lr);
            }
         }
      });
   }

   /**
    * Returns the first available file set, in the extension's order, whose purposes include
    * desiredPurpose. Returns null when the module lacks the generation extension or no set
    * matches.
    */
   private IFileSet findFileSet(IModule module,
                                EFilesetPurpose desiredPurpose)
   {
      IModuleGenerateFileSets setExt = module.getExtension(IModuleGenerateFileSets.class);
      if (setExt == null)
      {
         return null;
      }
      List<IFileSet> sets = setExt.getAvailableFilesets();
      for (IFileSet set : sets)
      {
         Collection<EFilesetPurpose> purposes = set.getPurpose();
         for (EFilesetPurpose p: purposes)
         {
            if (p == desiredPurpose)
            {
               return set;
            }
         }
      }
      return null;
   }

   /**
    * Generation callbacks for a preview. Nothing is registered, only the top-level file is
    * captured in memory, and child modules are named without being recorded. updateHdl makes a new
    * instance for each pass, so naming counters restart each time.
    */
   static class ViewerGenerateCallbacks implements IGenerateCallbacks
   {
      // used to return for OutputStreams that aren't the one we're looking for
      static final OutputStream sinkOutputStream = new OutputStream()
      {
         @Override
         public void write(int b) throws IOException {}
      };

      private String systemName;
      private OutputStream systemStream;
      /**
       * Count of decorated children per class name within one generation.
       */
      private Map<String, Integer> decorations = new HashMap<String, Integer>();

      ViewerGenerateCallbacks(String systemName)
      {
         this.systemName = systemName;
      }
      
      /**
       * Non-fileset categories and any file other than the top-level one get the discarding
       * stream. A match needs a dot after a non-empty base: with systemName cpu_sys_GN,
       * cpu_sys_GN.v is captured while cpu_sys_GN_bus.v and .v are not. Each match replaces
       * systemStream, so the last matching file is the one shown.
       */
      public OutputStream getOutputStream(String leafName,
            FileType type, FileCategory category) throws IOException
      {
         if (category != FileCategory.FILESET)
         {
            return sinkOutputStream;
         }
         int lastDot = leafName.lastIndexOf('.');
         if (lastDot > 0 && leafName.substring(0, lastDot).equals(systemName))
         {
            systemStream = new ByteArrayOutputStream();
            return systemStream;
         }
         return sinkOutputStream;
      }
      
      public void registerFiles(Collection<File> generated)
      {
         return;
      }
      
      public void registerName(String moduleHdlName, String instanceName,
                               File file, int line)
      {
         return;
      }
      
      /**
       * A child's module name is its fixed HDL name when the module has that extension and returns
       * non-null; otherwise it is a decorated name.
       */
      public IInstantiationInfo triggerChildInstantiation(final IModule module,
                                                          FileType type)
      {
         IGetFixedHdlName getFixed =
              module.getExtension(IGetFixedHdlName.class);
         String fixedName = getFixed != null ? getFixed.getFixedHdlName() : null;
         final String childName = fixedName != null ? fixedName : getDecoratedName(module);
         return new IInstantiationInfo()
         {
            public String getChildModuleName()
            {
               return childName;
            }
         };
      }

      /**
       * get the decorated name of a module
       *
       * @param module  the module to get the decorated name of
       * @return the decorate name of the module
       */
      private String getDecoratedName(IModule module)
      {
         // modules whose parameters don't affect generation get a plain _GN suffix,
         // others get _GN followed by a per-name counter
         String name = module.getElementClass().getName();
         // A parameter lacking the HDL-presence extension counts as affecting generation, while a
         // null or empty parameter collection leaves the flag false. Example: two uart children
         // with such parameters become uart_GN1 and then uart_GN2, while a child without them gets
         // uart_GN each time.
         boolean paramsAffectGeneration = false;
         Collection<IParameterStatics<?>> params = module.getElementClass().getParameterStatics();
         for (IParameterStatics<?> param : GeneratedHdlViewer.nonNull(params))
         {
            IParameterHDLPresence paramHdlExt = param.getExtension(IParameterHDLPresence.class);
            if (paramHdlExt == null || paramHdlExt.isAffectsGeneratedFiles())
            {
               paramsAffectGeneration = true;
            }
         }
         if (!paramsAffectGeneration)
         {
            name += "_GN";
         }
         else
         {
            Integer count = decorations.get(name);
            if (count == null)
            {
               count = 1;
            }
            else
            {
               count = count + 1;
            }
            decorations.put(name, count);
            name += "_GN" + Integer.toString(count);
         }
         return name;
      }

      
      /**
       * Returns the captured top-level file decoded with the platform default charset, or a fixed
       * notice when no file matched.
       */
      public String getText()
      {
         if (systemStream == null)
         {
            return "No HDL generated";
         }
         return systemStream.toString();
      }
   }

   /**
    * Convert 'null' references to empty collections
    * @param collection original collection possibly null
    * @return non-null version of collection argument
    */
   static <T> Collection<T> nonNull(Collection<T> collection)
   {
      return collection != null ? collection : Collections.<T>emptyList();
   }
}
