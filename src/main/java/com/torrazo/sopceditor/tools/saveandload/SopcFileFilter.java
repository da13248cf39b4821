/*
 * File-chooser filter that accepts the single SOPC suffix from the editor resources and labels it
 * with the SOPC description; its superclass FileSuffixFilter uses the suffix list.
 */
package com.torrazo.sopceditor.tools.saveandload;

import com.torrazo.sopceditor.resources.EditorResource;

import java.util.ArrayList;
import java.util.List;

public class SopcFileFilter extends FileSuffixFilter
{

    @Override
    protected List<String> getAcceptableFileSuffixes()
    {
        List<String> list = new ArrayList<String>();
        list.add(EditorResource.SOPC_FILE_SUFFIX.toString());
        return list;
    }

    @Override
    public String getDescription()
    {
        return EditorResource.SOPC_FILE_DESCRIPTION.toString();
    }
}
