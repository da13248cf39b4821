package com.torrazo.sopceditor.util;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeException;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for system-file names: suffix handling, finding .sopc/.ptf system files and the
 * Quartus project, and reading PTF content.
 */
public class EditorFileUtils
{
    /**
     * Generate a full path to the ensemble file in the specified directory.
     *
     * @return File reference to location of the ensemble file
     */

    public static File getDefaultEnsembleFile (File projectDir, Ensemble ensemble)
    {
        // The ensemble name is used unchanged as the base name, so a name that already contains a
        // dot yields, for example, "a.b" + ".sopc".
        String ensembleFilename = ensemble.getName() + "." + EditorResource.SOPC_FILE_SUFFIX.toString();
        return new File (projectDir, ensembleFilename);
    }


    /**
     * Return a file filename with the desired suffix. This method removes whatever suffix he
     * found on file "file" and replaces it with "desiredSuffix".
     *
     * @param file
     * @param desiredSuffix
     * @return  File object representing the desired file name
     */

    public static File ensureFileSuffix(File file, String desiredSuffix)
    {
        String suffix = getSuffix(file.getName());
        // Only the existing suffix is lowercased, so "Top.SOPC" is returned as is for "sopc";
        // desiredSuffix is compared exactly as given.
        if (suffix.toLowerCase().equals(desiredSuffix)) {
            return file;
        }
        // Only the last suffix is replaced: "a.b.ptf" becomes "a.b.sopc", and a name with no dot,
        // "top", becomes "top.sopc".
        String base = removeSuffix(file.getName());
        return new File(file.getParent(), base + "." + desiredSuffix);
    }

    /**
     * Return a vaild file reference for a SOPC file (.sopc)
     */

    public static File ensureSopcFileSuffix (File file)
    {
        return ensureFileSuffix(file, EditorResource.SOPC_FILE_SUFFIX.toString());
    }


    /**
     * Return the known system files (.ptf or .sopc) in the specified directory.
     * For each system, it returns the .sopc file if present, otherwise the .ptf file.
     *
     * @param dir
     * @return  Map of system name to file
     */

