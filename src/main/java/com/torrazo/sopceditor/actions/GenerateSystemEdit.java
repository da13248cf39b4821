package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.legacy.generator.Generator;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.CountingMessageLogger;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.datasheet.DSBuilderFactory;
import com.torrazo.sopcmodel.datasheet.IDataSheetBuilder;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.datasheet.Datasheet;
import com.torrazo.sopcreport.renderer.Talkback;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Generate the system.
 * 
 *
 */
public class GenerateSystemEdit extends UndoableEnsembleEdit
{
  /**
   * Return codes of the classic generator.
   */
  static final int CLASSIC_SUCCESSFUL_GENERATION_4 = 4;
  /**
   * Both 4 and 2 count as success. Any return code not listed here ends as FAILED.
   */
  static final int CLASSIC_SUCCESSFUL_GENERATION_2 = 2;
  static final int CLASSIC_FAILED_VALIDATION = -6;
  static final int CLASSIC_CANCELLED = -1;

  /**
   * If set, the generator class to instantiate instead of the default one.
   */
  static Class<? extends Generator> generatorClass;
  
  /**
   * An overlay on a given message logger. This one counts the number of errors.
   */
  private CountingMessageLogger logger;
  /**
   * Stores every message logged during generation, for Talkback and the datasheet, and forwards
   * each one to the caller's logger.
   */
  private MessageLogger saveMsgs;

  /**
   * The quartus root directory.
   */
  private String quartusRootdir;
  
  /**
   * The output directory for the HDL
   */
  private String outputDir;
  
  /**
   * Created by execute, so waitForGenerationToComplete must not be called before execute.
   */
  private Thread generationThread;
  
  /**
   * The possible outcomes of generating a system.
   */
  public enum GenerationExitStatus { SUCCESSFUL, SUCCESSFUL_WITH_ERRORS, FAILED, CANCELLED, VALIDATION_FAILED };
  
  /**
   * Why generation ended.
   */
  private GenerationExitStatus generationExitStatus;
  
  /**
   * The object that starts the generation process.
   */
  Generator generator;
  
  /**
   * Where the system should be written
   */
  File systemFile;
  
  /**
   * The Quartus project file that the newly generated system will be added to. This field may be null.
   */
  private File quartusProjectFile;

  
  /**
   * True if the generation process was cancelled, false otherwise.
   */
  volatile boolean generationCancelled=false;
  
  /**
   * True if the user wishes to generate files even if there are errors reported,
   * false if files should be generated only if there were no errors.
   */
  boolean generateWithErrors=false;
  
  /**
   * Unit tests will set this. If true, the sopcinfo file is not really saved to the disk.
   */
  private boolean testDontActuallySaveSopcInfo=false;
  
  /**
   * Unit tests will set this. If true, the sopcinfo data is stored here, for testing.
   */
  private String testSopcInfoSnag=null;
  
  /**
   * Unit tests will set this. If true, the datasheet data is stored here, for testing.
   */
  private String testDatasheetSnag=null;

  /**
   * Should we write out the "talkback" for this system generation? This is also 
   * on if Talkback.enableTalkbackTesting is true.
   */
  boolean generateTalkback = false;

  /**
   * Constructor.
   * 
   * @param outputDir the output directory for the HDL
   */
  public GenerateSystemEdit(Ensemble ensemble,
      IMessageLogger logger,
      File systemFile, 
      String quartusRootdir,
      String outputDir,
      File quartusProjectFile)
  {
    super(ensemble);
    
    // Keep a copy of the messages here. We need it for Talkback.
    saveMsgs = MessageLogger.create();
    saveMsgs.setTeeLogger(logger);
    
    // Messages pass through the counter first, then into saveMsgs, then on to the caller's logger.
    // Messages sent straight to saveMsgs are not counted.
    this.logger = new CountingMessageLogger(saveMsgs);

    this.systemFile = systemFile;
    this.quartusRootdir = quartusRootdir;
    this.outputDir = outputDir;
    this.quartusProjectFile = quartusProjectFile;
  }
  
  
  public void setGenerateTalkback(boolean generateTalkback)
  {
    this.generateTalkback = generateTalkback;
  }

  private CountingMessageLogger getLogger()
  {
    return this.logger;
  }
  
  boolean isGenerationCancelled()
  {
    return this.generationCancelled;
  }
  
