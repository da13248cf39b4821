// Stand-in for the scripting library's TAF message: one message a helper may raise (id, severity, MessageFormat text).
package com.torrazo.tcl.interpreter.taf;

public class TafMessage {

    public enum Severity { ERROR }

    private final String id;
    private final Severity severity;
    private final String text;

    public TafMessage(String id, Severity severity, String text) {
        this.id = id;
        this.severity = severity;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public Severity getSeverity() {
        return severity;
    }

    /** A java.text.MessageFormat pattern. */
    public String getText() {
        return text;
    }
}
