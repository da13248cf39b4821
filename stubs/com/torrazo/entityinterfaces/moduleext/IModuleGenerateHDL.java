// Stand-in for the system model's module extensions: writes the HDL of a module or system.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;

public interface IModuleGenerateHDL {
    enum HDLLanguage { VERILOG, VHDL }

    void setDestinationPaths(File hdlDir, File otherDir);

    void setGenerationLanguage(HDLLanguage language);

    void generateHDL(String systemName, IMessageLogger logger, IGenerateCallbacks callbacks);
}
