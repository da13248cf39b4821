package com.torrazo.sopceditor.tools.library;

import com.torrazo.componenteditor.app.ComponentEditor;
import com.torrazo.componenteditor.app.ComponentModel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.saveandload.RefreshSystemTask;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopclibrary.tools.SbMakeIpx;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.quartus.quickini.QuickIni;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;
import com.torrazo.version.AlteraVersion;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Utility functions to support the user's ip search path
 */
public class IpSearchPathUtils {

  /**
   * Relative to the user's home; each version has its own subdirectory holding
   * ip_search_path/user_components.ipx.
   */
  private static final String ALTERA_IP = ".altera.quartus/ip";
  private static final String USER_COMPONENTS_IPX = "ip_search_path/user_components.ipx";
  /**
   * Key read from each version section of altera_ip.ini.
   */
  private static final String IP_SEARCH_PATH = "IP_SEARCH_PATH";

  /**
   * Schedule a task which rescans the user's ip search path and refreshes the
   * system after the component editor is closed and saved.
   *
   * @param editor the component editor
   * @param tool   the editor tool context in which component editor was initiated
   */
  public static void updateAlteraSearchPathAfterComponentEditorCloses(final ComponentEditor editor,
                                                                      IEditorTool<EnsembleModel> tool) {
    Runnable r = new Runnable() {
      /** {@inheritDoc} */
      @Override
      public void run() {
        editor.waitForFinish();
        if (((ComponentModel) editor.getModel()).hasUnsavedChanges()) {
          return;
        }
        tool.getEditor().runTask(new RefreshSystemTask(tool.getModel()));
      }
    };
    // A separate thread keeps the caller from blocking while waitForFinish waits for the editor to
    // close.
    Thread t = new Thread(r);
    t.start();
  }

  /**
   * Run sbMakeIpx to create a user search path (.ipx) file.
   *
   * @param searchPath the user search path to create a .ipx file for
   * @param outputFile the .ipx file to be created
   * @param logger     the logger receiving any messages
   * @return the status from sbMakeIpx
   */
  public static int createIpxFromUserSearchPath(List<File> searchPath,
                                                File outputFile,
                                                IMessageLogger logger) {
    List<String> filenames = new ArrayList<>();
    for (File file : searchPath) {
      filenames.add(file.getAbsolutePath());
    }
    // Source directories go to makeIpx as one comma-joined string of absolute paths, e.g. [/a, /b]
    // becomes "/a,/b"; an empty list gives "".
    String sourceDirectories = AltString.join(filenames, ",");
    //noinspection unchecked
    int result = SbMakeIpx.makeIpx(sourceDirectories, outputFile.getAbsolutePath(), new HashMap<>(), logger);
    return result;
  }

