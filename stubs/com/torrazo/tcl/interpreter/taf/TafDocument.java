// Stand-in for the scripting library's TAF document: the packages read from a .taf file.
package com.torrazo.tcl.interpreter.taf;

import java.util.ArrayList;
import java.util.List;

public class TafDocument {

    private final List<TafPackage> packages = new ArrayList<TafPackage>();

    public List<TafPackage> getPackages() {
        return packages;
    }
}
