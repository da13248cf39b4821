/*
 * Saves an ensemble to a file and loads one back, choosing either the legacy PTF reader or the
 * regular document reader by file suffix. Every public entry point swaps a null logger for one
 * that discards messages. Failures are reported as an error message plus a debug message holding
 * the stack trace, not thrown. Loading runs three repair passes on any ensemble it reads, so
 * callers get a model with base addresses, without unrecoverable dangling connections and with
 * valid sort indexes.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.legacy.emulation.LegacyUtils;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcdocument.ReadDocument;
import com.torrazo.sopcdocument.ReadPTF;
import com.torrazo.sopcdocument.WriteDocument;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;

public class EnsembleIO {
    
    /**
     * Returns true only when the whole document was written. A null ensemble, or an existing file
     * that cannot be written, is reported and returns false before the file is opened or
     * truncated.
     */
    public static boolean saveEnsemble(Ensemble ensemble, File file, IMessageLogger logger) {
        if (logger == null) {
            logger = new NullMessageLogger();
        }
        if (ensemble == null) {
            String problem = EditorResource.INTERNAL_ERROR_NO_SYSTEM_WHEN_SAVING.toString();
            IMessage message = Messages.createError(problem);
            logger.receiveMessage(message);
            return false;
        }
        if (file.exists() && (!file.canWrite())) {
            String problem = MessageFormat.format(EditorResource.CANT_WRITE_ENSEMBLE_FILE_FORMAT.toString(),
                    EditorResource.FILE_NOT_WRITABLE.toString(), file.getPath());
            IMessage message = Messages.createError(problem);
            logger.receiveMessage(message);
            return false;
        }
        boolean success = false;
        try {
            // The writer is closed even when writing throws.
            try (FileWriter writer = new FileWriter(file)) {
                WriteDocument.write(ensemble, writer);
            }
            success = true;
        }
        catch (Exception e) {
            String format = EditorResource.UNEXPECTED_ERROR_WRITING_ENSEMBLE.toString();
            // The error text carries the exception's toString, so its class name appears in the
            // message.
            String problem = MessageFormat.format(format, e.toString());
            IMessage message = Messages.createError(problem);
            logger.receiveMessage(message);
            message = Messages.createDebug(EditorUtils.getStackTrace(e));
            logger.receiveMessage(message);
        }
        return success;
    }
    
    /**
     * Returns null without logging anything when the path is not an existing regular file.
     * Otherwise it returns whatever the chosen reader produced, which is null on failure.
     */
    public static Ensemble loadEnsemble(File file, ILibrarian library, IMessageLogger logger) {
        if (logger == null) {
            logger = new NullMessageLogger();
        }
        if (!file.isFile()) {
            return null;
        }
        Ensemble ensemble = null;
        if (isPtfFile(file)) {
            ensemble = readFromPtfFile(file, library, logger);
        }
        else {
            ensemble = readFromEnsembleFile(file, library, logger);
        }
        if (ensemble != null) {
            // The repair passes run only after a successful read, in this order, whichever reader
            // was used.
            EditorUtils.ensureAddressableConnectionPointsHaveBaseAddresses(ensemble);
            EditorUtils.removeUnrecoverableDanglingConnections(ensemble);
            EditorUtils.ensureValidSortIndexes(ensemble);
        }
        return ensemble;
    }
    
    private static Ensemble readFromEnsembleFile(File file, ILibrarian library, IMessageLogger logger) {
        String documentString = AltFile.readFile(file.getPath());
        if (documentString == null) {
            return null;
        }
        Ensemble ensemble = null;
        try {
            ensemble = ReadDocument.read(documentString, library, logger);
            // A document without a name takes the file name minus its last extension, e.g.
            // "cpu.sys.sopc" becomes "cpu.sys", and a name with no dot stays as it is.
            if (ensemble.getName() == null){
                String ensembleName = file.getName();
                ensembleName = ensembleName.replaceAll("\\.[^.]*$", "");
                ensemble.setName(ensembleName);
            }
        }
        catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions from reading become logged
            // messages instead of propagating.
            String format = EditorResource.UNEXPECTED_ERROR_READING_ENSEMBLE.toString();
            String problem = MessageFormat.format(format, e);
            IMessage message = Messages.createError(problem);
            logger.receiveMessage(message);
            message = Messages.createDebug(EditorUtils.getStackTrace(e));
            logger.receiveMessage(message);
        }
        return ensemble;
    }
    
    private static Ensemble readFromPtfFile(File file, ILibrarian library, IMessageLogger logger) {
        // The legacy upgrade runs on the file's absolute path before anything is read, and a false
        // result ends loading with null.
        boolean success = LegacyUtils.updateSystemPtfToVersion6(file.getAbsolutePath(), logger);
        if (!success) {
            return null;
        }
        String documentString = AltFile.readFile(file.getPath());
        if (documentString == null) {
            return null;
        }
        Ensemble ensemble = null;
        try {
            ensemble = ReadPTF.read(documentString, library, logger);
        }
        catch (Throwable e) {
            String format = EditorResource.UNEXPECTED_ERROR_IMPORTING_PTF.toString();
            // Only the exception's localized message goes into this error text, not its class
            // name.
            String problem = MessageFormat.format(format, e.getLocalizedMessage());
            IMessage message = Messages.createError(problem);
            logger.receiveMessage(message);
            message = Messages.createDebug(EditorUtils.getStackTrace(e));
            logger.receiveMessage(message);
        }
        return ensemble;
    }

    private static boolean isPtfFile(File file) {
        // Both the name and the suffix are lower-cased, so the suffix match ignores case.
        String name = file.getName().toLowerCase();
        String suffix = EditorResource.PTF_FILE_SUFFIX.toString().toLowerCase();
        return name.endsWith(suffix);
    }
}
