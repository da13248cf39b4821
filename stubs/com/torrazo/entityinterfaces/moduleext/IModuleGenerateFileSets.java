// Stand-in for the system model's module extensions: the file sets a module can generate.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;
import java.util.List;

public interface IModuleGenerateFileSets {
    enum EFilesetPurpose { SYNTH_VERILOG, SYNTH_VHDL }

    interface IFileSet {
        Collection<EFilesetPurpose> getPurpose();

        /** Writes every file through callbacks.getOutputStream. */
        void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks);
    }

    List<IFileSet> getAvailableFilesets();
}
