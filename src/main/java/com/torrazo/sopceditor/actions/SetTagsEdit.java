/*
 * Sets the same tag list on several elements as one undoable edit. The constructor saves each
 * element's current tags in its own list, kept in a map keyed by element, and copies the requested
 * tags. Execute gives every element the new list and unexecute gives each one back its saved list.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetTagsEdit extends UndoableEnsembleEdit
{
    private List<IElement> elements;

    private List<String> newTags;

    private HashMap<IElement, List<String>> oldTagsMap;

    public SetTagsEdit(Ensemble ensemble, List<IElement> elements, List<String> tags)
    {
        super(ensemble);

        this.elements = elements;

        oldTagsMap = new HashMap<IElement, List<String>>();
        for (IElement element : elements)
        {
            List<String> oldTags = new ArrayList<String>();
            // getTags fills the list passed in instead of returning one, so a fresh list is made
            // for each element.
            EditorUtils.getTags(ensemble, element, oldTags);
            oldTagsMap.put(element, oldTags);
        }

        // Copied so later changes to the caller's tag list do not alter what execute applies; the
        // elements list is kept as passed.
        newTags = new ArrayList<String>(tags);
    }

    public void execute()
    {
        for (IElement element : elements)
        {
            EditorUtils.setTags(getEnsemble(), element, newTags);
        }
    }

    public void unexecute()
    {
        for (IElement element : elements)
        {
            List<String> oldTags = oldTagsMap.get(element);
            EditorUtils.setTags(getEnsemble(), element, oldTags);
        }
    }

    public String getPresentationName()
    {
        return EditorResource.SET_TAGS_UNDONAME.toString();
    }
}
