// Stand-in for a debug plug-in of the component library: a catalog card whose action logs the system's module count.
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.ISopcDebugAction;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.Version;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/** Card (type ISopcDebugAction) and action in one; run on a system it logs how many modules it holds. */
public class ModuleCountDebugAction implements ICatalogCard, ISopcDebugAction {
    public String getName() { return "Count Modules"; }
    public String getDisplayName() { return getName(); }
    public String getDescription() { return "Logs the number of modules in the system"; }
    public IVersion getVersion() { return Version.create("1.0"); }
    public Class<?> getType() { return ISopcDebugAction.class; }
    public Class<?> getSubtype() { return ISopcDebugAction.class; }
    public Collection<String> getCategories() { return Collections.emptyList(); }
    public Collection<File> getSourceFiles() { return Collections.emptyList(); }
    public String getTag(ECatalogCardTag tag) { return tag == ECatalogCardTag.INTERNAL_COMPONENT ? "true" : null; }

    public Object getObject(Class<?> type) {
        return type != null && type.isInstance(this) ? this : null;
    }

    public void run(IModule module, ILibrarian library, IMessageLogger logger) {
        int all = 0, enabled = 0;
        if (module instanceof Ensemble) {
            Ensemble ensemble = (Ensemble) module;
            for (IModule m : ensemble.getModules(true)) {
                all++;
                enabled += ensemble.isEnabled(m) ? 1 : 0;
            }
        }
        MessageUtils.infoF(logger, null, EMessageID.Other, "System {0}: {1} modules, {2} enabled",
                module == null ? "(none)" : module.getName(), all, enabled);
    }
}