  public void execute()
  {
    this.generator = createGenerator();

    final CountingMessageLogger aLogger = getLogger();
    final MessageLogger aSaver = saveMsgs;
    final Ensemble theEnsemble = getEnsemble();
    final String ensembleName = theEnsemble.getName();
    final IModuleGenerateHDL.HDLLanguage language = theEnsemble.getHdlLanguage();
    // This runs on the calling thread before the worker starts.
    theEnsemble.updateBuildIdentifier();

    generator.setLogger(aLogger);
    generator.setEnsemble(theEnsemble);
    generator.setOutputDirectory(outputDir);
    generator.setQuartusRootDir(quartusRootdir);
    theEnsemble.setQuartusRootDir(quartusRootdir);
    
    boolean generateForSimulation = theEnsemble.isGenerateLegacySim();
    
    IModuleGenerateFromIPTB iptbGenerator = theEnsemble.getExtension(IModuleGenerateFromIPTB.class);
    // The IPTB extension is preferred as the HDL generator. If present, it must also implement
    // IModuleGenerateHDL, or this cast throws ClassCastException.
    IModuleGenerateHDL generateHDL = (IModuleGenerateHDL) iptbGenerator;
    if (generateHDL == null)
    {
      generateHDL = theEnsemble.getExtension(IModuleGenerateHDL.class);
    }
    
    // Setup the common IModuleGenerateFromIPTB
    if (iptbGenerator != null)
    {
      // A null root dir leaves the IPTB generator's root dir unchanged.
      if (quartusRootdir != null)
        iptbGenerator.setQuartusRootdir(new File(quartusRootdir));
      iptbGenerator.setQuartusProject(this.quartusProjectFile);
      iptbGenerator.setSimulationOutput(generateForSimulation, theEnsemble.getHdlLanguage());
      iptbGenerator.setFilesToGenerate(Arrays.asList(IModuleGenerateFromIPTB.EIPTBFileType.REPORT));
    }

    // Setup the HDL generation piece
    if (generateHDL != null)
    {
      File outputDirF = new File(this.outputDir);
      // HDL and the other outputs both go to the same directory.
      generateHDL.setDestinationPaths(outputDirF, outputDirF);
      generateHDL.setGenerationLanguage(language);
    }

    final IModuleGenerateHDL hdlGenerator = generateHDL;
    Runnable generationRunnable = new Runnable()
    {
      public void run()
      {
        try
        {
          // Validation runs on the worker thread, and its errors count toward getErrorCount().
          getEnsemble().validate(aLogger);
          // A return inside the try leaves run() at once, so these paths skip the final status
          // message and the datasheet below.
          if (isGenerationCancelled())
          {
            addCanceledGenerationMessage(aLogger);
            return;
          }

          // With generateWithErrors set, validation errors do not stop generation.
          if (aLogger.getErrorCount() > 0 && !generateWithErrors)
          {
            IMessage m = Messages.createError(EMessageID.GenerationRelated, EditorResource.VALIDATION_FAILED.toString());
            aLogger.receiveMessage(m);
            setGenerationExitStatus(GenerationExitStatus.VALIDATION_FAILED);
            generateTalkback(getEnsemble(), ensembleName);
            return;
          }

          // The sopcinfo and datasheet files are written after validation and before HDL and the
          // classic generator.
          writeSopcInfo(aLogger, getEnsemble(), ensembleName);

          if (hdlGenerator != null)
          {
            hdlGenerator.generateHDL(ensembleName, aLogger, null);
            // The count is cumulative, so it includes errors from validation and from
            // writeSopcInfo as well as from HDL generation.
            if (aLogger.getErrorCount() > 0 && !generateWithErrors)
            {
              IMessage m = Messages.createError(EMessageID.GenerationRelated, EditorResource.GENERATION_FAILED.toString());
              aLogger.receiveMessage(m);
              setGenerationExitStatus(GenerationExitStatus.FAILED);
              generateTalkback(getEnsemble(), ensembleName);
              return;
            }
          }

          if (isGenerationCancelled())
          {
            addCanceledGenerationMessage(aLogger);
            generateTalkback(getEnsemble(), ensembleName);
            return;
          }
         
          // The classic generator runs last, on this thread, and blocks until it returns.
          int result = GenerateSystemEdit.this.generator.generate();
          
          generateTalkback(getEnsemble(), ensembleName);

          // set the exit status
          if (result == CLASSIC_SUCCESSFUL_GENERATION_4 || result == CLASSIC_SUCCESSFUL_GENERATION_2)
          {
            // A success code with any logged error, including tolerated validation errors, ends as
            // SUCCESSFUL_WITH_ERRORS.
            if (aLogger.getErrorCount()  == 0)
              setGenerationExitStatus(GenerationExitStatus.SUCCESSFUL);
            else
              setGenerationExitStatus(GenerationExitStatus.SUCCESSFUL_WITH_ERRORS);
          }
          else if (result == CLASSIC_CANCELLED)
             setGenerationExitStatus(GenerationExitStatus.CANCELLED);
          else if (result == CLASSIC_FAILED_VALIDATION)
            setGenerationExitStatus(GenerationExitStatus.VALIDATION_FAILED);
          else
            setGenerationExitStatus(GenerationExitStatus.FAILED);
        } 
        catch (RuntimeException e)
        {
          // Only RuntimeException is caught here. An Error ends the thread without the status
          // message below.
          setGenerationExitStatus(GenerationExitStatus.FAILED);
          String format = EditorResource.INTERNAL_ERROR_DURING_SYSTEM_GENERATION_FORMAT.toString();
          String text = MessageFormat.format(format, e);

          // report an error for generationStatus
          IMessage m = Messages.createError(EMessageID.GenerationRelated, text);
          aLogger.receiveMessage(m);

          String stacktrace = EditorUtils.getStackTrace(e);

          // add the actual stacktrace to the log
          m = Messages.createDebug(stacktrace);
          aLogger.receiveMessage(m);

          generateTalkback(getEnsemble(), ensembleName);
        }

        // one way or the other, add a last message saying where the system stands
        if (isGenerationCancelled())
          setGenerationExitStatus(GenerationExitStatus.CANCELLED);

        // Every path that reaches here has set a status. FAILED and VALIDATION_FAILED share the
        // default message.
        IMessage m;
        switch (getGenerationExitStatus())
        {
          case SUCCESSFUL:
            m = Messages.createInfo(EMessageID.GenerationRelated, EditorResource.GENERATION_SUCCEEDED.toString());
            break;

          case SUCCESSFUL_WITH_ERRORS:
            m = Messages.createWarning(EMessageID.GenerationRelated, EditorResource.GENERATION_SUCCEEDED_YET_REPORTED_ERRORS.toString());
            break;

          case CANCELLED:
            m = Messages.createError(EMessageID.GenerationRelated, EditorResource.GENERATION_CANCELLED.toString());
            break;

          default:
            m = Messages.createError(EMessageID.GenerationRelated, EditorResource.GENERATION_FAILED.toString());
            break;
        }

        // report an error for generationStatus
        aLogger.receiveMessage(m);

        // Do the datasheet
        generateDataSheet(getEnsemble());
      }

 
      
      private void addCanceledGenerationMessage(CountingMessageLogger messageLogger)
      {
        // This message has no EMessageID. The caller returns right after, so the status is set
        // here.
        IMessage m = Messages.createError(EditorResource.GENERATION_CANCELLED.toString());
        messageLogger.receiveMessage(m);
        setGenerationExitStatus(GenerationExitStatus.CANCELLED);
      }
      
      
      private void generateDataSheet(Ensemble ens)
      {
        // The datasheet builder runs only when a test selection is set.
        if (DSBuilderFactory.testDSselection != null)
        {
          IDataSheetBuilder bld;
          bld = DSBuilderFactory.stdBuilder(DSBuilderFactory.testDSselection);
          bld.renderToFile(ens, null, ens.getName(), aSaver.getMessages());
        }
      }


      private void generateTalkback(Ensemble ens, String ensName)
      {
        if (!generateTalkback && !Talkback.enableTalkbackTesting )
          return;

        StringBuilder loggedMsgs = new StringBuilder();
         
        for (IMessage msg : aSaver.getMessages())
        {
          String msgText = MessageLoggerUtils.formatErrorMessage(msg, false);
          loggedMsgs.append(msgText).append('\n');
        }

        // A null file name means Talkback failed, and the failure text is chosen.
        String generatedFname = Talkback.generate(aSaver, GenerateSystemEdit.this.getEnsemble(), ensembleName);

        String reportFmt = (generatedFname == null) ? 
          EditorResource.TALKBACK_FILE_FAILED.toString() : EditorResource.TALKBACK_FILE_CREATED.toString();

        String reportStr = MessageFormat.format(reportFmt, generatedFname);

        // This goes to aSaver directly, bypassing the error counter.
        aSaver.receiveMessage(Messages.createDebug(reportStr));
      }
    };
    
    // execute returns at once. The status and error count are final only after this thread ends.
    generationThread = new Thread(generationRunnable, "System Generation");
    generationThread.start();
  } // execute()


  
  void writeSopcInfo(CountingMessageLogger aLogger, Ensemble theEnsemble, String ensembleName)
  {
    // Reset each call so tests never see data from an earlier run.
    testSopcInfoSnag = null;
    testDatasheetSnag = null;

    EnsembleReport ensembleReport = EnsembleReport.create(theEnsemble);
    // The trailing slash makes concatenation safe: "out" becomes "out/", and with name "sys" gives
    // "out/sys.sopcinfo".
    String outputDirPath = AltFile.ensureTrailingSlash(this.outputDir);
    String reportFilePath = outputDirPath + ensembleName + ".sopcinfo";
    reportFilePath = AltFile.goodSlash(reportFilePath);
    String datasheet = Datasheet.ensembleReportToDatasheet(ensembleReport);
    String datasheetFilePath = outputDirPath + ensembleName + ".html";
    boolean wroteReportOk;
    boolean wroteDatasheetOk;
    
    // In test mode nothing is written to disk, and both files count as written.
    if (testDontActuallySaveSopcInfo)
    {
      testSopcInfoSnag = ensembleReport.toXml();
      testDatasheetSnag = datasheet;
      
      wroteReportOk = true;
      wroteDatasheetOk = true;
    }
    else
    {
      wroteReportOk = ensembleReport.write(reportFilePath);
      wroteDatasheetOk = AltFile.writeFile(datasheetFilePath, datasheet);
    }
    if (wroteReportOk)
    {
      String format = EditorResource.SOPCREPORT_YEA.toString();
      String text = MessageFormat.format(format, reportFilePath);
      IMessage m = Messages.createInfo(text);
      aLogger.receiveMessage(m);
    }
    else
    {
      String format = EditorResource.SOPCREPORT_NAY.toString();
      String text = MessageFormat.format(format, reportFilePath);
      // A failed sopcinfo write is logged as an error and raises the error count.
      IMessage m = Messages.createError(text);
      aLogger.receiveMessage(m);
    }

    if (wroteDatasheetOk)
    {
      MessageUtils.infoF(aLogger, theEnsemble, EMessageID.GenerationRelated, EditorResource.DATASHEET_YEA, 
          datasheetFilePath);
    } 
    else
    {
      // A failed datasheet write is logged at info level, so it does not raise the error count.
      MessageUtils.infoF(aLogger, theEnsemble, EMessageID.GenerationRelated, EditorResource.DATASHEET_NAY, 
          datasheetFilePath);
    }
  }

 
  private Generator createGenerator()
  {
    Generator g = null;
    
    if (GenerateSystemEdit.generatorClass != null)
    {
      try {
        // Instantiation failures are swallowed, and the default Generator is used instead.
        g = generatorClass.newInstance();
      }
      catch (InstantiationException e) {
      }
      catch (IllegalAccessException e) {
      }  
    }
    
    if (g == null)
      g = new Generator();
    
    return g;
  }


