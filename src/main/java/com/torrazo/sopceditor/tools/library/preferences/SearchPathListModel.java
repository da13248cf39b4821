/*
 * Exposes a search path AltNode to Swing as a ListModel. The node is changed in place by add and
 * remove, and after each change a position-to-node map and its reverse are rebuilt, so positions
 * stay dense and follow child order. Registered listeners hear one add or remove event for the
 * single affected position, or a contents-changed event when the whole node is replaced.
 */
package com.torrazo.sopceditor.tools.library.preferences;

import com.torrazo.utilities.altNode.AltNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * ListModel view over the children of a search path node. Only "path" and "component" children
 * take list positions, and comment children and any other keys are skipped.
 */
public class SearchPathListModel implements ListModel
{
    /**
     * The node passed in is mutated directly, so callers holding it, and getSearchPath, see every
     * add and remove.
     */
    private AltNode searchPath;
    
    /**
     * Maps positions 0 to n-1 to entries; reverseIndex holds the inverse and is used to find the
     * position reported in events.
     */
    private Map<Integer, AltNode> index;
    private Map<AltNode, Integer> reverseIndex;
    
    private List<ListDataListener> listeners = new ArrayList<>();

    public SearchPathListModel(AltNode node)
    {
        searchPath = node;
        buildIndex();
    }
    
    public AltNode getSearchPath()
    {
        return searchPath;
    }

    public void setSearchPath(AltNode node)
    {
        searchPath = node;
        buildIndex();
        for (ListDataListener listener : listeners)
        {
            int type = ListDataEvent.CONTENTS_CHANGED;
            // Indices of -1 mark no specific range, so listeners must treat the whole list as
            // changed.
            ListDataEvent e = new ListDataEvent(this, type, -1, -1);
            listener.contentsChanged(e);
        }
   
    }
    
    private void buildIndex()
    {
        index = new LinkedHashMap<>();
        reverseIndex = new LinkedHashMap<>();
        // i counts only indexed children, leaving no gaps; children [comment, path A, other,
        // component B] give A at 0 and B at 1.
        int i = 0;
        for (AltNode child : searchPath.getChildren())
        {
            if (child.getKind() == AltNode.KIND_COMMENT)
                continue;
            if (child.getKey().equals("path"))
            {
                index.put(i, child);
                reverseIndex.put(child, i);
                i++;
            } else if (child.getKey().equals("component"))
            {
                index.put(i, child);
                reverseIndex.put(child, i);
                i++;
            }
        }
    }
    
    public void removeSearchPathEntry(AltNode entry)
    {
        // The position is read before removal because the rebuilt index no longer holds the entry;
        // an entry not in the model unboxes a null Integer and throws NullPointerException.
        int i = reverseIndex.get(entry);
        searchPath.removeChild(entry);
        buildIndex();
        fireChange(ListDataEvent.INTERVAL_REMOVED, i);
    }

    public void addSearchPathEntry(AltNode entry)
    {
        searchPath.addChild(entry);
        buildIndex();
        // The position is read after the rebuild, because the new child's place is known only
        // then.
        int i = reverseIndex.get(entry);
        fireChange(ListDataEvent.INTERVAL_ADDED, i);
    }

    private void fireChange(
            int type,
            int i)
    {
        for (ListDataListener listener : listeners)
        {
            ListDataEvent e = new ListDataEvent(this, type, i, i);
            // Any type other than INTERVAL_ADDED is delivered as a removal.
            if (type == ListDataEvent.INTERVAL_ADDED)
                listener.intervalAdded(e);
            else
                listener.intervalRemoved(e);
        }
    }
   @Override
   public int getSize()
   {
       return index.size();
   }

   @Override
   public Object getElementAt(int i)
   {
       return index.get(i);
   }

   @Override
   public void addListDataListener(ListDataListener l)
   {
       // A second registration of the same listener is ignored, so each listener gets one event
       // per change.
       if (! listeners.contains(l))
           listeners.add(l);
   }

   @Override
   public void removeListDataListener(ListDataListener l)
   {
       listeners.remove(l);
   }
}
