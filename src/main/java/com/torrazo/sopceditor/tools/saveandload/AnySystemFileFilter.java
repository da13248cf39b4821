/*
 * Defines a file-chooser filter for system files that lists the SOPC and PTF suffixes as
 * acceptable and takes its description text from the editor resources.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.EditorResource;

import java.util.ArrayList;
import java.util.List;

public class AnySystemFileFilter extends FileSuffixFilter
{

    /* (non-Javadoc)
     * @see com.torrazo.sopceditor.tools.saveandload.FileSuffixFilter#getAcceptableFileSuffixes()
     */
    @Override
    protected List<String> getAcceptableFileSuffixes()
    {
        // A new list is built on each call, so a caller that changes the returned list does not
        // affect later calls.
        List<String> list = new ArrayList<String>();
        list.add(EditorResource.SOPC_FILE_SUFFIX.toString());
        list.add(EditorResource.PTF_FILE_SUFFIX.toString());
        return list;
    }

    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    @Override
    public String getDescription()
    {
        return EditorResource.ANY_SYSTEM_FILE_DESCRIPTION.toString();
    }

}
