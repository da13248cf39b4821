/*
 * Builds the library of module cards for a project and starts it cataloging, then updates the
 * environment for legacy builder processes using the project directory.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcplatform.librarian.LibrarianUtils;
import com.torrazo.version.AlteraVersion;

import java.io.File;

/**
 * This class contains static functions to create a library.
 */
public class LibraryFactory {
    
    public static Conan createLibrary(File quartusRootDir, String projectDir,
        IMessageLogger logger) {
        // Delegates with no command-line arguments.
        return createLibrary(null, quartusRootDir, projectDir, logger);
    }

    public static Conan createLibrary(String[] argv, File quartusRootDir, String projectDir,
        IMessageLogger logger) {
        
        Conan library = null;
        try {
            MessageLogger messageLogger = MessageLogger.create();
            String version = AlteraVersion.VERSION.toString(); 
            // The librarian gets its own fresh message logger, while cataloging reports to the
            // caller's logger.
            library = LibrarianUtils.createLibrarian90(
                messageLogger, version, projectDir, argv);
            
            library.startCataloging(logger);
        }
        catch (Exception e) {
            // A failure while creating or starting the library is reported through the caller's
            // logger instead of thrown. The environment update below runs in either case.
            EditorUtils.complainAboutException(logger, EditorResource.INTERNAL_ERROR_CONTEXT_LIBRARY_INITIALIZATION
                .toString(), e);
        }
        EditorUtils.updateEnvironmentForLegacySopcBuilderProcesses(library, new File(projectDir));
        return library;
    }
}
