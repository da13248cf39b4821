// Stand-in for the system model's utilities: a module editor that edits a whole system.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ISystemEditor {
    interface ISystemAccessor {
        Collection<ICatalogCard> getCatalogCards(Class type, String name, String connectionType);

        IModule getSystem();

        void addModule(IModule module);

        void removeModule(IModule module);

        void addConnection(IConnection connection);

        void removeConnection(IConnection connection);

        List<IElement> getAddedElements();

        List<IElement> getRemovedElements();

        Map<IElement, Map<String, Object>> getOldValues();

        void setValue(IElement element, String parameterName, Object value);

        boolean hasEditor(IModule module);

        void editModule(IModule module);

        void importNewModuleToLibrary();

        void importNewModuleToLibrary(String interfaceType);
    }

    void setAccessor(ISystemAccessor accessor);
}
