package com.torrazo.sopceditor.tools.debug;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.genman.GenerationManager;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcdocument.ensemblehierarchy.EnsembleClass;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.File;

/**
 * Do merlin generation.
 */
public class MerlinGenerator {

   /**
    * Constructor.
    *
    * @param ensemble  The ensemble to generate
    * @param librarian The librarian to use
    * @param logger    The logger for messages
    */
   public MerlinGenerator(Ensemble ensemble, ILibrarian librarian, IMessageLogger logger) {
      // The references are stored as given; generate() reads the project settings from the
      // ensemble only when it runs.
      this.ensemble = ensemble;
      this.librarian = librarian;
      this.logger = logger;
   }

   /**
    * Do generation
    */
   public void generate() {

      try {
         File quartusRootdir = ensemble.getQuartusRootDir();

         File projectDirectory = ensemble.getProjectDirectory();
         String projectName = ensemble.getProjectName();
         IModuleGenerateHDL.HDLLanguage lang = ensemble.getHdlLanguage();

         GenerationManager.Options options = new GenerationManager.Options(quartusRootdir);
         if (projectName == null) {
            // If we don't have a project, just fake it to get through generation,
            // and we can ignore the checks that look at project settings.
            projectName = "notaproject.qpf";
         }
         // With no project name, the placeholder file name is resolved inside the project
         // directory, like a real project file.
         options.setProjectFile(new File(projectDirectory, projectName));
         // Only VHDL selects the VHDL synthesis fileset; any other language value, including null,
         // falls through to Verilog.
         options.setPurpose(lang == IModuleGenerateHDL.HDLLanguage.VHDL
               ? IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL
               : IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG);

         EnsembleClass ec = EnsembleClass.create();
         ec.setEnsemble(ensemble);

         // The ensemble is wrapped through EnsembleClass so that the generation manager receives
         // it as an IModule instance.
         GenerationManager.generateLive(librarian, (IModule) ec.newInstance(), options, logger);
      }
      catch (Exception e) {
         // Any failure in the steps above ends here, so callers never see an exception; the error
         // that reaches the logger names it.
         MessageUtils.errorF(logger, null, EMessageID.GenerationRelated,
               "Exception while generating with Merlin: {0}", e);
      }
   }

   private Ensemble ensemble;
   private ILibrarian librarian;
   private IMessageLogger logger;
}
