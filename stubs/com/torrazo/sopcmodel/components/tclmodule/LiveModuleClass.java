// Stand-in for the system model's script-defined components: marks a class defined live, without a file.
package com.torrazo.sopcmodel.components.tclmodule;

public interface LiveModuleClass {
}
