package com.torrazo.sopceditor.app;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltFile;
import com.torrazo.version.AlteraVersion;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Generic ensemble app.
 */
public abstract class EnsembleApp
{
   private AltArgs altargs;

   private String[] originalArgs;

   JFrame splashDialog;

   /**
    * The command line may be invoked with a number of different parameters.
    * Some are entered in an older notation that does not conform to our
    * conventions, ie they may take the form "-XXXX=<value> or "-XXXX" without
    * requiring the "-XXXX=1" form that we desire. We convert these into the
    * canonical form used by the rest of our code.
    */

   public static void normalizeQuartusArgs(String[] argv)
   {
      // Fix up quartus args that have values but are missing a "="
      // symbol, ie, "-devicefamily<value>" --> "-devicefamily=<value>"
      String exception_list[] =
      { 
         "-devicefamily", 
         "-projectname", 
         "-projectpath",
         "-symbol", 
         "-debug",
         "-d"
      };

      // Rewrites argv in place, so the caller's array and anything holding it see the rewritten
      // switches.
      for (int i = 0; i < argv.length; i++)
      {
         String thisArg = argv[i];
         // This is -1 when the argument has no '=', which never equals a switch length.
         int equalsSignPosition = thisArg.indexOf('=');
         // -debug_log is a switch of its own, not "-debug" or "-d" with a glued value.
         if (thisArg.startsWith("-debug_log"))
         {
            continue;
         }

         // break on first matching arg instance
         for (int j = 0; j < exception_list.length; j++)
         {
            // Order matters: "-d" must stay last because it is a prefix of "-devicefamily" and
            // "-debug", and checked earlier it would swallow them.
            String quartusArg = exception_list[j];        
            int quartusArgLength = quartusArg.length();

            // (ignore if "=" is in it's proper place)
            if (equalsSignPosition == quartusArgLength)
            {
               // This ends the scan for the whole argument, not just this entry, so an argument
               // with '=' at any listed length is left as it is.
               break;
            }
   
            if (!thisArg.startsWith(quartusArg))
            {
               continue;
            }

            String newArg;

            // a no-value arg, ie, "-devicefamily"
            if (thisArg.length() == quartusArgLength)
            {
               // A bare switch becomes an explicit value of 1, so it reads as set.
               newArg = "-" + quartusArg + "=1";
            }
            else
            {
               // Everything after the switch name is the value, e.g. "-projectnamefoo" yields the
               // value "foo".
               String value = thisArg.substring(quartusArgLength);
               newArg = "-" + quartusArg + "=" + value;
            }

            // swap in the new arg
            argv[i] = newArg;

            // break on first match
            break;
         }
      }
   }

   protected AltArgs getArgs()
   {
      return altargs;
   }

   protected String[] getOriginalArgs()
   {
      return originalArgs;
   }

   public void setArgs(String[] argv)
   {
      normalizeQuartusArgs(argv);
      // The normalized array is what gets stored, so getOriginalArgs returns rewritten switches,
      // not the raw command line.
      this.originalArgs = argv;
      altargs = new AltArgs(argv);
   }
   
   // Entry point. Graphical and command-line modes share much of this.
   public void start(String[] argv)
   {
      // Arguments must be parsed first, because initializeUi reads -fontsize through getArgs.
      setArgs(argv);
      
      // If this is GUI, set up the UI
      boolean runGui = !isCommandLineOnly();
      if (runGui)
      {
         initializeUi();
         // The splash label must exist before the library loads, since library progress is routed
         // to it. In command-line mode there is no label, so splash messages are dropped.
         createAndShowSplashDialog();
      }

      // Create a logger
      IMessageLogger logger = ConsoleMessageLogger.getInstance();
      
      // Gather all the properties of this project (root, family, paths, etc.)
      ProjectProperties properties = createProjectProperties();
      
      // Fire up the library
      Conan library = createLibrary(logger, properties);

      // Get the ensemble for this type of project
      Ensemble ensemble = createEnsemble(library, properties, logger);

      // Initial model
      EnsembleModel model = new EnsembleModel(ensemble, library, properties);
      
      // run a script if specified
      runScript(model, logger);
      
      // We may run GUI or command-line. Launch it.
      if (runGui)
      {
         runGui(model);
      }
      else
      {
         runCommandLine(model, logger);
      }
   }
   
