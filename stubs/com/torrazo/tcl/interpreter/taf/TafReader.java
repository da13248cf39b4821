// Stand-in for the scripting library's TAF reader: parses the line-based .taf text.
package com.torrazo.tcl.interpreter.taf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * One declaration per line; blank lines and lines starting with '#' are ignored:
 * <pre>
 * package &lt;helper class&gt;
 * command &lt;tcl name&gt; &lt;helper method&gt;
 * message &lt;id&gt; &lt;ERROR|WARNING|INFO&gt; &lt;MessageFormat text to the end of the line&gt;
 * </pre>
 * command and message lines belong to the package line above them.
 */
public class TafReader {

    public TafDocument read(Reader reader) {
        TafDocument doc = new TafDocument();
        TafPackage pack = null;
        BufferedReader in = new BufferedReader(reader);
        int lineNumber = 0;
        try {
            for (String line; (line = in.readLine()) != null;) {
                lineNumber++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+", 4);
                if (words[0].equals("package") && words.length == 2) {
                    pack = new TafPackage(words[1]);
                    doc.getPackages().add(pack);
                } else if (pack != null && words[0].equals("command") && words.length == 3) {
                    pack.getCommands().put(words[1], words[2]);
                } else if (pack != null && words[0].equals("message") && words.length == 4) {
                    TafMessage.Severity severity = TafMessage.Severity.valueOf(words[2]);
                    pack.getMessages().add(new TafMessage(words[1], severity, words[3]));
                } else {
                    throw new IllegalArgumentException("TAF line " + lineNumber + " not understood: " + line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("TAF text could not be read", e);
        }
        return doc;
    }
}
