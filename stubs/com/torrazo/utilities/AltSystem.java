// Stand-in for the CAD tool's process-wide system access: exit codes and the environment child processes get.
package com.torrazo.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

public class AltSystem
{
    private static final AltSystem INSTANCE = new AltSystem();

    /** Overrides of the environment; a null value removes the variable for children. */
    private final Map<String, String> overrides = new LinkedHashMap<>();

    public static AltSystem getAltSystem()
    {
        return INSTANCE;
    }

    public synchronized void setEnv(String name, String value)
    {
        overrides.put(name, value);
    }

    /** The value set by setEnv, else the process environment's. */
    public static String getenv(String name)
    {
        synchronized (INSTANCE) {
            if (INSTANCE.overrides.containsKey(name)) {
                return INSTANCE.overrides.get(name);
            }
        }
        return System.getenv(name);
    }

    public static void exit(int status)
    {
        System.exit(status);
    }

    /** Applies the overrides to a child process's environment. */
    synchronized void applyTo(Map<String, String> environment)
    {
        for (Map.Entry<String, String> e : overrides.entrySet()) {
            if (e.getValue() == null) {
                environment.remove(e.getKey());
            } else {
                environment.put(e.getKey(), e.getValue());
            }
        }
    }
}
