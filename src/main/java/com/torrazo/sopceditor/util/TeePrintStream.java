/*
 * Copies every byte-array write and every flush to two print streams, first the one given to the
 * superclass, then the second.
 */
package com.torrazo.sopceditor.util;

import java.io.PrintStream;

public class TeePrintStream extends PrintStream {

    private PrintStream stream;

    public TeePrintStream(PrintStream stream1, PrintStream stream2) {
        super(stream1);
        this.stream = stream2;
    }

    @Override
    public void write(byte buf[], int off, int len) {
        super.write(buf, off, len);
        stream.write(buf, off, len);
    }

    @Override
    public void flush() {
        super.flush();
        stream.flush();
    }

}
