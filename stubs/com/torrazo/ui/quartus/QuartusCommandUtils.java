// Stand-in for the CAD tool's command runner: host programs under <install root>/bin.
package com.torrazo.ui.quartus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.torrazo.utilities.Launcher;

public class QuartusCommandUtils
{
    /** {@code <root>/bin/perl} when that file exists, else "perl" from the PATH. */
    public static String getPerlExecutablePath(String rootDir)
    {
        File perl = new File(rootDir, "bin/perl");
        return rootDir != null && perl.isFile() ? perl.getAbsolutePath() : "perl";
    }

    /** Starts {@code <root>/bin/<cmd>} with the arguments (may be null), without waiting. */
    public static void runQuartusCommand(String rootDir, String cmd, String[] args)
    {
        List<String> command = new ArrayList<>();
        command.add(new File(rootDir, "bin/" + cmd).getAbsolutePath());
        if (args != null) {
            command.addAll(Arrays.asList(args));
        }
        Launcher.createAndRunCommand(command.toArray(new String[0]));
    }
}
