/*
 * Removes one or more modules, the elements they declare as dependents, and every connection
 * attached to any removed module, and restores all of them on undo. The constructor gathers
 * everything up front: the element list, the connection list and the sort index of every module in
 * the ensemble. Execute removes connections before elements. Unexecute adds elements, then
 * connections, then writes back every saved sort index.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IElementDependents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edit for removing a module
 *
 */
public class RemoveModuleEdit extends UndoableEnsembleEdit
{
    /**
     * Connections attached to any module in elements, each listed once.
     */
    private List<IConnection> connections;
    
    /**
     * Sort index of every module from getModules(true) at construction time, not only the removed
     * ones, so undo resets the whole ordering to that state.
     */
    private Map<IModule, Integer> sortIndexes;
    
    /**
     * Requested modules first, then dependent elements appended in the order they are found, each
     * once.
     */
    private List<IElement> elements;

    public RemoveModuleEdit(Ensemble ensemble, IModule module)
    {
        // Arrays.asList gives a fixed-size list, but the other constructor copies it before adding
        // anything.
        this(ensemble, Arrays.asList(module));
    }

    public RemoveModuleEdit(Ensemble ensemble, List<IModule> modules)
    {
        super(ensemble);
        // Copied so that appending dependents never changes the caller's list.
        elements = new ArrayList<>(modules);
        
        //check for dependent elements 
        for (IModule element : modules)
        {
             // A module is skipped if it lacks the extension or if getExtension returns null.
             if (element.hasExtension(IElementDependents.class))
             {
                 IElementDependents deps = element.getExtension(IElementDependents.class);
                 if (deps != null)
                 {
                     List<IElement> moreElements = deps.getDependentElements();
                     if (moreElements != null)
                     {
                         for (IElement e : moreElements)
                         {
                             // Keeps a dependent shared by two modules, or one that was already
                             // requested, from being added and removed twice.
                             if (!elements.contains(e))
                             {
                                 elements.add(e);
                             }
                         }
                     }              
                 }
             }
        }
        
        connections = new ArrayList<>();
        for (IElement element : elements)
        {
            // Only modules have their connections looked up; non-module dependents add none.
            if (element instanceof IModule) {
                IModule module = (IModule) element;
                List<IConnection> list = EditorUtils.getModuleConnections(ensemble, module);
                for (IConnection c : list)
                {
                    if (!connections.contains(c))
                    {
                        connections.add(c);
                    }
                }
            }
        }
        
        // Remember sort indexes.
        sortIndexes = new HashMap<>();
        for (IModule m : ensemble.getModules(true))
        {
            int sortIndex = EditorUtils.getSortIndex(ensemble, m);
            sortIndexes.put(m, sortIndex);
        }
        
    }



    @Override
    public void execute()
    {
        for (IConnection connection : connections)
        {
            // Connections go first, so no connection is still in the ensemble when a module it
            // attaches to is removed.
            getEnsemble().removeElement(connection);
        }
        for (IElement element : elements)
        {
            getEnsemble().removeElement(element);
        }
    }

    @Override
    public void unexecute()
    {       
        for (IElement element : elements)
        {
            // Elements return before connections, so each connection's modules are back in the
            // ensemble when it is added.
            getEnsemble().addElement(element);
        }
        
        for (IConnection connection : connections)
        {
            getEnsemble().addElement(connection);
        }
        

        // Runs after all additions, so these saved indexes are the final values.
        for (IModule m : sortIndexes.keySet())
        {
            int sortIndex = sortIndexes.get(m);
            EditorUtils.setSortIndex(getEnsemble(), m, sortIndex);
        }
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.REMOVE_MODULE_UNDONAME.toString();
    }

}
