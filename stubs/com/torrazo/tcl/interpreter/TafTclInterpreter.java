// Stand-in for the scripting library's TAF interpreter: a Tcl interpreter whose extra commands call helper objects.
package com.torrazo.tcl.interpreter;

import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Each command of each TAF package calls the helper method it names, with the Tcl words as arguments.
 * Output of {@code puts} to stdout goes to the logger as Info records.
 */
public class TafTclInterpreter {

    private final Interp interp = new Interp();
    private final Logger logger = Logger.getAnonymousLogger();
    private boolean success = true;
    private String errorString;

    public TafTclInterpreter(TafDocument doc) {
        logger.setUseParentHandlers(false);
        for (TafPackage pack : doc.getPackages()) {
            Object helper = createHelper(pack.getHelperClassName());
            initHelper(helper, pack);
            for (Map.Entry<String, String> command : pack.getCommands().entrySet()) {
                interp.createCommand(command.getKey(), new HelperCommand(helper, command.getKey(), command.getValue()));
            }
        }
        interp.createCommand("puts", new PutsCommand(interp.getCommand("puts")));
    }

    private static Object createHelper(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the TAF helper " + className, e);
        }
    }

    /** Called once for each package's helper, before any of its commands can run. */
    protected void initHelper(Object helper, TafPackage pack) {
    }

    /** Called after each successfully dispatched TAF command (not after built-in Tcl commands). */
    protected void runAfterCommand() {
    }

    /** Evaluates a whole script; never throws. The outcome is read with isSuccess and getErrorString. */
    public void evalScript(String script) {
        success = true;
        errorString = null;
        try {
            interp.eval(script);
        } catch (TclException e) {
            success = false;
            String message = interp.getResult().toString();
            // errorInfo starts with the message and names the command(s) that failed.
            String info = errorInfo();
            errorString = (info != null && info.startsWith(message) ? info : message)
                    + "\n    (script line " + interp.getErrorLine() + ")";
        } catch (RuntimeException e) {
            success = false;
            errorString = String.valueOf(e);
        }
    }

    private String errorInfo() {
        try {
            return interp.getVar("errorInfo", TCL.GLOBAL_ONLY).toString();
        } catch (TclException e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorString() {
        return errorString;
    }

    public Logger getLogger() {
        return logger;
    }

    public void addHandler(Handler handler) {
        logger.addHandler(handler);
    }

    /** Calls one helper method: the public method of that name taking as many arguments as the command got. */
    private class HelperCommand implements Command {
        private final Object helper;
        private final String name;
        private final String methodName;

        HelperCommand(Object helper, String name, String methodName) {
            this.helper = helper;
            this.name = name;
            this.methodName = methodName;
        }

        public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
            Method method = findMethod(argv.length - 1);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = convertArgument(interp, argv[i + 1].toString(), types[i]);
            }
            Object result;
            try {
                result = method.invoke(helper, args);
                runAfterCommand();
            } catch (InvocationTargetException e) {
                throw new TclException(interp, messageOf(e.getCause()));
            } catch (IllegalAccessException | RuntimeException e) {
                throw new TclException(interp, messageOf(e));
            }
            interp.setResult(toTclObject(interp, result));
        }

        private Method findMethod(int argCount) throws TclException {
            for (Method method : helper.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == argCount
                        && !Modifier.isStatic(method.getModifiers())) {
                    return method;
                }
            }
            for (Method method : helper.getClass().getMethods()) {
                if (method.getName().equals(methodName)) {
                    throw new TclException(interp, "wrong # args: \"" + name + "\" takes "
                            + method.getParameterCount() + " argument(s), got " + argCount);
                }
            }
            throw new TclException(interp, "command \"" + name + "\" has no helper method " + methodName);
        }
    }

    private static String messageOf(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    private static Object convertArgument(Interp interp, String word, Class<?> type) throws TclException {
        try {
            if (type == long.class || type == Long.class) {
                return Long.decode(word);
            } else if (type == int.class || type == Integer.class) {
                return Integer.decode(word);
            } else if (type == boolean.class || type == Boolean.class) {
                return word.equals("1") || word.equalsIgnoreCase("true") || word.equalsIgnoreCase("yes");
            }
            return word;
        } catch (NumberFormatException e) {
            throw new TclException(interp, "expected a number but got \"" + word + "\"");
        }
    }

    private static TclObject toTclObject(Interp interp, Object value) throws TclException {
        if (value == null) {
            return TclString.newInstance("");
        }
        if (value instanceof Object[]) {
            TclObject list = TclList.newInstance();
            for (Object element : (Object[]) value) {
                TclList.append(interp, list, toTclObject(interp, element));
            }
            return list;
        }
        return TclString.newInstance(value.toString());
    }

    /** puts to stdout (or with no channel) becomes an Info record; other channels keep the built-in puts. */
    private class PutsCommand implements Command {
        private final Command builtin;

        PutsCommand(Command builtin) {
            this.builtin = builtin;
        }

        public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
            int first = argv.length > 1 && argv[1].toString().equals("-nonewline") ? 2 : 1;
            int words = argv.length - first;
            if (words == 1 || (words == 2 && argv[first].toString().equals("stdout"))) {
                logger.log(Level.INFO, argv[argv.length - 1].toString());
                interp.resetResult();
            } else {
                builtin.cmdProc(interp, argv);
            }
        }
    }
}