  /**
   * Record how generation ended.
   */
  protected void setGenerationExitStatus(GenerationExitStatus result)
  {
    this.generationExitStatus = result;
  }

  /**
   * Gets how generation ended.
   */
  public GenerationExitStatus getGenerationExitStatus()
  {
    return this.generationExitStatus;
  }

  public void unexecute()
  {
    // Unexecute does nothing, because you can't undo a generation.
  }
  
  public boolean canUndo()
  {
    // A generation cannot be undone or redone.
    return false;
  }
  
  public boolean canRedo()
  {
    return false;
  }

  public String getPresentationName()
  {
    return EditorResource.START_GENERATION.toString();
  }

  /**
   * Return the number of errors that generation reported.
   */
  public int getErrorCount()
  {
    return this.logger.getErrorCount();
  }
  
  public void waitForGenerationToComplete()
  {
    try
    {
      this.generationThread.join();
    }
    catch (InterruptedException e)
    {
      // On interrupt the caller stops waiting and passes the interrupt on to a still-running
      // worker.
      if (this.generationThread.isAlive())
      {
        this.generationThread.interrupt();
      }
    }
  }
  
  /**
   * Stops the generation process by asking the generator to stop.
   */
  public void stopGeneration()
  {
    // This has no effect before execute. After it, the worker sees the flag only at its cancel
    // checks between stages.
    if (this.generator != null)
    {
      this.generationCancelled=true;
      generator.stopGeneration();
    }
  }

  /**
   * This is read by the worker at each error check, so set it before execute.
   */
  public void setGenerateWithErrors(boolean generateWithErrors)
  {
    this.generateWithErrors = generateWithErrors;
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  //
  // unit test support
  //
  
  public String getTestSopcInfoSnag()
  {
    return testSopcInfoSnag;
  }

  public String getTestDatasheetSnag()
  {
    return testDatasheetSnag;
  }

  public void setTestDontActuallySaveSopcInfo(boolean testDontActuallySaveSopcInfo)
  {
    this.testDontActuallySaveSopcInfo = testDontActuallySaveSopcInfo;
  }

} // class GenerateSystemEdit
