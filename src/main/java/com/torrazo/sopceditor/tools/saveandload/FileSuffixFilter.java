package com.torrazo.sopceditor.tools.saveandload;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts folders and files whose last suffix is one of the subclass's
 * suffixes (given without the dot), ignoring case.
 */
public abstract class FileSuffixFilter extends FileFilter
{
    protected abstract List<String> getAcceptableFileSuffixes();

    @Override
    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String suffix = name.substring(dot + 1);
        for (String acceptable : getAcceptableFileSuffixes())
        {
            if (dot >= 0 && suffix.equalsIgnoreCase(acceptable))
            {
                return true;
            }
        }
        return false;
    }
}
