/*
 * Supplies the single .ptf suffix and its description to FileSuffixFilter for use in file
 * choosers.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.EditorResource;

import java.util.ArrayList;
import java.util.List;

/** matches .ptf files */
public class PtfFileFilter extends FileSuffixFilter
{
    protected List<String> getAcceptableFileSuffixes()
    {
        // A new list on each call, holding one suffix.
        List<String> list = new ArrayList<String>();
        list.add(EditorResource.PTF_FILE_SUFFIX.toString());
        return list;
    }

    public String getDescription()
    {
        return EditorResource.PTF_FILE_DESCRIPTION.toString();
    }
}
