package com.torrazo.sopceditor.app;

import com.torrazo.sopceditor.util.SystemTableFilterUtils;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.base.ObjectWithPropertyChangeListener;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeException;
import com.torrazo.utilities.altNode.AltNodePTF;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Preferences for SOPC Builder UI
 * 
 * 
 */
public class ProjectProperties extends ObjectWithPropertyChangeListener {
   // property names
   public static final String SOPC_BUILDER_HOME         = "sopcBuilderHome";
   public static final String QUARTUS_ROOTDIR           = "quartusRootdir";
   public static final String QUARTUS_DEVICE_FAMILY     = "quartusDeviceFamily";
   public static final String QUARTUS_PROJECT           = "quartusProject";
   public static final String PROJECT_DIRECTORY         = "projectDirectory";
   public static final String ENSEMBLE_FILE             = "ensembleFile";
   public static final String DEBUG                     = "debug";
   public static final String COMMAND_LINE_ARGS         = "commandLineArgs";
   public static final String CLASSIC_SOPC_BUILDER_HOME = "classicSopcBuilderHome";
   public static final String CLASSIC_COMPONENT_DIRECTORIES = "classicComponentDirectories";
   public static final String SCRIPT_DIR                = "scriptDir";
   public static final String FILTERS                   = "filters";

   
   private File               ensembleFile;              // .ptf
   private File               projectDirectory;
   private String             quartusProject;
   private String             quartusDeviceFamily;       // Quartus - given device family name
   private File               quartusRootdir;            // e.g. C:/altera/10.1
   private File               sopcBuilderHome;
   private File  			   classicSopcBuilderHome;    // derived from QUARTUS_ROOTDIR
   private boolean            debug = false;
   private AltArgs            args;                      // command-line args given to the application
   private String             scriptDir = null;

  private List<SystemTableRuleFilter> filters = new ArrayList<SystemTableRuleFilter>();  

   public ProjectProperties() {
   }

   /**
    * Sets the AltArgs representing the command line arguments for this application. Users can use
    * this scriptTemplate object do token replacement.
    */
   public void setCommandLineArgs(AltArgs args) {
      AltArgs oldArgs = this.args;
      this.args = args;
      fireChange(COMMAND_LINE_ARGS, oldArgs, args);
   }

   /**
    * return the AltArgs representing the command line arguments for this application
    */
   public AltArgs getCommandLineArgs() {
      // The empty AltArgs is created lazily and stored without firing COMMAND_LINE_ARGS.
      if (this.args == null)
         this.args = new AltArgs(new String[0]);
      return this.args;
   }


   /**
    * Returns the .ptf file
    */
   public File getEnsembleFile() {
      return ensembleFile;
   }

   /**
    * Sets the .ptf file name
    */
   public void setEnsembleFile(File ensembleFile) {
      File oldEnsembleFile = this.ensembleFile;
      this.ensembleFile = ensembleFile;
      fireChange(ENSEMBLE_FILE, oldEnsembleFile, this.ensembleFile);
   }

   /**
    * returns the name of the quartus project
    */
   public String getQuartusProject() {
      return quartusProject;
   }

   /**
    * sets the name of the quartus project
    */
   public void setQuartusProject(String projectname) {
      String oldName = this.quartusProject;
      this.quartusProject = projectname;
      fireChange(QUARTUS_PROJECT, oldName, this.quartusProject);
   }

   /**
    * Returns the project directory.
    * <ul>
    * <li>If {@code projectDirectory} is set, return it.
    * <li>Else, if {@code ensembleFile} is set, return its directory
    * <li>Else, return the current working directory
    * </ul>
    */
   public File getProjectDirectory() {
      // The derived directory is cached, so a later setEnsembleFile does not move it. No change
      // event is fired for the derived value.
      if (projectDirectory == null) {
         File file = getEnsembleFile();
         // The directory is taken from the absolute path, so a bare relative name such as "a.ptf"
         // still has a parent.
         if (file != null)
            projectDirectory = file.getAbsoluteFile().getParentFile();
         if (projectDirectory == null) {
            // Use the current working directory
            String cwd = System.getProperty("user.dir");
            projectDirectory = new File(cwd);
         }
      }
      return projectDirectory;
   }

