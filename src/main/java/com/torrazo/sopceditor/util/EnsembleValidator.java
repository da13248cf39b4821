/*
 * Validates an editor model as a whole. It compares the project's configured device family with
 * the ensemble's, checks that the library holds a required back-end module card, then runs the
 * ensemble's own validation. All messages pass through a counting wrapper around the caller's
 * logger, and an info message is sent only when nothing at all was logged.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.library.LibraryUtil;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.text.MessageFormat;
import java.util.List;

/**
 * This class runs the validation methods on an Ensemble.
 * 
 */
public class EnsembleValidator {

    /**
     * Check all cross-ensemble errors that else can't be caught.
     */
    public static boolean validate(EnsembleModel model, IMessageLogger outsideLogger) {
        Ensemble ensemble = model.getEnsemble();
        // Wrapping the caller's logger lets the final check see how many messages every step sent.
        CountingMessageLogger logger = new CountingMessageLogger(outsideLogger);
        boolean success = true;

        // Check that Quartus's device family is the same as the ensemble's.
        String quartusFamilyName = model.getProjectProperties().getQuartusDeviceFamily();
        // A null or empty family setting skips the comparison, as does a setting that maps to no
        // family, UNKNOWN or NONE.
        if (quartusFamilyName != null && quartusFamilyName.length() > 0) {
            IDeviceFamily.EDeviceFamily quartusFamily = DeviceFamilyUtil.getQuartusDeviceFamily(quartusFamilyName);
            if (quartusFamily != null && quartusFamily != IDeviceFamily.EDeviceFamily.UNKNOWN && quartusFamily != IDeviceFamily.EDeviceFamily.NONE) {
                IDeviceFamily.EDeviceFamily ensembleFamily = ensemble.getDeviceFamily();
                // Consider Stratix menu equivalent to Hardcopy.
                if (quartusFamily == IDeviceFamily.EDeviceFamily.STRATIX && ensembleFamily == IDeviceFamily.EDeviceFamily.HARDCOPY) {
                    quartusFamily = IDeviceFamily.EDeviceFamily.HARDCOPY;
                }
                // A mismatch is logged only as a warning, but it still makes the method return
                // false.
                if (quartusFamily != ensembleFamily){
                    String quartusFamilyDisplayName = DeviceFamily.getDeviceFamily(quartusFamily).getDisplayName();
                    String ensembleFamilyDisplayName = DeviceFamily.getDeviceFamily(ensembleFamily).getDisplayName();
                    String format = EditorResource.DEVICE_FAMILY_DIFFERENT_FROM_QUARTUS_FORMAT.toString();
                    String text = MessageFormat.format(format, quartusFamilyDisplayName, ensembleFamilyDisplayName);
                    IMessage message = Messages.createWarning(text);
                    logger.receiveMessage(message);
                    success = false;
                }
            }
        }
        
        // This check may log an error, which counts toward the total but does not change the
        // returned flag.
        checkForBackEndGenerationSupport(model, logger);
        
        // The &= keeps a false from the family check even when the ensemble's own validation
        // passes.
        success &= ensemble.validate(logger);
        
        // Check to see if there was anything wrong with this system.
        if (logger.getTotalCount() == 0) {
            // Sent to the outside logger directly, so this info message is not itself counted.
            outsideLogger.receiveMessage(Messages.createInfo(EditorResource.NO_ERRORS_IN_SYSTEM.toString()));
        }
        
        return success;
    }

    /**
     * Scans every module card and records whether any has the one required name. The loop does not
     * stop at a match, and only a complete miss logs the error.
     */
    private static void checkForBackEndGenerationSupport(EnsembleModel model, IMessageLogger logger) {
        boolean backEndComponentsInstalled = false;
		List<ICatalogCard> cards = LibraryUtil.getModuleCards(model.getLibrary());
		for(ICatalogCard card : cards) {
			if(card.getName().equals("altera_avalon_uart_classic")) { 
				backEndComponentsInstalled = true;
			}			
		}
        if(!backEndComponentsInstalled){
        	IMessage message = Messages.createError(EditorResource.NO_BACK_END_COMPONENTS_ERROR.toString());
            logger.receiveMessage(message);
        }
    }
    

}
