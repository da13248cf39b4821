/*
 * Exposes system-editing commands to a Tcl interpreter, working on the ensemble held by the
 * interpreter's model. Each public command turns text names into modules, connection points or
 * connections and checks them. It then either returns a value or wraps the change in an undoable
 * edit, which is executed and then announced to the registered listeners. Failures become
 * RuntimeExceptions whose text comes from the message table filled by addMessage.
 * setTclInterpreter must run before any command, because every model access goes through the
 * interpreter.
 */
package com.torrazo.sopceditor.tcl;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.actions.AddConnectionEdit;
import com.torrazo.sopceditor.actions.AddModuleEdit;
import com.torrazo.sopceditor.actions.AttributeValueEdit;
import com.torrazo.sopceditor.actions.AttributeValueStringEdit;
import com.torrazo.sopceditor.actions.AutoAssignBaseAddressesEdit;
import com.torrazo.sopceditor.actions.AutoAssignModuleBaseAddressesEdit;
import com.torrazo.sopceditor.actions.AutoConnectEdit;
import com.torrazo.sopceditor.actions.EnableModuleEdit;
import com.torrazo.sopceditor.actions.GenerateSystemEdit;
import com.torrazo.sopceditor.actions.InsertStreamingAdaptersEdit;
import com.torrazo.sopceditor.actions.LockAvalonBaseAddressEdit;
import com.torrazo.sopceditor.actions.RemoveConnectionEdit;
import com.torrazo.sopceditor.actions.RemoveModuleEdit;
import com.torrazo.sopceditor.actions.SetAvalonBaseAddressEdit;
import com.torrazo.sopceditor.actions.SetModuleNameEdit;
import com.torrazo.sopceditor.actions.SetSystemNameEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.debug.MerlinGenerator;
import com.torrazo.sopceditor.util.CountingMessageLogger;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleIO;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.extensions.ITransformer;
import com.torrazo.sopcmodel.internal.util.HdlKeywords;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * Naming rules shared by the commands: a module name has no '.', a connection point name has a
 * '.', and a connection is written "start/end", for example "cpu.data_master/ram.s1".
 */
public class SopcManipulator {

    /**
     * Source of the model and the logger; it stays null until setTclInterpreter is called, so any
     * command issued earlier fails on the first model access.
     */
    private SopcEditorTclInterpreter interpreter;
    /**
     * Error texts keyed by the ids below; each text is a MessageFormat pattern whose {0}, {1}, ...
     * receive the names passed to throwError.
     */
    private Map<String, Message> messages = new HashMap<String, Message>();
    /**
     * Notified, in registration order, after each edit that executeUndoableEdit runs.
     */
    private List<UndoableEditListener> editListeners = new ArrayList<UndoableEditListener>();

    /**
     * Message ids looked up in messages; an id with no registered text falls back to the generic
     * unexpected-error text in getMessage.
     */
    private final static String no_such_module = "no_such_module";
    private final static String no_such_connection = "no_such_connection";
    private final static String existing_module = "existing_module";
    private final static String existing_connection = "existing_connection";
    private final static String no_such_module_type = "no_such_module_type";
    private final static String no_such_clock_source = "no_such_clock_source";
    private final static String existing_clock_source = "existing_clock_source";
    private final static String no_such_connection_point = "no_such_connection_point";
    private final static String no_such_element_attribute = "no_such_element_attribute";
    private final static String no_such_system_attribute = "no_such_system_attribute";
    private final static String bad_value_format = "bad_value_format";
    private final static String cannot_connect = "cannot_connect";
    private final static String not_connected = "not_connected";
    private final static String reserved_keyword = "reserved_keyword";

    /**
     * Must be called before any other command.
     */
    public void setTclInterpreter(SopcEditorTclInterpreter interpreter) {
        this.interpreter = interpreter;
    }

    /**
     * Read on every call, so an ensemble replaced by createSystem or loadSystem is seen at once by
     * later commands.
     */
    EnsembleModel getModel() {
        return interpreter.getModel();
    }

    private Ensemble getEnsemble() {
        return getModel().getEnsemble();
    }

    private ILibrarian getLibrary() {
        return getModel().getLibrary();
    }

