// Stand-in for the component editor's entry points: opens the editor on a component file or a new one.
package com.torrazo.componenteditor.util;

import com.torrazo.componenteditor.app.ComponentEditor;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopclibrary.conan.Conan;

import java.awt.Window;
import java.io.File;

/** The editor window is owned by the given window, so it stays usable above a modal owner. */
public class ComponentEditorUtils {
    public static ComponentEditor editComponent(Window owner, Conan library, File projectDir, ICatalogCard card,
            File cardFile, boolean debug, String defaultInterface) {
        return ComponentEditor.open(owner, projectDir, cardFile, card == null ? null : card.getName(), defaultInterface);
    }

    public static ComponentEditor editComponent(Window owner, Conan library, File projectDir,
            IElementClass<?> elementClass, File classFile, boolean debug, String defaultInterface) {
        return editComponent(owner, library, projectDir, (ICatalogCard) elementClass, classFile, debug,
            defaultInterface);
    }

    public static ComponentEditor editNewComponent(Window owner, Conan library, File projectDir, boolean debug,
            String defaultInterface) {
        return ComponentEditor.open(owner, projectDir, null, null, defaultInterface);
    }
}