   /**
    * Is this a command-line-only app, or is it a GUI app?
    * @return true if command-line mode, false if GUI mode.
    */
   protected abstract boolean isCommandLineOnly();

   protected void initializeUi()
   {
      // Read the -fontsize arg
      int fontSize = getArgs().getSwitchInt("fontsize", 11);

      // Set the look and feel if possible.
      String[] lafs = new String[]
      { 
         WindowsLookAndFeel.class.getName() // choose this one (else default)
      };
      
      // The first look and feel that installs wins; if all fail, the current default stays.
      for(String laf : lafs)
      {
         try
         {
            UIManager.setLookAndFeel(laf);
            break;
         }
         catch (Exception nope)
         {
            // try the next in the list
         }
      }
      
      // Font overrides go in after the look and feel is set, because installing a look and feel
      // replaces these defaults.
      UIDefaults defaults = UIManager.getDefaults();
      
      // Set each font to the default sans-serif font at the requested size
      String fontName = UiUtils.getDefaultSansSerifFontName();
      // Font.decode reads "name-style-size", e.g. "Dialog-PLAIN-11".
      String plainFontDescription = fontName + "-PLAIN-" + fontSize;
      Font plainFont = Font.decode(plainFontDescription);
      
      defaults.put("Table.font", plainFont);
      defaults.put("TableHeader.font", plainFont);
      defaults.put("Label.font", plainFont);
      defaults.put("List.font", plainFont);
      
      defaults.put("Menu.font", plainFont);
      defaults.put("MenuItem.font", plainFont);
      
      defaults.put("Button.font", plainFont);
      defaults.put("RadioButton.font", plainFont);
      
      defaults.put("TextArea.font", plainFont);
      defaults.put("TextField.font", plainFont);
      
      defaults.put("CheckBox.font", plainFont);
      defaults.put("CheckBoxMenuItem.font", plainFont);
      
      defaults.put("ComboBox.font", plainFont);
      
      defaults.put("TabbedPane.font", plainFont);
      
      defaults.put("TitledBorder.font", plainFont);
   
      // Set the default tooltip behavior
      ToolTipManager.sharedInstance().setDismissDelay(25000);
   }

   protected ProjectProperties createProjectProperties()
   {
      ProjectProperties props = new ProjectProperties();

      AltArgs args = getArgs();

      // store all args for later use
      props.setCommandLineArgs(args);

      // device family can be passed in on the command line
      String quartusDeviceFamily = args.getSwitch("devicefamily");
      // An empty value is treated the same as an absent switch, here and for projectpath,
      // projectname, d, classic and scriptdir.
      if(quartusDeviceFamily != null && quartusDeviceFamily.length() > 0)
      {
         props.setQuartusDeviceFamily(quartusDeviceFamily);
      }

      // get the project path
      File projectDir = null;
      String projectPath = args.getSwitch("projectpath");
      if (projectPath != null && projectPath.length() > 0)
      {
         projectDir = new File(projectPath);
         props.setProjectDirectory(projectDir);
      }

      // get the quartus project
      String projectName = args.getSwitch("projectname");
      if (projectName != null && projectName.length() > 0)
      {
         props.setQuartusProject(projectName);
      }

      // debug switch
      boolean debugEnabled = args.getSwitchBoolean("debug", false);
      props.setDebug(debugEnabled);
      
      // quartusroot switch for user interface
      String quartusRootdirArg = getArgs().getSwitch("quartusrootdir", null);
      // Only null is checked here, so an empty -quartusrootdir still yields a File for the empty
      // path.
      if (quartusRootdirArg != null)
      {
         props.setQuartusRootdir(new File(quartusRootdirArg));
      }
      
      // -d <path to sopc builder>
      String path = args.getSwitch("d"); 
      if (path != null && path.length() > 0)
      {
         File sopcBuilderHome = new File(path);
         props.setSopcBuilderHome(sopcBuilderHome);
      }

      // -classic <path to classic sopcbuilder>
      path = args.getSwitch("classic");
      if (path != null && path.length() > 0)
      {
         File classicSopcBuilderHome = new File(path);
         props.setClassicSopcBuilderHome(classicSopcBuilderHome);
      }
      
      // -scriptdir <path where scripts can be found>
      path = args.getSwitch("scriptdir"); 
      if (path != null && path.length() > 0)
      {
         props.setScriptDir(AltFile.goodSlash(path));
      }
      return props;
   }

