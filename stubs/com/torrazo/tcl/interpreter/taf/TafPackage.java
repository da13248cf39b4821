// Stand-in for the scripting library's TAF package: a helper class, its Tcl commands and its messages.
package com.torrazo.tcl.interpreter.taf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TafPackage {

    private final String helperClassName;
    private final Map<String, String> commands = new LinkedHashMap<String, String>();
    private final List<TafMessage> messages = new ArrayList<TafMessage>();

    public TafPackage(String helperClassName) {
        this.helperClassName = helperClassName;
    }

    public String getHelperClassName() {
        return helperClassName;
    }

    /** Tcl command name to helper method name, in declaration order. */
    public Map<String, String> getCommands() {
        return commands;
    }

    public List<TafMessage> getMessages() {
        return messages;
    }
}