   /**
    * sets the project directory
    */
   public void setProjectDirectory(File projectDirectory) {
      File oldProjectDirectory = this.projectDirectory;
      this.projectDirectory = projectDirectory;
      fireChange(PROJECT_DIRECTORY, oldProjectDirectory, this.projectDirectory);
   }

   /**
    * Get the target device family name as known by Quartus
    */
   public String getQuartusDeviceFamily() {
      return quartusDeviceFamily;
   }

   /**
    * Set the target device family name as known by Quartus
    */
   public void setQuartusDeviceFamily(String quartusDeviceFamily) {
      String oldQuartusDeviceFamily = this.quartusDeviceFamily;
      this.quartusDeviceFamily = quartusDeviceFamily;
      fireChange(QUARTUS_DEVICE_FAMILY, oldQuartusDeviceFamily, this.quartusDeviceFamily);
   }

   /**
    * 
    * @return Returns the base quartus folder, corresponding to the environment variable
    *         QUARTUS_ROOTDIR, unless set with {@code setQuartusRootdir}. The field is initialized
    *         from the environment the first time this is called; may be null if the variable is
    *         not set.
    */
   public File getQuartusRootdir() {
      // A non-null value is cached. While QUARTUS_ROOTDIR is unset, the environment is read again
      // on every call.
      if (quartusRootdir == null) {
         String qDir = System.getenv("QUARTUS_ROOTDIR");

         if (qDir != null) {
            quartusRootdir = new File(qDir);
         }
      }
      return quartusRootdir;
   }

   /**
    * Sets the quartusRootdir, corresponding to the environment variable QUARTUS_ROOTDIR This method
    * fiore a "quartusRootdir" property change event. {@code getQuartusRootdir} will return this
    * value instead of trying to derivce it from the QUATUS_ROOTDIR environment variable.
    */
   public void setQuartusRootdir(File quartusRootdir) {
      File oldQuartusRootdir = this.quartusRootdir;
      this.quartusRootdir = quartusRootdir;
      fireChange(QUARTUS_ROOTDIR, oldQuartusRootdir, this.quartusRootdir);
   }

   /** Set the SOPC Builder home directory. */
   public void setSopcBuilderHome(File sopcBuilderHome) {
      File oldSopcBuilderHome = this.sopcBuilderHome;
      this.sopcBuilderHome = sopcBuilderHome;
      fireChange(SOPC_BUILDER_HOME, oldSopcBuilderHome, this.sopcBuilderHome);
   }

   /**
    * Returns the SOPC Builder home directory. Derived from $QUARTUS_ROOTDIR/sopc_builder if not
    * explicitly provided
    * 
    * @see "getQuartusRootDir"
    */
   public File getSopcBuilderHome() {
      if (sopcBuilderHome == null) {
         // With no Quartus root this becomes the relative path "sopc_builder", resolved against
         // the working directory.
         sopcBuilderHome = new File(getQuartusRootdir(), "sopc_builder");
      }
      return sopcBuilderHome;
   }

   /**
    * Sets the SOPC Builder installation directory underneath the current quartus installation
    * directory used by quartus sys integrator (eg.) {@code C:\quartus\10.0\sopc_builder}
    */
   public void setClassicSopcBuilderHome(File classicSopcBuilderHome) {
      File oldClassicSopcBuilderHome = this.classicSopcBuilderHome;
      this.classicSopcBuilderHome = classicSopcBuilderHome;
      fireChange(CLASSIC_SOPC_BUILDER_HOME, oldClassicSopcBuilderHome, this.classicSopcBuilderHome);
   }

   /**
    * Returns the sopc builder home directory Derived from $QUARTUS_ROOTDIR/sopc_builder if not
    * explicitly provided
    */
   public File getClassicSopcBuilderHome() {
      if (classicSopcBuilderHome == null) {
         // This uses the same derivation as getSopcBuilderHome but keeps its own cache, so setting
         // one home does not change the other.
         classicSopcBuilderHome = new File(getQuartusRootdir(), "sopc_builder");
      }
      return classicSopcBuilderHome;
   }