    public static Map<String, File> getSopcSystemFiles (File dir)
    {
        Map<String, File> map = new HashMap<String, File>();

        // A null or missing directory gives an empty map rather than an error.
        if (dir == null || !dir.exists()) {
            return map;
        }
        final String ptf = "." + EditorResource.PTF_FILE_SUFFIX.toString();
        final String sopc = "." + EditorResource.SOPC_FILE_SUFFIX.toString();

        String[] filenames = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.toLowerCase().endsWith(ptf) || name.toLowerCase().endsWith(sopc);
            }
        });
        // File.list returns null when the path is not a directory or cannot be read.
        if (filenames == null) {
            return map;
        }

        for (String filename : filenames) {
            String systemName = removeSuffix(filename);
            boolean isPtf = filename.toLowerCase().endsWith(ptf);
            // A .sopc entry always overwrites and a .ptf only fills an empty slot, so the result
            // does not depend on listing order. With "cpu.ptf" and "cpu.sopc", "cpu" maps to
            // cpu.sopc. Keys keep their case, so "CPU.sopc" and "cpu.ptf" give two entries.
            if (map.get(systemName) == null || !isPtf) {
                map.put(systemName, new File (dir, filename));
            }
        }
        return map;
    }


    /**
     * Returna a list of filenames of files located in directory "directory" that ends
     * with any one of the suffixes in "suffixes". The caller provides a list of
     * file extensions to match.
     *
     * @param   directory   The directory to scan for matching files
     * @param   suffixes    The file suffixes to match
     * @return  List of filename to file suffix match
     */

    public static List<String> getFilenamesWithSuffix(File directory, String[] suffixes)
    {
        // Convert the suffixes to lowercase so that we can do 
        // case insensitive matches using contains().

        final List<String> suffixList = new ArrayList<String>();
        // Suffixes must be given without the leading dot, because getSuffix returns "qpf" for
        // "x.qpf".
        for (String suffix : suffixes) {
            suffixList.add(suffix.toLowerCase());
        }

        List<String> matchingFilenames = new ArrayList<String>();
        if (directory == null || !directory.isDirectory()) {
            return matchingFilenames;
        }        

        String[] matchingFiles = directory.list (new FilenameFilter () {
            @Override
            public boolean accept (File dir, String name) {
                // A name without a dot yields "", which matches only if "" is among the suffixes.
                final String suffix = getSuffix(name).toLowerCase();
                return suffixList.contains (suffix);
            }
        });
        if (matchingFiles != null) {
            matchingFilenames.addAll (Arrays.asList (matchingFiles));
        }
        return matchingFilenames;
    }

    /**
     * Remove the file suffix (including the dot) from the specified filename.
     *
     * @param filename      Filename from which the file suffix will be removed
     * @return              The file name with the suffix removed
     */

    public static String removeSuffix (String filename)
    {
        // Only the part after the last dot goes: "a.tar.gz" becomes "a.tar", and ".profile"
        // becomes "".
        int ch = filename.lastIndexOf('.');
        if (ch > -1) {
            return filename.substring (0, ch);
        }
        return filename;
    }

    /**
     * Get the suffix part of the specified filename.
     *
     * @param filename      Filename
     * @return              Suffix (NOT including the dot)
     */

    public static String getSuffix (String filename)
    {
        // "a.tar.gz" gives "gz", and "name." gives "" just like a name with no dot.
        int ch = filename.lastIndexOf('.');
        if (ch > -1) {
            return filename.substring (ch + 1, filename.length());
        }
        return "";
    }

    /**
     * Returns a new filename with the specified suffix appended to the original filename.
     *
     * @param filename      Original filename
     * @param suffix        Suffic (without the leading dot)
     * @return  New filename (with the leading dot added)
     */

    public static String addSuffix(String filename, String suffix)
    {
        // No check is made for an existing suffix, so "a.sopc" with "ptf" becomes "a.sopc.ptf".
        return filename + "." + suffix;
    }

    /**
     * Generate a full path to the system file in the specified directory.
     *
     * If the filename has a Verilog or VHDL suffix appended we remove it.
     *
     * If the filename doesn't have a suffix, we append .sopc and check
     * if we can find the file, if not, we try with .ptf, if not, we
     * return the .sopc file.
     *
     * If the filename has any other suffix, we just return the full path.
     * System files should not typically have other suffixes.
     *
     * @return File reference to location of the system file
     */

    public static File resolveFilename(File dir, String filename)
    {
        String suffix = getSuffix(filename).toLowerCase();
        // Only the last suffix is stripped, so "top.v" becomes "top" and then takes the no-suffix
        // branch below.
        if (suffix.equals(EditorResource.VERILOG_FILE_SUFFIX.toString()) ||
            suffix.equals(EditorResource.VHDL_FILE_SUFFIX.toString()))
        {
            filename = removeSuffix(filename);
        }

        // .sopc is preferred over .ptf. If neither exists the .sopc path is returned anyway, so
        // the result is never null.
        if (getSuffix(filename).length() == 0) {
            String sopcFilename = addSuffix(filename, EditorResource.SOPC_FILE_SUFFIX.toString());
            File file = new File (dir, sopcFilename);
            if (file.exists()) {
                return file;
            }
            String ptfFilename = addSuffix(filename, EditorResource.PTF_FILE_SUFFIX.toString());
            file = new File (dir, ptfFilename);
            if (file.exists()) {
                return file;
            }
            return new File (dir, sopcFilename);
        } else {
            return new File (dir, filename);
        }
    }

    /**
     * Guess the Quartus (.qpf or .quartus) project name.
     */

    public static String guessQuartusProjectName(File projectDir, File ensembleFile)
    {
        List<String> filenames = getFilenamesWithSuffix(projectDir, new String[] { "qpf", "quartus" });

        String systemName = null;

        // Without an ensemble file systemName stays null, and the candidates below become the
        // literal names "null.qpf" and "null.quartus".
        if (ensembleFile != null) {
            systemName = removeSuffix(ensembleFile.getName());
        }
        File maybeDotQpf = new File(projectDir, systemName + ".qpf");
        File maybeDotQuartus = new File(projectDir, systemName + ".quartus");

        File quartusProjectFile = null;
        // Precedence: a .qpf matching the system name, then a matching .quartus, then the first
        // file in the directory listing, whose order File.list leaves unspecified.
        if (maybeDotQpf.exists()) {
            quartusProjectFile = maybeDotQpf;
        } 
        else
        if (maybeDotQuartus.exists()) {
            quartusProjectFile = maybeDotQuartus;
        } 
        else
        if (filenames.size() >= 1) {
            quartusProjectFile = new File(projectDir, filenames.get(0));
        }

        if (quartusProjectFile != null) {
            return quartusProjectFile.getName();
        }
        return null;
    }

    public static boolean isPtfFile (File file)
    {
        String name = file.getName().toLowerCase();
        // Decided by name alone and case-insensitively; the file is not read.
        if (name.endsWith("." + EditorResource.PTF_FILE_SUFFIX.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Create a new AltNode hierarch for a specific PTF file. If the document cannot be parsed,
     * an empty document is returned
     *
     * @param   ptfFileContents     A string that represents a PTF file.
     */

    public static AltNode getPtf(String ptfFileContents)
    {
        AltNode node = null;
        try {
            // Parse errors are swallowed and a null result is replaced, so callers always get a
            // node, possibly an empty one.
            node = AltNodePTF.ptfFromString(ptfFileContents);
        } catch (AltNodeException e) {
            // ignore
        }
        if (node == null) {
            node = new AltNode ();
        }
        return node;
    }

    public static String getPtfVersion(AltNode ptfFile)
    {
        final String UNKNOWN = EditorResource.UNKNOWN_PTF_VERSION.toString();
        return ptfFile.getValue ("SYSTEM/System_Wizard_Version", UNKNOWN);
    }

    /**
     * Determine if the specified PTF file was created by a new SOPC Builder-based
     * GUI such as the SOPC Builder preview app.
     */

    public static boolean isPtfCreatedByNewSopcBuilder (AltNode ptfFile)
    {
        // A missing entry defaults to "sopc_builder_classic", which is not in the list, so such
        // files report false.
        String builderApplication = ptfFile.getValue ("SYSTEM/Builder_Application", "sopc_builder_classic");
        List<String> newNames = Arrays.asList ("sopc_builder_preview", "sopc_builder_ca");
        return newNames.contains(builderApplication);
    }

    /**
     * Determine if the specified PTF file is a system file (has a SYSTEM section).
     */

    public static boolean isSopcSystemPtf (AltNode ptfFile)
    {
        String key = ptfFile.getValue ("SYSTEM", null);
        if (key == null) {
            return false;
        }
        return true;
    }
}