  /** Ensure that there is a user_components.ipx file.  If one doesn't exist
   * try to copy the ipx file out of the old ip search path variable.
   *
   * @param home    User's home directory
   * @param version Quartus version
   * @param logger  used to return any errors that occur
   * @param parent used as the parent of a dialog when the upgrade/convert occurs
   */
  public static void ensureUserSearchPathIpxFile(File home, final File projectDir, final String version, IMessageLogger logger, final Component parent) {
    // A failure to create the base directory is only logged and ends the method; no exception is
    // thrown.
    File ipDir = new File(home, ALTERA_IP);
    if (!ipDir.exists()) {
      boolean created = ipDir.mkdirs();
      if (!created) {
        String reason = MessageFormat.format(EditorResource.COULD_NOT_CREATE_FILE_FORMAT.toString(), ipDir);
        String text = MessageFormat.format(EditorResource.ERROR_CREATING_IP_SEARCH_PATH_FILE_FORMAT.toString(), reason);
        IMessage message = Messages.createError(text);
        logger.receiveMessage(message);
        return;
      }
    }
    File versionDir = new File(ipDir, version);
    File ipSearchPathDir = new File(versionDir, "ip_search_path");
    final File userIpx = new File(versionDir, USER_COMPONENTS_IPX);
    if (!versionDir.exists()) {
      // Accepts only version directories that already contain user_components.ipx, so every listed
      // entry is a copy source.
      FilenameFilter ipxFileListFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          File verDir = new File(dir, name);
          File ipxFile = new File(verDir, USER_COMPONENTS_IPX);
          if (ipxFile.exists())
            return true;
          return false;
        }

      };
      String[] versions = ipDir.list(ipxFileListFilter);
      // Creating ip_search_path also creates the version directory above it.
      boolean created = ipSearchPathDir.mkdirs();
      if (!created) {
        String reason = MessageFormat.format(EditorResource.COULD_NOT_CREATE_FILE_FORMAT.toString(), versionDir);
        String text = MessageFormat.format(EditorResource.ERROR_CREATING_IP_SEARCH_PATH_FILE_FORMAT.toString(), reason);
        IMessage message = Messages.createError(text);
        logger.receiveMessage(message);
        return;
      }
      if (versions.length > 0) {
        // VersionComparator sorts newest first, so versions[0] is the highest, e.g. {"13.0",
        // "14.1"} gives "14.1".
        Arrays.sort(versions, new VersionComparator());
        String highest = versions[0];
        String srcFile = ipDir.getAbsolutePath() + "/" + highest + "/" + USER_COMPONENTS_IPX;
        String dstFile = userIpx.getAbsolutePath();
        boolean success = AltFile.copyFile(srcFile, dstFile);
        // On copy failure the error is logged and the legacy conversion below is skipped too.
        if (!success) {
          String reason = MessageFormat.format(EditorResource.COULD_NOT_COPY_FILE_FORMAT.toString(),
                  srcFile, dstFile);
          String text = MessageFormat.format(EditorResource.ERROR_CREATING_IP_SEARCH_PATH_FILE_FORMAT.toString(), reason);
          IMessage message = Messages.createError(text);
          logger.receiveMessage(message);
          return;
        }
      }
    }
    // Covers a version directory that already existed without the ip_search_path subdirectory.
    if (!ipSearchPathDir.exists())
      ipSearchPathDir.mkdirs();
    // Built from legacy settings only when no ipx exists, either because no earlier version had
    // one or because the version directory existed without one.
    if (!userIpx.exists()) {
      List<File> oldPath = getOldAlteraIpSearchPath(home, projectDir, "");
      String oldEnvPath = EditorUtils.getSopcBuilderPath();
      // A missing environment path counts as empty and yields no entries.
      if (oldEnvPath == null)
        oldEnvPath = "";
      List<File> oldEnvPathFiles = getListFromString(projectDir, oldEnvPath);
      // The dialog appears only when legacy environment entries exist and a parent is given; the
      // info message below is logged either way.
      if (oldEnvPathFiles.size() > 0 && parent != null) {
        UiUtils.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            String format = EditorResource.UPGRADING_COMPONENT_SEARCH_PATH_DIALOG_FORMAT.toString();
            String text = MessageFormat.format(format, userIpx.getAbsolutePath());
            JOptionPane.showMessageDialog(parent, text,
                    EditorResource.UPGRADING_COMPONENT_SEARCH_PATH_TITLE.toString(),
                    JOptionPane.INFORMATION_MESSAGE);
          }
        });
      }
      // Environment entries are appended after the ini entries, skipping any already present by
      // File.equals, so ini order comes first.
      for (File file : oldEnvPathFiles) {
        if (!oldPath.contains(file)) {
          oldPath.add(file);
        }
      }
      String format = EditorResource.UPGRADING_COMPONENT_SEARCH_PATH_MESSAGE_FORMAT.toString();
      String text = MessageFormat.format(format, userIpx.getAbsolutePath());
      logger.receiveMessage(Messages.createInfo(text));

      // The status from makeIpx is not checked here.
      createIpxFromUserSearchPath(oldPath, userIpx, logger);
    }
  }

  /**
   * Load the user's ip search path project, version
   *
   * @param properties the project in context
   * @return an AltNode of the ip search path
   */
  public static AltNode loadUserSearchPathIpxFile(ProjectProperties properties) {
    File home = new File(properties.getHomeDir());
    // Uses the running tool's version, not a version from the project.
    return loadUserSearchPathIpxFile(home, AlteraVersion.VERSION.toString());
  }

  /**
   * Load the user's ip search path for the given home directory and
   * Quartus version.
   *
   * @param home    user home directory
   * @param version version of altera
   * @return the ip search path in context
   */
  public static AltNode loadUserSearchPathIpxFile(File home, String version) {
    // Same location ensureUserSearchPathIpxFile creates:
    // home/.altera.quartus/ip/<version>/ip_search_path/user_components.ipx.
    String path = MessageFormat.format("{0}/{1}/{2}/{3}", home.getAbsolutePath(),
            ALTERA_IP, version,
            USER_COMPONENTS_IPX);
    File f = new File(path);
    // A missing file yields an empty node, never null.
    if (!f.exists()) {
      AltNode searchPath = new AltNode();
      return searchPath;
    }
    AltNode searchPath = AltNodeXML.xmlFromFileOrURL(path);
    return searchPath;
  }

  /**
   * Save the IP Search path list.
   *
   * @param properties the project containing version
   * @param searchPath the user's ip search path
   */
  public static void saveUserSearchPathIpxFile(ProjectProperties properties, AltNode searchPath) {
    File home = new File(properties.getHomeDir());
    saveUserSearchPathIpxFile(home, AlteraVersion.VERSION.toString(), searchPath);
  }

  /**
   * Save the IP Search path list.
   *
   * @param home       user's home directory
   * @param version    the version of Quartus
   * @param searchPath the user id search path list to be saved
   */
  public static void saveUserSearchPathIpxFile(File home, String version, AltNode searchPath) {
    String path = MessageFormat.format("{0}/{1}/{2}/{3}", home.getAbsolutePath(),
            ALTERA_IP, version,
            USER_COMPONENTS_IPX);
    // Parent directories are created so the first save succeeds; the mkdirs result is ignored when
    // they already exist.
    File dir = new File(path).getParentFile();
    dir.mkdirs();
    String xml = AltNodeXML.toXmlString(searchPath);
    AltFile.writeFile(path, xml);
  }

  /**
   * Get the IP Search path from the altera_ip.ini file
   *
   * @param home         user's home directory
   * @param legacySearchPath the IP search path used when altera_ip.ini does not exist
   * @return the IP Search path as a collection of file
   */
  public static List<File> getOldAlteraIpSearchPath(File home, File projectDir, String legacySearchPath) {
    // altera_ip.ini sits directly in .altera.quartus, not under the ip directory.
    File alteraDir = new File(home, ".altera.quartus");
    File qipFile = new File(alteraDir, "altera_ip.ini");
    String searchPathString;
    if (!qipFile.exists()) {
      searchPathString = legacySearchPath;
    } else {
      QuickIni ini = new QuickIni(qipFile.getAbsolutePath());
      // Fills in the current version section from the newest one before it is read, so a missing
      // section still gives a path.
      upgradeIpSearchPathIfMissingCurrentVersion(ini, AlteraVersion.VERSION.toString());
      // A missing key gives "", which produces an empty list.
      searchPathString = ini.getStringProperty(AlteraVersion.VERSION.toString(), IP_SEARCH_PATH, "");
    }
    // Trimming keeps outer spaces out of the first and last entries; spaces around delimiters are
    // handled by the split pattern.
    List<File> searchPath = getListFromString(projectDir, searchPathString.trim());
    return searchPath;
  }

  /** Convert a string containing an IP search path into a list of files
   *
   * @param projectDir the project directory to be used as the basis for any relative paths in the classicSearchPath
   * @param classicSearchPath an IP search path formatted with various acceptable delimiters.
   * @return the search path as a list
   */
  public static List<File> getListFromString(File projectDir, String classicSearchPath) {
    List<File> searchPath = new ArrayList<>();
    // Splits on ';', '+' or ',' with optional spaces, e.g. "a ; /b,c" gives [projectDir/a, /b,
    // projectDir/c]; empty entries such as from ";;" are skipped.
    for (String entry : classicSearchPath.split(" *[;+,] *")) {
      if (entry.length() == 0)
        continue;
      File file = new File(entry);
      // With a null project directory, relative entries stay relative.
      if (!file.isAbsolute() && projectDir != null)
        file = new File(projectDir, entry);
      searchPath.add(file);
    }
    return searchPath;
  }

  /**
   * Where there isn't an IP_SEARCH_PATH entry for the current version
   * take the search path from the latest version entry and graft that
   * into the current version.
   *
   * @param ini            properties being worked on
   * @param currentVersion version being loaded
   */
  public static void upgradeIpSearchPathIfMissingCurrentVersion(QuickIni ini,
                                                                String currentVersion) {
    List<String> sections = new ArrayList<>();
    for (Iterator<String> it = ini.getAllSectionNames(); it.hasNext(); ) {
      sections.add(it.next());
    }
    // With no sections there is nothing to copy from, so no section is created.
    if (!(sections.size() > 0))
      return;
    // An existing current section is left untouched even if it lacks IP_SEARCH_PATH.
    if (sections.contains(currentVersion))
      return;
    // VersionComparator sorts newest first
    Collections.sort(sections, new VersionComparator());
    // The newest section's value, or "" when it has no such key, is copied into the current
    // version.
    String path = ini.getStringProperty(sections.get(0),
            IP_SEARCH_PATH, "");
    ini.setStringProperty(currentVersion, IP_SEARCH_PATH, path);
  }
}
