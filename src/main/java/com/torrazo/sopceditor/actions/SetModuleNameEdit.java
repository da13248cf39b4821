/*
 * Renames a module together with its dependent modules as one undoable step. The constructor fills
 * two maps from module to name: one with the new name for the module and for each IModule among
 * its dependent elements, and one with each module's current name. Execute applies every new name
 * and unexecute every old name, skipping null entries.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IElementDependents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetModuleNameEdit extends UndoableModuleEdit
{
    private Map<IModule, String> newNames = new HashMap<IModule, String>();

    private Map<IModule, String> oldNames = new HashMap<IModule, String>();

    public SetModuleNameEdit(Ensemble ensemble, IModule module,
            String newModuleName)
    {
        super(ensemble, module);

        newNames.put(module, newModuleName);
        oldNames.put(module, module.getName());

        if (module.hasExtension(IElementDependents.class))
        {
            IElementDependents deps = module
                    .getExtension(IElementDependents.class);
            if (deps != null)
            {
                List<IElement> dependents = deps.getDependentElements();
                for (IElement dep : dependents)
                {
                    if (dep instanceof IModule)
                    {
                        // rename dependents with the new module name, using _ as separator
                        IModule m = (IModule) dep;
                        String newName = m.getName();
                        // The first occurrence of the old name plus underscore anywhere in the
                        // dependent's name is replaced; with cpu renamed to core, cpu_ram becomes
                        // core_ram. replaceFirst treats both arguments as regular-expression
                        // pattern and replacement.
                        newName = newName.replaceFirst(module.getName() + "_",
                                newModuleName + "_");
                        // When nothing was replaced, the new name is prefixed instead, so ram
                        // becomes core_ram.
                        if (newName.equals(m.getName()))
                        {
                            newName = newModuleName + "_" + m.getName();
                        }
                        newNames.put(m, newName);
                        oldNames.put(m, m.getName());
                    }
                }
            }
        }
    }

    public void execute()
    {
        // Renames follow HashMap iteration order, which is not fixed.
        for (IModule module : newNames.keySet())
        {
            String name = newNames.get(module);
            if (name != null)
            {
                module.setName(name);
            }
        }
    }

    public void unexecute()
    {
        for (IModule module : oldNames.keySet())
        {
            String name = oldNames.get(module);
            if (name != null)
            {
                module.setName(name);
            }
        }
    }

    public String getPresentationName()
    {
        return EditorResource.RENAME_MODULE.toString();
    }
}