    /**
     * Unregistered ids get a fresh message, with the TCL_ERROR_ID severity and the
     * TCL_UNEXPECTED_ERROR text formatted with the id; it is not stored, so the next lookup builds
     * it again.
     */
    private Message getMessage(String id) {
        Message message = messages.get(id);
        if (message == null) {
            String text = MessageFormat.format(EditorResource.TCL_UNEXPECTED_ERROR.toString(), id);
            message = new Message(EditorResource.TCL_ERROR_ID.toString(), text);
        }
        return message;
    }

    /**
     * A second call with the same id replaces the earlier severity and text.
     */
    public void addMessage(String id, String severity, String text) {
        messages.put(id, new Message(severity, text));
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        editListeners.add(listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        editListeners.remove(listener);
    }

    /**
     * The edit runs before any listener hears of it; if execute throws, no event is sent, so
     * listeners only record edits that completed. Each listener gets its own event object with
     * this manipulator as source.
     */
    private void executeUndoableEdit(UndoableCommandEdit edit) {
        edit.execute();
        for (UndoableEditListener listener : editListeners) {
            listener.undoableEditHappened(new UndoableEditEvent(this, edit));
        }
    }

    /**
     * A taken name is reported as existing_clock_source when the holder is an external clock and
     * as existing_module otherwise; throwError always throws, so no clock is created in either
     * case.
     */
    public void createClock(String name) {
        IModule module = EditorUtils.getModule(getEnsemble(), name);
        if (module != null) {
            if (EditorUtils.isExternalClockSource(module)) {
                throwError(existing_clock_source, name);
            } else {
                throwError(existing_module, name);
            }
        }
        IModule clock = EditorUtils.createNewClock(getEnsemble(), getLibrary());
        // Named before the add edit is built, so the edit adds the clock under its final name.
        clock.setName(name);
        AddModuleEdit edit = new AddModuleEdit(getEnsemble(), clock, getLibrary());
        executeUndoableEdit(edit);
    }

    public void createConnection(String connection) {
        // The first slash splits the text: "a.out/b.in" gives "a.out" and "b.in", and "x/y/z"
        // gives "x" and "z". Text without a slash yields the same name for both ends.
        String startName = connection.replaceAll("/.*$", "");
        String endName = connection.replaceAll("^.*/", "");

        IConnectionPoint start = getConnectionPoint(startName);
        IConnectionPoint end = getConnectionPoint(endName);

        // A type mismatch and a refused isConnectable check raise the same cannot_connect message;
        // both are checked before the duplicate test.
        if (!start.getType().equals(end.getType())) {
            throwError(cannot_connect, startName, endName);
        }

        if (!start.isConnectable(end)) {
            throwError(cannot_connect, startName, endName);
        }

        if (EditorUtils.getConnection(getEnsemble(), start, end) != null) {
            throwError(existing_connection, startName, endName);
        }

        // The library may return no connection for this type; that case is also reported as
        // cannot_connect.
        IConnection c = EditorLibrary.createConnection(getLibrary(), start.getType());
        if (c != null) {
            c.setStart(start);
            c.setEnd(end);
            AddConnectionEdit edit = new AddConnectionEdit(getEnsemble(), c);
            executeUndoableEdit(edit);
        } else {
            throwError(cannot_connect, startName, endName);
        }

    }

    /**
     * Callers can use the result without a null check, because an unknown name throws
     * no_such_connection_point.
     */
    private IConnectionPoint getConnectionPoint(String name) {
        IConnectionPoint cp = EnsembleUtils.findConnectionPoint(getEnsemble(), name);

        if (cp == null) {
            throwError(no_such_connection_point, name);
        }

        return cp;
    }

    /**
     * Always throws, which aborts the command at the point of the error. The String varargs are
     * cast to Object[] so that each one fills a separate {n} placeholder, rather than the whole
     * array filling {0}.
     */
    private void throwError(String messageId, String... args) {
        String format = getMessage(messageId).getText();
        String message = MessageFormat.format(format, (Object[]) args);
        throw new RuntimeException(message);
    }

    /**
     * Throws no_such_module_type when the library cannot build the requested class.
     */
    private IModule createNewModule(String moduleClassName) {
        IModule module = EditorLibrary.createModule(getLibrary(), moduleClassName);
        if (module == null) {
            throwError(no_such_module_type, moduleClassName);
        }
        return module;
    }

    /**
     * Picks the kind of element by punctuation: "cpu" gives a module, "cpu.s1" gives a connection
     * point, and "a.x/b.y" gives a connection. A name with a '/' but no '.' still takes the module
     * branch.
     */
    private IElement getElement(String elementName) {
        IElement element = null;
        if (elementName.indexOf('.') == -1) {
            element = getModule(elementName);
        } else if (elementName.indexOf('/') == -1) {
            element = getConnectionPoint(elementName);
        } else {
            element = getConnection(elementName);
        }
        return element;
    }

    private IModule getModule(String moduleName) {
        IModule module = EditorUtils.getModule(getEnsemble(), moduleName);
        if (module == null) {
            throwError(no_such_module, moduleName);
        }
        return module;
    }

    /**
     * Splits on the first slash in the same way as createConnection; an unknown end fails with
     * no_such_connection_point before the connection lookup.
     */
    private IConnection getConnection(String name) {
        String cp1name = name.replaceAll("/.*$", "");
        String cp2name = name.replaceAll("^.*/", "");

        IConnectionPoint cp1 = getConnectionPoint(cp1name);
        IConnectionPoint cp2 = getConnectionPoint(cp2name);

        IConnection connection = EditorUtils.getConnection(getEnsemble(), cp1, cp2);

        if (connection == null) {
            throwError(no_such_connection, name);
        }

        return connection;
    }

    /**
     * The type is checked before the name, so a bad type is reported even when the name is also
     * taken. The module is created first and discarded if the name clash throws.
     */
    public void createModule(String moduleClassName, String name) {
        IModule module = createNewModule(moduleClassName);

        if (EditorUtils.getModule(getEnsemble(), name) != null) {
            throwError(existing_module, name);
        }

        module.setName(name);
        AddModuleEdit edit = new AddModuleEdit(getEnsemble(), module, getLibrary(), false);
        executeUndoableEdit(edit);
    }

    /**
     * Resolves the Quartus root, project directory, project file and system file from the project
     * properties. It writes the library install file into the project directory, then runs the
     * generation edit. It blocks until generation finishes, so the Tcl command returns only after
     * output exists.
     */
    public void generate() {
        // Generation messages go to the interpreter's logger through an adapter.
        IMessageLogger logger = new MessageLoggerAdapter(interpreter.getLogger());
        ProjectProperties properties = getModel().getProjectProperties();
        String quartusRootdir = properties.getQuartusRootdir().getAbsolutePath();
        String projectDir = properties.getProjectDirectory().getAbsolutePath();
        File quartusProjectFile = EditorUtils.getQuartusProjectFile(properties.getProjectDirectory(), properties.getQuartusProject());
        File systemFile = properties.getEnsembleFile();
        EditorLibrary.createInstall2Ptf(getLibrary(), properties.getProjectDirectory());
        GenerateSystemEdit edit =
            new GenerateSystemEdit(getEnsemble(), logger, systemFile, quartusRootdir, projectDir, quartusProjectFile);

        edit.setGenerateTalkback(EditorUtils.isTalkbackEnabled());
        executeUndoableEdit(edit);
        edit.waitForGenerationToComplete();
    }

    /**
     * Runs directly rather than as an undoable edit, so edit listeners are not told about it.
     */
    public void generateWithMerlin() {
        IMessageLogger logger = new MessageLoggerAdapter(interpreter.getLogger());
        Ensemble ensemble = getEnsemble();
        ILibrarian librarian = getLibrary();
        MerlinGenerator generator = new MerlinGenerator(ensemble, librarian, logger);
        generator.generate();
    }

    /**
     * The element name follows the rules in getElement. For types that isSimpleParameterType
     * accepts, a typed value is returned; for any other type, the value's string form is returned.
     */
    public Object getParameter(String moduleName, String attributeName) {
        IElement element = getElement(moduleName);
        IParameterDescriptor pd = EditorUtils.getAttribute(element, attributeName);

        if (pd == null) {
            throwError(no_such_element_attribute, moduleName, attributeName);
        }

        Class type = pd.getType();

        if (isSimpleParameterType(type)) {
            return element.getValue(attributeName, type);
        } else {
            return element.getValueString(attributeName);
        }

    }

    /**
     * type.isAssignableFrom(X) holds when the declared type is X or a supertype of X. So a
     * parameter declared as Object or Number counts as simple (via Boolean or Integer), while a
     * primitive such as int matches only int itself. A declared type outside this list, such as a
     * custom class, returns false.
     */
    private boolean isSimpleParameterType(Class type) {
        if (type.isAssignableFrom(boolean.class)) {
            return true;
        }
        if (type.isAssignableFrom(boolean[].class)) {
            return true;
        }
        if (type.isAssignableFrom(Boolean.class)) {
            return true;
        }
        if (type.isAssignableFrom(Boolean[].class)) {
            return true;
        }
        if (type.isAssignableFrom(int.class)) {
            return true;
        }
        if (type.isAssignableFrom(int[].class)) {
            return true;
        }
        if (type.isAssignableFrom(Integer.class)) {
            return true;
        }
        if (type.isAssignableFrom(Integer[].class)) {
            return true;
        }
        if (type.isAssignableFrom(long.class)) {
            return true;
        }
        if (type.isAssignableFrom(long[].class)) {
            return true;
        }
        if (type.isAssignableFrom(Long.class)) {
            return true;
        }
        if (type.isAssignableFrom(Long[].class)) {
            return true;
        }
        if (type.isAssignableFrom(float.class)) {
            return true;
        }
        if (type.isAssignableFrom(float[].class)) {
            return true;
        }
        if (type.isAssignableFrom(Float.class)) {
            return true;
        }
        if (type.isAssignableFrom(Float[].class)) {
            return true;
        }
        if (type.isAssignableFrom(double.class)) {
            return true;
        }
        if (type.isAssignableFrom(double[].class)) {
            return true;
        }
        if (type.isAssignableFrom(Double[].class)) {
            return true;
        }
        if (type.isAssignableFrom(Double.class)) {
            return true;
        }
        if (type.isAssignableFrom(String.class)) {
            return true;
        }
        if (type.isAssignableFrom(String[].class)) {
            return true;
        }

        return false;
    }

    /**
     * Unlike getParameter, this always returns the typed value, whatever the declared type.
     */
    public Object getSystemParameter(String attributeName) {
        IElement element = getEnsemble();
        IParameterDescriptor pd = EditorUtils.getAttribute(element, attributeName);
        if (pd == null) {
            throwError(no_such_system_attribute, attributeName);
        }
        Object value = element.getValue(attributeName, pd.getType());
        return value;
    }

    /**
     * An unknown name already fails inside getModule with no_such_module. An existing module whose
     * element class name is not "clock_source" raises no_such_clock_source.
     */
    public void removeClock(String clockName) {
        IModule module = getModule(clockName);
        if (module == null) {
            throwError(no_such_clock_source, clockName);
        }
        if (!module.getElementClass().getName().equals("clock_source")) {
            throwError(no_such_clock_source, clockName);
        }
        RemoveModuleEdit edit = new RemoveModuleEdit(getEnsemble(), module);
        executeUndoableEdit(edit);
    }

    /**
     * Unlike getConnection, a missing connection between two existing points is reported as
     * not_connected and names both ends.
     */
    public void removeConnection(String connectionName) {
        String startName = connectionName.replaceAll("/.*$", "");
        String endName = connectionName.replaceAll("^.*/", "");

        IConnectionPoint start = getConnectionPoint(startName);
        IConnectionPoint end = getConnectionPoint(endName);

        IConnection connection = EditorUtils.getConnection(getEnsemble(), start, end);

        if (connection == null) {
            throwError(not_connected, startName, endName);
        }

        RemoveConnectionEdit edit = new RemoveConnectionEdit(getEnsemble(), connection);
        executeUndoableEdit(edit);
    }

    public void removeModule(String moduleName) {
        IModule module = getModule(moduleName);
        RemoveModuleEdit edit = new RemoveModuleEdit(getEnsemble(), module);
        executeUndoableEdit(edit);
    }

    /**
     * Only builds an edit when the state would change, so enabling an enabled module adds nothing
     * to the listeners' history.
     */
    public void enableModule(String moduleName) {
        IModule module = getModule(moduleName);
        if (!getEnsemble().isEnabled(module)) {
            EnableModuleEdit edit = new EnableModuleEdit(getEnsemble(), module, true);
            executeUndoableEdit(edit);
        }
    }

    /**
     * Skips modules that are already disabled, for the same reason as enableModule.
     */
    public void disableModule(String moduleName) {
        IModule module = getModule(moduleName);
        if (getEnsemble().isEnabled(module)) {
            EnableModuleEdit edit = new EnableModuleEdit(getEnsemble(), module, false);
            executeUndoableEdit(edit);
        }
    }

    /**
     * Assigns addresses for one module only; autoAssignSystemBaseAddresses covers the whole
     * ensemble.
     */
    public void autoAssignBaseAddresses(String name) {
        IModule module = getModule(name);
        AutoAssignModuleBaseAddressesEdit edit = new AutoAssignModuleBaseAddressesEdit(getEnsemble(), module);
        executeUndoableEdit(edit);
    }

    public void autoAssignSystemBaseAddresses() {
        AutoAssignBaseAddressesEdit edit = new AutoAssignBaseAddressesEdit(getEnsemble());
        executeUndoableEdit(edit);
    }

    /**
     * A name without a '.' auto-connects a whole module; a name with one auto-connects a single
     * connection point.
     */
    public void autoConnect(String element) {
        AutoConnectEdit edit;

        if (element.indexOf('.') == -1) {
            IModule module = getModule(element);
            edit = new AutoConnectEdit(getEnsemble(), module, getLibrary());
        } else {
            IConnectionPoint cp = getConnectionPoint(element);
            edit = new AutoConnectEdit(getEnsemble(), cp, getLibrary());
        }

        executeUndoableEdit(edit);
    }

    /**
     * The new ensemble keeps the current HDL language and device family. It is not an undoable
     * edit, so listeners are not notified.
     */
    public void createSystem() {
        Ensemble ensemble = EditorUtils.createNewEnsemble(getEnsemble().getHdlLanguage(), getEnsemble().getDeviceFamily());
        getModel().setEnsemble(ensemble);
        File file = getModel().getProjectProperties().getEnsembleFile();
        // getEnsemble now returns the new ensemble, so the file takes the new ensemble's name plus
        // the system suffix, in the directory of the previous system file.
        file =
            new File(file.getParent(), getEnsemble().getName() + '.' + EditorResource.SOPC_FILE_SUFFIX.toString());
        getModel().getProjectProperties().setEnsembleFile(file);
        EditorUtils.setQuartusProjectInfo(ensemble, getModel().getProjectProperties());
    }

    /**
     * Load messages are only counted and then dropped. If loading returns null, the model and the
     * project properties stay as they were and no error is raised.
     */
    public void loadSystem(String filename) {
        CountingMessageLogger logger = new CountingMessageLogger(new NullMessageLogger());
        File file = new File(filename);
        Ensemble ensemble = EnsembleIO.loadEnsemble(file, getModel().getLibrary(), logger);
        if (ensemble != null) {
            getModel().getProjectProperties().setEnsembleFile(file);
            // Project information is set on the loaded ensemble before the model switches to it.
            EditorUtils.setQuartusProjectInfo(ensemble, getModel().getProjectProperties());
            getModel().setEnsemble(ensemble);
        }
    }

    /**
     * The suffix test is case-insensitive, so a name that already ends in the suffix in any letter
     * case is kept as given. Otherwise the suffix is appended. The system name is the file name
     * without directory or suffix, made legal, and set on the ensemble before writing. That way
     * the saved system carries a name that matches its file.
     */
    public void saveSystem(String filename) {
        String suffix = '.' + EditorResource.SOPC_FILE_SUFFIX.toString();

        if (!filename.toLowerCase().endsWith(suffix)) {
            filename += suffix;
        }

        File file = new File(filename);

        // Removes suffix.length() characters from the end, which is correct whether the suffix was
        // typed or appended.
        String systemName = file.getName().substring(0, file.getName().length() - suffix.length());

        systemName = EditorUtils.getLegalModuleName(systemName);

        getEnsemble().setName(systemName);

        CountingMessageLogger logger = new CountingMessageLogger(new NullMessageLogger());
        EnsembleIO.saveEnsemble(getEnsemble(), file, logger);
        // Recorded only after saveEnsemble returns, so later commands use the saved path.
        getModel().getProjectProperties().setEnsembleFile(file);
    }

    /**
     * Appends the suffix in the same way as saveSystem. It does not rename the ensemble or change
     * the recorded system file.
     */
    public void saveSystemPtf(String filename) {
        String suffix = '.' + EditorResource.PTF_FILE_SUFFIX.toString();

        if (!filename.toLowerCase().endsWith(suffix)) {
            filename += suffix;
        }

        CountingMessageLogger logger = new CountingMessageLogger(new NullMessageLogger());
        IElementGeneratePTF ensembleGPTF = getEnsemble().getExtension(IElementGeneratePTF.class);
        // An ensemble without the IElementGeneratePTF extension produces no file and no error.
        if (ensembleGPTF != null) {
            AltNode node = ensembleGPTF.generatePTF(logger);
            String ptfString = AltNodePTF.toPTFString(node);
            AltFile.writeFile(filename, ptfString);
        }
    }

    /**
     * Renames the ensemble from the file name in the same way as saveSystem before writing the Tcl
     * text, but leaves the recorded system file unchanged.
     */
    public void saveScript(String filename) {

        String suffix = '.' + EditorResource.TCL_FILE_SUFFIX.toString();

        if (!filename.toLowerCase().endsWith(suffix)) {
            filename += suffix;
        }

        File file = new File(filename);

        String systemName = file.getName().substring(0, file.getName().length() - suffix.length());

        systemName = EditorUtils.getLegalModuleName(systemName);

        getEnsemble().setName(systemName);

        String tclContents = EditorUtils.getTCLForEnsemble(getEnsemble());
        AltFile.writeFile(filename, tclContents);
    }

    /**
     * Resolves the element as in getElement, then converts the text into the parameter's type.
     */
    public void setParameter(String elementName, String attributeName, String value) {
        IElement element = getElement(elementName);
        IParameterDescriptor pd = EditorUtils.getAttribute(element, attributeName);

        if (pd == null) {
            throwError(no_such_element_attribute, elementName, attributeName);
        }

        // Runs outside the try, so an exception from conversion passes through unchanged rather
        // than becoming bad_value_format.
        Object newValue = EditorUtils.convertValue(getEnsemble(), pd, value);

        try {

            // A converted value is stored through a typed edit. A null result stores the raw text
            // through a string edit instead. Both edits carry the old typed value.
            if (newValue != null) {
                Object oldValue = element.getValue(pd.getName(), pd.getType());
                AttributeValueEdit edit = new AttributeValueEdit(element, pd, newValue, oldValue);
                executeUndoableEdit(edit);
            } else {
                Object oldValue = element.getValue(pd.getName(), pd.getType());
                AttributeValueStringEdit edit = new AttributeValueStringEdit(element, pd, value, oldValue);
                executeUndoableEdit(edit);
            }
        } catch (Exception e) {
            throwError(bad_value_format, elementName, attributeName, value);
        }

    }

    /**
     * Only rejects HDL keywords; unlike the save commands, it does not make the name legal.
     */
    public void setSystemName(String name) {
        if (HdlKeywords.isHdlKeyword(name)) {
            throwError(reserved_keyword, name);
        }
        SetSystemNameEdit edit = new SetSystemNameEdit(getEnsemble(), name);
        executeUndoableEdit(edit);
    }

    /**
     * Checks run in this order: keyword, old name exists, new name free. Renaming a module to its
     * own name therefore fails with existing_module.
     */
    public void setModuleName(String oldName, String newName) {

        if (HdlKeywords.isHdlKeyword(newName)) {
            throwError(reserved_keyword, newName);
        }

        IModule module = EditorUtils.getModule(getEnsemble(), oldName);
        if (module == null) {
            throwError(no_such_module, oldName);
        }

        if (EditorUtils.getModule(getEnsemble(), newName) != null) {
            throwError(existing_module, newName);
        }

        SetModuleNameEdit edit = new SetModuleNameEdit(getEnsemble(), module, newName);
        executeUndoableEdit(edit);
    }

    public String getSystemName() {
        return getEnsemble().getName();
    }

    /**
     * Mirrors setParameter on the ensemble itself. Here bad_value_format receives only the
     * attribute and the value, as {0} and {1}, so its pattern positions differ from the element
     * case.
     */
    public void setSystemParameter(String attributeName, String value) {
        IParameterDescriptor pd = EditorUtils.getAttribute(getEnsemble(), attributeName);

        if (pd == null) {
            throwError(no_such_system_attribute, attributeName);
        }

        Object newValue = EditorUtils.convertValue(getEnsemble(), pd, value);

        try {
            if (newValue != null) {
                Object oldValue = getEnsemble().getValue(pd.getName(), pd.getType());
                AttributeValueEdit edit = new AttributeValueEdit(getEnsemble(), pd, newValue, oldValue);
                executeUndoableEdit(edit);
            } else {
                Object oldValue = getEnsemble().getValue(pd.getName(), pd.getType());
                AttributeValueStringEdit edit = new AttributeValueStringEdit(getEnsemble(), pd, value, oldValue);
                executeUndoableEdit(edit);
            }
        } catch (Exception e) {
            throwError(bad_value_format, attributeName, value);
        }

    }

    /**
     * The address text is parsed by AltString.stringToLong; the accepted notations depend on that
     * method, and no range is checked here.
     */
    public void setAvalonBaseAddress(String slaveName, String addressString) {
        IConnectionPoint slave = getConnectionPoint(slaveName);
        long address = AltString.stringToLong(addressString);
        SetAvalonBaseAddressEdit edit = new SetAvalonBaseAddressEdit(getEnsemble(), slave, address);
        executeUndoableEdit(edit);
    }

    /**
     * Resolves the slave as in getConnectionPoint, so an unknown name throws rather than returning
     * an address.
     */
    public long getAvalonBaseAddress(String slaveName) {
        IConnectionPoint slave = getConnectionPoint(slaveName);
        return EditorUtils.getBaseAddress(getEnsemble(), slave);
    }

    /**
     * Names come back in the order of the ensemble's module list.
     */
    public String[] getModules() {
        ArrayList<String> names = new ArrayList<String>();
        List<IModule> modules = getEnsemble().getModules(true);
        for (IModule module : modules) {
            names.add(module.getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * Exactly one of module and cp is set; the other stays null. So a module name matches every
     * connection with either end on that module, and a connection point name matches connections
     * whose start or end is that point. Both matches compare by identity.
     */
    public String[] getConnections(String element) {
        IModule module = null;
        IConnectionPoint cp = null;

        if (element.indexOf('.') == -1) {
            module = getModule(element);
        } else {
            cp = getConnectionPoint(element);
        }

        ArrayList<String> names = new ArrayList<String>();
        List<IConnection> connections = getEnsemble().getConnections();
        for (IConnection connection : connections) {
            if (connection.getStart() == cp || connection.getStart().getModule() == module || connection.getEnd() == cp
                    || connection.getEnd().getModule() == module) {
                String name = getConnectionName(connection);
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Builds the "start/end" form that getElement and getConnection parse back.
     */
    private String getConnectionName(IConnection connection) {
        IConnectionPoint cp1 = connection.getStart();
        IConnectionPoint cp2 = connection.getEnd();

        String cp1name = ElementUtils.getConnectionPointFullName(cp1);
        String cp2name = ElementUtils.getConnectionPointFullName(cp2);

        return cp1name + "/" + cp2name;
    }

    public String[] getSystemParameters() {
        return getParameterNames(getEnsemble());
    }

    /**
     * Works for modules, connection points and connections, following getElement.
     */
    public String[] getParameters(String elementName) {
        IElement element = getElement(elementName);
        return getParameterNames(element);
    }

    /**
     * Order follows the iteration order of the element's descriptor collection.
     */
    private String[] getParameterNames(IElement element) {
        ArrayList<String> names = new ArrayList<String>();
        Collection<IParameterDescriptor> parameters = element.getParameterDescriptors();
        for (IParameterDescriptor pd : parameters) {
            names.add(pd.getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * Lock and unlock share one edit class and differ only in the flag.
     */
    public void lockAvalonBaseAddress(String slaveName) {
        IConnectionPoint cp = getConnectionPoint(slaveName);
        LockAvalonBaseAddressEdit edit = new LockAvalonBaseAddressEdit(getEnsemble(), cp, true);
        executeUndoableEdit(edit);
    }

    public void unlockAvalonBaseAddress(String slaveName) {
        IConnectionPoint cp = getConnectionPoint(slaveName);
        LockAvalonBaseAddressEdit edit = new LockAvalonBaseAddressEdit(getEnsemble(), cp, false);
        executeUndoableEdit(edit);
    }

    /**
     * The transformer is looked up by name in the library, and messages from inserting the
     * adapters are discarded.
     */
    public void insertAvalonStreamingAdapters() {
        ITransformer transformer = EditorLibrary.createTransformer("avalon_st_transformer", getLibrary());
        InsertStreamingAdaptersEdit edit = new InsertStreamingAdaptersEdit(getEnsemble(), transformer, new NullMessageLogger());
        executeUndoableEdit(edit);
    }

    /**
     * Severity and MessageFormat text for one message id, as registered by addMessage or built by
     * getMessage.
     */
    private class Message {

        private String severity;
        private String text;

        public Message(String severity, String text) {
            this.severity = severity;
            this.text = text;
        }

        public String getSeverity() {
            return severity;
        }

        public String getText() {
            return text;
        }

    }
}