   /**
    * @return Returns true if debug output is enabled
    */
   public boolean getDebug() {
      return debug;
   }

   /**
    * Sets whether debug output is enabled
    */
   public void setDebug(boolean debugEnabled) {
      boolean oldDebugEnabled = this.debug;
      this.debug = debugEnabled;
      fireChange(DEBUG, oldDebugEnabled, debugEnabled);
   }

   // ///////////////////////////////////////////////////////////////////////////////
   // UI Properties
   // ///////////////////////////////////////////////////////////////////////////////

   /*
    * UI preferences, stored as an XML file relative to the project directory.
    */
   AltNode               uiProperties       = new AltNode("preferences");

   // Old property file format.
   AltNode               legacyUiProperties = newLegacyUiProperties();

   /**
    * Load the XML UI property file.
    * 
    * @param relativePath
    *           Path relative to project directory {@code getProjectDirectory()}
    */
   public void loadUiProperties(String relativePath) {
      // The file is resolved against getProjectDirectory(), which may be derived and cached here
      // if it was never set.
      File file = new File(getProjectDirectory(), relativePath);

      // A missing or unreadable file keeps the current properties, but the user filters below are
      // still reloaded.
      if (file.exists()) {
         try {
            this.uiProperties = AltNodeXML.xmlFromFileOrURL(file.getAbsolutePath());
         } catch (AltNodeException e) {
            // Keep the current properties if the file can't be read.
         }
         // -debug turns on the debug menu whatever the saved properties say.
         if (getDebug()) {
            setUiProperty("debug/showDebugMenu", true);
         }
      }
      
      // also load the user filters file if available
      this.filters = SystemTableFilterUtils.loadUserFiltersFile( this.getProjectDirectory() );

   }

   /**
    * Save the XML UI property file.
    * 
    * @param relativePath
    *           Path relative to project directory {@code getProjectDirectory()}
    */
   public void saveUiProperties(String relativePath) {
      File file = new File(getProjectDirectory(), relativePath);
      File parentDir = file.getParentFile();

      // The directory is created first so the write has somewhere to go. Filters are saved even if
      // this fails.
      boolean success = AltFile.ensureDirectory(parentDir.getAbsolutePath());
      
      if (success) {
         String xml = AltNodeXML.toXmlString(uiProperties);
         AltFile.writeFile(file.getAbsolutePath(), xml);
      }
      
      // also save filters
      SystemTableFilterUtils.saveUserFiltersFile(this.getProjectDirectory(), this.getFilters());
      
   }

   /**
    * Set a UI property.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public void setUiProperty(String path, String value) {
      // Unlike the boolean overload, this fires no change event, so the project is not marked
      // dirty.
      uiProperties.setValue(path, value);
   }

   /**
    * Set a UI property.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public void setUiProperty(String path, int value) {
      // This fires no change event, the same as the String overload.
      uiProperties.setValue(path, value);
   }

   /**
    * Set a boolean UI property and fire a UiPropertyProperty Change.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public void setUiProperty(String path, boolean value) {
      // The old value is read before overwriting so the event can carry both values.
      Object oldValue = uiProperties.getValue(path);
      uiProperties.setValue(path, value);
      // Fire property change. Used to mark project as dirty
      fireChange("uiProperties." + path, oldValue, value);
   }

   /**
    * Get a UI property boolean value.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public boolean getUiPropertyBoolean(String path, boolean defaultValue) {
      return uiProperties.getValueBoolean(path, defaultValue);
   }

   /**
    * Get a UI property int value.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public int getUiPropertyInt(String path, int defaultValue) {
      return uiProperties.getValueInt(path, defaultValue);
   }

   /** Save an PTF property file format. */
   public void saveLegacyUiProperties() {

      // Update project info.
      setLegacyUiProperty(LegacyUiProperties.LEGACY_QUARTUS_ROOTDIR, getQuartusRootdir().getAbsolutePath());
      setLegacyUiProperty(LegacyUiProperties.LEGACY_SOPC_BUILDER_HOME, getSopcBuilderHome().getAbsolutePath());

      // No path is passed here.
      AltNodePTF.toPTFFile(legacyUiProperties);
   }

