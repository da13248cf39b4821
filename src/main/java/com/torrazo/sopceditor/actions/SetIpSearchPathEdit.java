/*
 * Replaces the IP search path held by a SearchPathListModel as an undoable edit. The constructor
 * builds two AltNode trees from the model's current path. One is kept as the undo state, and the
 * other gets the nodes to add as children and loses the nodes to remove. Execute installs the
 * edited tree and unexecute installs the saved one.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.library.preferences.SearchPathListModel;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.utilities.altNode.AltNode;

import java.util.List;

public class SetIpSearchPathEdit extends UndoableCommandEdit
{
    private AltNode oldSearchPath;
    private AltNode newSearchPath;
    private SearchPathListModel model;

    public SetIpSearchPathEdit(SearchPathListModel model,
            List<AltNode> nodesToAdd, List<AltNode> nodesToRemove)
    {
        this.model = model;
        oldSearchPath = new AltNode(model.getSearchPath());
        
        // add nodes in the root that have to add
        newSearchPath = new AltNode(model.getSearchPath());
        if (nodesToAdd != null)
        {
            for (AltNode n : nodesToAdd)
            {
                newSearchPath.addChild(n);
            }
        }

        // find the node the have to remove
        if (nodesToRemove != null)
        {
            for (AltNode n : nodesToRemove)
            {
                // Removal matches by toString text, not identity, so the caller's nodes need not
                // be the tree's own children. When nothing matches, null is passed to removeChild.
                AltNode matching = findMatchingNode(newSearchPath, n);
                newSearchPath.removeChild(matching);
            }
        }
    }

    /**
     * Returns the first child of parent whose text equals child's text, or null when none does,
     * including when parent has no children.
     */
    private AltNode findMatchingNode(AltNode parent, AltNode child)
    {
        String childText = child.toString();
        for (AltNode n : parent.getChildren())
        {
            String nodeText = n.toString();
            if (childText.equals(nodeText))
                return n;
        }
        return null;
    }

    @Override
    public void execute()
    {
        model.setSearchPath(newSearchPath);
    }

    @Override
    public void unexecute()
    {
        model.setSearchPath(oldSearchPath);
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.SET_IP_SEARCH_PATH_UNDONAME.toString();
    }
}
