package com.torrazo.sopceditor.util;

import java.io.File;

/**
 * The project an editor extension works in: the install root, the project folder and the system
 * name. Handed to {@code IEditorExtension.getComponent}.
 */
public class SopcProjectModel
{
    private final File quartusRootdir;
    private final File projectDirectory;
    private final String projectName;

    public SopcProjectModel(File quartusRootdir, File projectDirectory, String projectName)
    {
        this.quartusRootdir = quartusRootdir;
        this.projectDirectory = projectDirectory;
        this.projectName = projectName;
    }

    public File getQuartusRootdir()
    {
        return quartusRootdir;
    }

    public File getProjectDirectory()
    {
        return projectDirectory;
    }

    public String getProjectName()
    {
        return projectName;
    }
}
