// Stand-in for the CAD tool's process launcher: starts an outside command and captures its output.
package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class Launcher
{
    private final String[] command;
    private File startingDirectory;
    private Process process;
    private final StringBuffer out = new StringBuffer();
    private final StringBuffer err = new StringBuffer();
    private Thread outReader;
    private Thread errReader;

    private Launcher(String[] command)
    {
        this.command = command.clone();
    }

    public static Launcher getInstance(String[] command)
    {
        return new Launcher(command);
    }

    /** Starts the command and does not wait for it. */
    public static void createAndRunCommand(String[] command)
    {
        Launcher launcher = getInstance(command);
        if (!launcher.launch()) {
            System.err.println("Could not run " + String.join(" ", command));
        }
    }

    public void setStartingDirectory(File dir)
    {
        this.startingDirectory = dir;
    }

    /** Starts the process with the AltSystem environment; false when it could not start. */
    public boolean launch()
    {
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            if (startingDirectory != null) {
                builder.directory(startingDirectory);
            }
            AltSystem.getAltSystem().applyTo(builder.environment());
            process = builder.start();
        } catch (IOException | RuntimeException e) {
            return false;
        }
        outReader = drain(process.getInputStream(), out);
        errReader = drain(process.getErrorStream(), err);
        return true;
    }

    public boolean running()
    {
        return process != null && process.isAlive();
    }

    /** Standard output so far; complete once the process has ended. */
    public String read()
    {
        return collected(outReader, out);
    }

    public String readStdErr()
    {
        return collected(errReader, err);
    }

    private String collected(Thread reader, StringBuffer buffer)
    {
        if (reader != null && !running()) {
            try {
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return buffer.toString();
    }

    /** Reads a stream to its end on a daemon thread so the child never blocks on a full pipe. */
    private static Thread drain(InputStream in, StringBuffer into)
    {
        Thread t = new Thread(() -> {
            char[] buf = new char[4096];
            try (Reader r = new InputStreamReader(in, Charset.defaultCharset())) {
                for (int n; (n = r.read(buf)) > 0; ) {
                    into.append(buf, 0, n);
                }
            } catch (IOException ignored) {
                // the process went away; keep what was read
            }
        }, "launcher-output");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
