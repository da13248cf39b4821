/*
 * Starts the builder in classic mode on one system file. It builds the command line from the
 * project properties and launches it from the project directory, returning whether the launch
 * succeeded.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.legacy.emulation.LegacyUtils;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.Launcher;

import java.io.File;
import java.util.ArrayList;

public class ClassicSopcBuilderUtils {

	public static boolean runClassicSopcBuilder(File file,
			ProjectProperties properties) {
		ArrayList<String> args = new ArrayList<String>();

		args.add("--classic");

		File f = properties.getSopcBuilderHome();
		if (f != null) {
			String sopcBuilderHome = AltFile.goodSlash(f.getAbsolutePath());
			// Each option is joined to its value with no space; for example, project name demo
			// gives -projectnamedemo. An option whose property is null is left out.
			args.add("-d" + sopcBuilderHome);	       
		}
		if (properties.getQuartusDeviceFamily() != null){
			args.add("-devicefamily"+ properties.getQuartusDeviceFamily());
		}

		if (properties.getQuartusProject() != null) {
		  args.add("-projectname"+properties.getQuartusProject());
		}

		f = properties.getProjectDirectory();
		if (f != null) {
		  String projectDir = AltFile.goodSlash(f.getAbsolutePath());
		  args.add("-projectpath" + projectDir);
		}

		// Only the file name is passed, and it is resolved against the starting directory set
		// below.
		args.add(file.getName());
		String[] commandArray = LegacyUtils
		.buildSopcBuilderCommandArray(args.toArray(new String[] {}));
				Launcher launcher = Launcher.getInstance(commandArray);
				launcher.setStartingDirectory(properties.getProjectDirectory());
				boolean launchedOk = launcher.launch();
				return launchedOk;
	}

}
