// Stand-in for the system model's utilities: a system generator driven by the CAD tool's project.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.util.List;

/** Extends IModuleGenerateHDL because callers cast the extension to it. */
public interface IModuleGenerateFromIPTB extends IModuleGenerateHDL {
    enum EIPTBFileType { REPORT }

    void setQuartusRootdir(File rootDir);

    void setQuartusProject(File projectFile);

    void setSimulationOutput(boolean simulation, IModuleGenerateHDL.HDLLanguage language);

    void setFilesToGenerate(List<EIPTBFileType> files);
}