   /** Load a PTF property file format. */
   public void loadLegacyUiProperties() {

      try {
         // Any read failure falls through to the empty property set below.
         legacyUiProperties = AltNodePTF.ptfFromFileOrURL(getLegacyUiPropertyFilePath());
      } catch (AltNodeException ex) {

         // Probably missing file.
         legacyUiProperties = null;
      }

      // Fall back to an empty property set
      if (legacyUiProperties == null) {

         legacyUiProperties = newLegacyUiProperties();
      }
   }

   /**
    * This runs during field initialization, so it relies only on getHomeDir and no instance
    * fields.
    */
   private AltNode newLegacyUiProperties() {
      AltNode node = new AltNode();
      // file root node holding the property file path
      node.setKind(AltNode.KIND_FILE);
      node.setValue(getLegacyUiPropertyFilePath());
      return node;
   }

   private String getLegacyUiPropertyFilePath() {
      String homedir = getHomeDir();
      // For example, HOME "/home/u" gives "/home/u/.sopc_builder/.sopc_builder".
      String path = homedir + "/.sopc_builder" + "/.sopc_builder";

      return path;
   }

   public String getHomeDir() {
      String homedir = AltSystem.getenv("HOME");
      // An empty HOME is treated like an unset one.
      if (homedir == null || homedir.length() == 0)
         homedir = System.getProperty("user.home");
      return homedir;
   }

   /**
    * Set a UI property.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public void setLegacyUiProperty(String path, String value) {
      legacyUiProperties.setValue(path, value);
   }

   /**
    * Get a UI property string value.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public String getLegacyUiProperty(String path, String defaultValue) {
      return legacyUiProperties.getValue(path, defaultValue);
   }

   /**
    * Get an UI property int value.
    * 
    * @param path
    *           ; use '/' as a path separator.
    */
   public int getLegacyUiPropertyInt(String path, int defaultValue) {
      return legacyUiProperties.getValueInt(path, defaultValue);
   }

   public String getUiProperty(String path, String defaultValue) {
      return uiProperties.getValue(path, defaultValue);
   }

   
   /**
    * @return The directory where scripts can be found, or null if not set.
    */
   public String getScriptDir() {
      return scriptDir;
   }

   /**
    * Default script directory.  Quartus_rootdir/sopc_builder/scripts
    * @return {@code QUARTUS_ROOTDIR/sopc_builder/scripts} 
    */
   public String getDefaultScriptDir() {
      return getQuartusRootdir() + "/sopc_builder/scripts"; //$NON-NLS-N$
   }
   
   /**
    * Sets the folder containing scripts.   
    */
   public void setScriptDir(String scriptDir) {
      String oldDir = this.scriptDir;
      this.scriptDir = scriptDir;
      fireChange(SCRIPT_DIR, oldDir, scriptDir);
   }

   public void addFilter(SystemTableRuleFilter filter) {
      // The old value is a copy taken before the change, so it stays distinct from the live list
      // sent as the new value.
      List<SystemTableRuleFilter> oldFilters = getFilters();
      this.filters.add(filter);
      // Listeners receive the live list, which later filter calls will go on mutating.
      fireChange(FILTERS, oldFilters, this.filters);
   }  
   
   public void removeFilter(SystemTableRuleFilter filter) {
      List<SystemTableRuleFilter> oldFilters = getFilters();
      this.filters.remove(filter);
      fireChange(FILTERS, oldFilters, this.filters);
   }   

   public void setFilters(List<SystemTableRuleFilter> filters) {
      List<SystemTableRuleFilter> oldFilters = getFilters();
      // The list is cleared before copying, so filters must be non-null. Passing in a getFilters()
      // copy is fine.
      this.filters.clear();
      this.filters.addAll(filters);
      fireChange(FILTERS, oldFilters, this.filters);
   }

   public List<SystemTableRuleFilter> getFilters() {
      // Callers get a copy, so the stored list changes only through the methods that fire FILTERS.
      return new ArrayList<SystemTableRuleFilter>(this.filters);
   }
   
}