   /**
    * Instantiate the library (the legacy library class, Conan), reporting
    * progress on the splash screen.
    */
   protected Conan createLibrary(IMessageLogger logger, ProjectProperties properties)
   {
      setSplashMessage(EditorResource.SPLASH_INITIALIZING_LIBRARY.toString());
      
      // Create a logger that we can use here before the main logger. Start
      // logging the component search to the splash screen.
      IMessageLogger splashLogger = new IMessageLogger()
      {
         @Override
         public void receiveMessage(IMessage message)
         {
            String text = MessageLoggerUtils.formatErrorMessage(message, false, true);
            setSplashMessage(text);
         }
      };
      
      String projectDir = properties.getProjectDirectory().getAbsolutePath();
      File quartusRootDir = properties.getQuartusRootdir();
      // These are the normalized arguments from setArgs, passed through to the library unchanged.
      String[] primordialArgs = getOriginalArgs();

      Conan library = LibraryFactory.createLibrary(primordialArgs, quartusRootDir, projectDir, splashLogger);
      
      return library;
   }
   
   /**
    * Get the ensemble model for this project. Each project overrides this one
    * way or another, which is why it's abstract.
    * @return an ensemble model.
    */
   protected abstract Ensemble createEnsemble(Conan library, ProjectProperties properties, IMessageLogger logger);

   /**
    * Run any additional scripts prior to running the gui or cmdline.
    */
   protected void runScript(EnsembleModel model, IMessageLogger logger)
   {
      // default is a no-op
   }

   /**
    * Run graphics mode, show graphics UI
    * @return the started editor
    */
   public IEditor<EnsembleModel> runGui(EnsembleModel model)
   {
      setSplashMessage(EditorResource.SPLASH_INITIALIZING_EDITOR.toString());
    
      // Get the editor for this project
      IEditor<EnsembleModel> editor = getEditor(model);

      // Closing is queued on the event thread after any pending splash text updates, which run
      // first in queue order.
      closeSplashDialog();
      
      editor.start();
      
      return editor;
   }

   public void runGui(Object x)
   {
   }

   /**
    * Get the editor for this project.
    */
   protected abstract IEditor<EnsembleModel> getEditor(EnsembleModel model);

   /**
    * Run commandline mode
    */
   protected void runCommandLine(EnsembleModel model, IMessageLogger logger)
   {

   }

   JLabel messageLabel = null;

   protected void createAndShowSplashDialog()
   {
      JFrame dialog = new JFrame();
      // Kept in a field so closeSplashDialog can close it later; it stays null in command-line
      // mode.
      splashDialog = dialog;
      dialog.setTitle(EditorResource.WINDOW_TITLE.toString());
      dialog.setUndecorated(true);
      dialog.setIconImage(SystemEditorIconFactory.getEditorImage(SystemEditorIconFactory.IconType.SOPC_EDITOR_ICON));

      // The label is created before the runnable, so setSplashMessage has a target once this
      // method returns.
      messageLabel = new JLabel("", JLabel.CENTER);
      messageLabel.setName("splash_message_label");

      Runnable r = new Runnable()
      {
         @Override
         public void run()
         {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            Icon splashImage = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.SPLASH_SCREEN);
            if (splashImage != null)
            {
               JLabel imageLabel = new JLabel(splashImage);
               imageLabel.setAlignmentX(0.5f);
               panel.add(imageLabel);

               // set the icon to the alternate if mouse is down
               imageLabel.addMouseListener(new MouseListener()
               {
                  // Tracks a press that began on the image, so enter and exit swap images only
                  // while the button is held.
                  boolean down;

                  @Override
                  public void mouseClicked(MouseEvent e)
                  {

                  }

                  @Override
                  public void mousePressed(MouseEvent e)
                  {
                     down = true;
                  }

                  @Override
                  public void mouseReleased(MouseEvent e)
                  {
                     down = false;

                     Icon splashImageOrig = SystemEditorIconFactory
                           .getEditorIcon(SystemEditorIconFactory.IconType.SPLASH_SCREEN);
                     imageLabel.setIcon(splashImageOrig);
                  }

                  @Override
                  public void mouseEntered(MouseEvent e)
                  {
                     if (down)
                     {
                        // mouse has re-entered, swap the image back
                        Icon splashImageOrig = SystemEditorIconFactory
                              .getEditorIcon(SystemEditorIconFactory.IconType.SPLASH_SCREEN);
                        imageLabel.setIcon(splashImageOrig);
                     }
                  }

                  @Override
                  public void mouseExited(MouseEvent e)
                  {
                     if (down)
                     {
                        // mouse has exited, swap the alternate image
                        Icon splash2 = SystemEditorIconFactory
                              .getEditorIcon(SystemEditorIconFactory.IconType.SPLASH_SCREEN_SECONDARY);
                        // With no secondary image, the primary stays shown while the pointer is
                        // outside.
                        if (splash2 != null)
                        {
                           imageLabel.setIcon(splash2);
                        }
                     }
                     // else ignore event (assume already showing primary image)
                  }

               });
            }
            //
            // Product info
            //
            String format = EditorResource.SPLASH_VERSION_FORMAT.toString();
            String productInfo = MessageFormat.format(format, AlteraVersion.VERSION);
            JLabel versionLabel = new JLabel(productInfo, JLabel.CENTER);
            versionLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
            versionLabel.setAlignmentX(0.5f);
            panel.add(versionLabel);
            // Copyright
            JLabel copyrightLabel = new JLabel(EditorResource.SPLASH_COPYRIGHT.toString(), JLabel.CENTER);
            copyrightLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
            copyrightLabel.setAlignmentX(0.5f);
            panel.add(copyrightLabel);

            // Get a message panel that the subclass might provide
            JComponent extras = getSplashScreenExtras();
            
            
            // Add the message label
            messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, extras == null ? 15 : 5, 5));
            messageLabel.setAlignmentX(0.5f);
            panel.add(messageLabel);
            
            if (extras != null)
            {
               panel.add(extras);
               extras.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
            }

            // The dialog should look etched-in, make a border and pad it
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                  BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            
            dialog.setContentPane(panel);         
            
            // Size it to the package extent
            Dimension size = dialog.getPreferredSize();
            dialog.setSize(size);
            
            // Put it in the center of the screen
            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the splash, e.g. a 1920-pixel screen and a 400-pixel dialog gives x = 760.
            int x = (screenDim.width - size.width) / 2;
            int y = (screenDim.height - size.height) / 2;
            dialog.setLocation(x, y);
   
            dialog.setVisible(true);
         }
      };
      
      // Blocks until the splash is built and visible, so the library start-up that follows reports
      // into a showing label.
      UiUtils.invokeAndWait(r);
   }

   /**
    * Get an optional panel to show on the splash screen. This would probably
    * contain things such as progress bars or activity indicators.
    * 
    * @return a panel with any additional info, or null if none.
    */
   protected JComponent getSplashScreenExtras()
   {
      // default implementation has none
      return null;
   }

   /**
    * Set the message on the splash screen, if there is one.
    */
   protected void setSplashMessage(final String message)
   {
      // Does nothing before createAndShowSplashDialog or in command-line mode. Callable from any
      // thread; the text is set on the event thread.
      if(messageLabel != null)
      {
         EventQueue.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               messageLabel.setText(message);
            }
         });
      }
   }

   /**
    * Close (dispose) the splash screen dialog
    */
   protected void closeSplashDialog()
   {
      if (splashDialog != null)
      {
         EventQueue.invokeLater(new Runnable(){

            @Override
            public void run()
            {
               splashDialog.dispose();
            }});
      }
      
   }
}
