package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.resources.LibraryFilters;
import com.torrazo.sopclibrary.conan.Catalog;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.extensions.ITransformer;
import com.torrazo.utilities.AltConsole;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static lookups over an ILibrarian catalog: find and instantiate modules, connections and
 * transformers, and derive component search paths and the install2.ptf content.
 */
public class EditorLibrary
{
    /**
     * Returns the module catalog card with the specified name.
     *
     * @param   name    Class name of the element class
     * @return  The catalog card, if found; null if not found
     */

    private static ICatalogCard getCatalogCardByName(ILibrarian library, String name)
    {
        // Only cards whose subtype is IModule are searched, so connection or transformer names
        // return null here.
        ICatalogCard card = library.findCatalogCard(IElementClass.class, IModule.class, name, null, null);
        return card;
    }


    private static IElementClass<? extends IElement> getElementClass(ILibrarian library, String name)
    {
        IElementClass<? extends IElement> elementClass = null;
        ICatalogCard card = getCatalogCardByName(library, name);
        if (card != null) {
            // Null is returned both when no card exists and when the card holds no element class.
            elementClass = (IElementClass) card.getObject(IElementClass.class);
        }
        return elementClass;
    }

    /**
     * Returns a list of all element classes known by the library.
     */

    private static List<IElementClass<? extends IElement>> getElementClasses(ILibrarian library)
    {
        List<IElementClass<? extends IElement>> elementClasses = new ArrayList<IElementClass<? extends IElement>>();
        Collection<ICatalogCard> list = library.getCatalog(IElementClass.class);
        for (ICatalogCard card : list) {
            Object o = card.getObject(IElementClass.class);
            // The instanceof test also drops cards whose getObject returns null.
            if (o instanceof IElementClass) {
                elementClasses.add((IElementClass<? extends IElement>) o);
            }
        }
        return elementClasses;
    }


    /**
     * Returns a list of the module classes known by the library. The list does
     * not include connections or certain other elements hosted by the module
     * as such.
     */

    @Deprecated
    public static List<IElementClass<? extends IModule>> getModuleClasses(ILibrarian library)
    {
        String excludedList = LibraryFilters.EXCLUDED_MODULE_CLASSES.toString();
        // The split pattern eats spaces around commas: " a , b,c " gives [a, b, c].
        List<String> excluded = Arrays.asList(excludedList.trim().split(" *, *"));

        List<IElementClass<? extends IElement>> list = getElementClasses(library);

        List<IElementClass<? extends IModule>> moduleClasses = new ArrayList<IElementClass<? extends IModule>>();
        for (IElementClass<? extends IElement> elementClass : list) {
            // isAssignableFrom also admits subtypes of IModule, not just IModule itself.
            if (IModule.class.isAssignableFrom(elementClass.getSubtype())) {
                if ( !excluded.contains(elementClass.getName())) {
                    moduleClasses.add( (IElementClass<? extends IModule>) elementClass);
                }
            }
        }
        return moduleClasses;
    }


    /**
     * Returns a list of the module classes known by the library.
     *
     * Included are only the versions of a particular module that is highest among all
     * class files that match the module name.
     */

    @Deprecated
    public static List<IElementClass<? extends IModule>> getLatestModuleClasses(ILibrarian library)
    {
        HashMap<String, IElementClass<? extends IModule>> map = new HashMap<String, IElementClass<? extends IModule>>();
        for (IElementClass<? extends IModule> ec : getModuleClasses(library)) {
            IElementClass<? extends IModule> newest = ec;
            IElementClass<? extends IModule> previous = map.get(ec.getName());
            if (previous != null) {
                // Only a strictly negative result keeps the stored entry; equal versions are
                // replaced by the later class in iteration order.
                int dir = EditorUtils.compareVersions(ec.getVersion(), previous.getVersion());
                if (dir < 0) {
                    newest = previous;
                }
            }
            map.put (ec.getName(), newest);
        }

        List<IElementClass<? extends IModule>> list = new ArrayList<IElementClass<? extends IModule>>();
        // Result order follows HashMap key order and is unspecified.
        for (String name : map.keySet()) {
            boolean add = true;
            // "foo_classic" is dropped only when a plain "foo" also exists; the $ anchor removes
            // the suffix only at the end of the name.
            if (name.endsWith("_classic")) {
                String newName = name.replaceAll("_classic$", "");
                IElementClass<? extends IModule> ec2 = map.get (newName);
                if (ec2 != null) {
                    add = false;
                }
            }
            if (add) {
                list.add(map.get (name));
            }
        }
        return list;
    }


    /**
     * Creates a connection of the specific connection type.
     *
     * @param   library Module library
     * @param   type    The connection name as shown in the menus
     * @return  The newly created connection
     */

    public static IConnection createConnection (ILibrarian library, String type)
    {
        // Null is returned when no connection class of that name exists, or when its card holds no
        // class.
        ICatalogCard card = library.findCatalogCard (IElementClass.class, IConnection.class, type, null, null);
        if (card == null) {
            return null;
        }

        IElementClass<? extends IConnection> connectionClass = (IElementClass) card.getObject(IElementClass.class);
        if (connectionClass == null) {
            return null;
        }
        return (IConnection) connectionClass.newInstance();
    }

    /**
     * Creates a new transformer given element class name
     *
     * @param   name        ElementClass name
     * @param   library     Module library
     */

    public static ITransformer createTransformer (String name, ILibrarian library)
    {
        ITransformer transformer = null;
        ICatalogCard card = library.findCatalogCard( IElementClass.class, ITransformer.class, name, null, null);
        if (card == null) {
            return null;
        }
        IElementClass<ITransformer> ec = (IElementClass) card.getObject(IElementClass.class);
        if (ec == null) {
            return null;
        }
        transformer = ec.newInstance();
        return transformer;
    }
    

    /**
     * Returns the available connection types that is supported by this library. The
     * return data map has information per connection type.
     */

    public static Map<String, String> getConnectionTypes (ILibrarian library)
    {
        Map<String, String> types = new HashMap<String, String>();
        Collection<ICatalogCard> cards = library.getCatalog(IElementClass.class);
        for (ICatalogCard card : cards) {
            // Identity comparison: cards whose subtype is a subinterface of IConnection are not
            // listed here, unlike in getCatalogCards.
            if (card.getSubtype() != IConnection.class) {
                continue;
            }
            String type = card.getName();
            String displayName = card.getDisplayName();
            if (displayName == null) {
                displayName = type;
            }
            // Every occurrence of "Connection", with any spaces before it, is removed
            // case-sensitively: "Foo Connection" gives the key "Foo".
            displayName = displayName.replaceAll(" *Connection", "");
            // When two cards share a display name, the first one in catalog order wins.
            if ( !types.keySet().contains(displayName)) {
                types.put(displayName, type);
            }
        }
        return types;
    }


    /**
     * Creates a new module by name
     *
     * @param   library
     * @param   className
     * @return
     */
    public static IModule createModule (ILibrarian library, String className)
    {
        IElementClass<? extends IModule> elementClass = (IElementClass<? extends IModule>) getElementClass(library, className);
        if (elementClass == null) {
            return null;
        }
        return (IModule) elementClass.newInstance();
    }


    /**
     * Returns catalog cards known by library with specific attributes. This includes name,
     * type of the element class, and even connection type filtering if the caller is interested
     * in catalog cards that have a specific Connection type support.
     *
     * @param   libary          Module library
     * @param   type            Subtype of the card. This is one of
     *                          {IModule, IConnection, ITransformer}
     * @param   name            Desired name. If null; no filtering by name.
     * @param   connectionType  Desired connection type. If null; no such filtering.
     * @return  Collection of element classes; may be empty
     */

    public static Collection<ICatalogCard> getCatalogCards(ILibrarian library, Class type, String name,
            String connectionType)
    {
        ArrayList<ICatalogCard> list = new ArrayList<ICatalogCard>();
        Collection<ICatalogCard> cards = library.getCatalog(IElementClass.class);
        for (ICatalogCard card : cards) {
            // Skipped first because isAssignableFrom(null) throws a NullPointerException.
            if (card.getSubtype() == null) {
                continue;
            }
            if ( !type.isAssignableFrom(card.getSubtype())) {
                continue;
            }
            boolean matched = true;
            if (name != null) {
                if ( !name.equals(card.getName())) {
                    matched = false;
                }
            }

            // When a connection type is requested, a card without a CONNECTION_TYPES tag never
            // matches.
            if (connectionType != null) {
                String supportedTypes = card.getTag(ECatalogCardTag.CONNECTION_TYPES);
                if (supportedTypes != null) {
                    if ( !EditorUtils.thingInCommaSeparatedList(supportedTypes, connectionType)) {
                        matched = false;
                    }
                } else {
                    matched = false;
                }
            }
            if (matched) {
                list.add(card);
            }
        }
        return list;
    }


    /**
     * Retrieve a list of all known module classes matching the argument "className".
     *
     * @param   className
     * @return  List of catalog cards; may be empty
     */

    public static List<ICatalogCard> getAllModuleClassCards(ILibrarian library, String className)
    {
        List<ICatalogCard> list = new ArrayList<ICatalogCard>();
        Collection<ICatalogCard> cards = getCatalogCards(library, IModule.class, className, null);
        list.addAll (cards);

        // sort so the newest comes first
        Collections.sort (list, new Comparator<ICatalogCard> () {
            @Override
            public int compare(ICatalogCard card1, ICatalogCard card2)
            {
                // Arguments are swapped to sort newest first. Collections.sort is stable, so equal
                // versions keep catalog order.
                return EditorUtils.compareVersions(card2.getVersion(), card1.getVersion());
            }
        });

        return list;
    }


    /**
     * Retrieve a list of all known module classes versions given the class name,
     * newest first.
     *
     * @param   className
     * @return
     */
    public static List<IElementClass<? extends IModule>> getAllModuleClassVersions(ILibrarian library, String className)
    {
        List<IElementClass<? extends IModule>> list = new ArrayList<IElementClass<? extends IModule>>();
        Collection<ICatalogCard> cards = getCatalogCards(library, IModule.class, className, null);
        for (ICatalogCard card : cards) {
            @SuppressWarnings("unchecked")
            IElementClass<? extends IModule> elementClass = (IElementClass<? extends IModule>) card
                    .getObject(IElementClass.class);
            if (elementClass != null) {
                list.add(elementClass);
            }
        }

        // sort so the newest comes first
        Collections.sort (list, new Comparator<IElementClass> () {
            @Override
            public int compare(IElementClass ec1, IElementClass ec2)
            {
                // Same reversed comparison as getAllModuleClassCards: newest first, ties in
                // catalog order.
                return EditorUtils.compareVersions(ec2.getVersion(), ec1.getVersion());
            }
        });

        return list;
    }


    /**
     * Determine the SOPC Builder component directories knowing an existing
     * '+'-separated path (if any) and the library's catalog in hand. The
     * path to these components will be mapped to either the location of
     * the class.ptf file or the location of the component's source files.
     */

    public static List<File> getSopcBuilderPathDirectories(ILibrarian library, String oldPath)
    {
        List<File> directories = new ArrayList<File> ();

        if (oldPath != null && oldPath.length() > 0) {
            // Runs of '+' count as one separator, so "a++b" yields a and b; a leading '+' yields
            // an empty first entry.
            String[] paths = oldPath.split("[+]+");
            for (String path : paths) {
                File file = new File (path);
                // Duplicates are judged by File.equals on the path as written, not by canonical
                // path.
                if ( !directories.contains(file)) {
                    directories.add(file);
                }
            }
        }
        Collection<ICatalogCard> cards = library.getCatalog(null);
        for (ICatalogCard card : cards) {
            Collection<File> files = card.getSourceFiles();

            if ((library instanceof Conan)) {
                Conan conan = (Conan) library;

                Catalog.CardInfo ci = conan.getCardInfo(card);
                String cardFile = (ci == null) ? null : ci.getCardFile();
                if ((cardFile != null)) {
                    File cardFileFile = new File (cardFile);
                    // The card file is added to a copy, so the collection returned by
                    // getSourceFiles is never modified.
                    if ((files == null)) {
                        files = new ArrayList<File> ();
                    } else
                        files = new ArrayList<File> (files);
                    files.add(cardFileFile);
                }
            }
            if ((files == null)) {
                continue;
            }

            for (File file : files) {
                File dir = file.getParentFile();
                // For class.ptf the directory above the component folder is used:
                // "/ip/uart/class.ptf" gives "/ip".
                if ((file.getName().equals("class.ptf"))) {
                    dir = dir.getParentFile();
                }
                if ((!directories.contains(dir)))
                    directories.add(dir);
                 
            	// A sibling "sopc_builder" directory is added only when it exists as a directory.
            	if ((dir != null) && ("ip_toolbench".equals(dir.getName())))
            	{
            		dir = new File (dir.getParentFile(), "sopc_builder");
            		if ((dir.isDirectory()) && (!directories.contains(dir))) {
            			directories.add(dir);
            		}
            	}
            }
        }
        return directories;
    }


    /**
     * Write or overwrite an install2.ptf PTF file with the set of folders known by the catalog.
     *
     * @param library       The library
     * @param projectPath   Destination directory.
     */
    public static void createInstall2Ptf(ILibrarian library, File projectPath)
    {
    	// Null only when library is null; nothing is written then.
    	String fileContents = makeInstall2Ptf(library);
    	if ((fileContents == null)) {
            return;
        }
    	if ((projectPath == null) || (!projectPath.exists()) || (!projectPath.isDirectory())) {
    		return;
        }
    	// The file always goes to the hidden ".sopc_builder" folder under the project directory;
    	// forward slashes are accepted by java.io.File on all platforms.
    	File targetFile = new File (projectPath.getPath() + "/.sopc_builder/install2.ptf");
    	if (!targetFile.getParentFile().isDirectory()) {
            targetFile.getParentFile().mkdirs();
        }
    	// The file is deleted and rewritten in full. Return values of mkdirs and delete are
    	// ignored.
    	if (targetFile.exists()) {
            targetFile.delete();
        }
    	AltFile.writeFile(targetFile.getPath(), fileContents);
    }


    static String makeInstall2Ptf(ILibrarian library)
    {
    	if (library == null) {
            return null;
        }
    	AltNode install2ptf = new AltNode ("PACKAGE install2");
    	String comment = " This file informs the Nios II IDE of non-legacy component paths.";
    	AltNode commentNode = new AltNode (null, comment, AltNode.KIND_COMMENT);
    	// The embedded time stamp makes the output differ on every run even when the catalog is
    	// unchanged.
    	String timestamp = " Generated " + AltConsole.dateTime();
    	AltNode timestampNode = new AltNode (null, timestamp, AltNode.KIND_COMMENT);
    	install2ptf.addChild(commentNode);
    	install2ptf.addChild(timestampNode);

    	Collection<ICatalogCard> cards = library.getCatalog(null);
    	for (ICatalogCard card : cards) {
            Collection<File> files = card.getSourceFiles();
      
            if ((library instanceof Conan)) {
                Conan conan = (Conan) library;
      
                File cardFile = null;
                Catalog.CardInfo cardInfo = conan.getCardInfo(card);
                String cardFileS = null;
                if (cardInfo != null) {
                    cardFileS = cardInfo.getCardFile();
                }
                if (cardFileS != null) {
                    cardFile = new File (cardFileS);
                }
                if ((cardFile != null)) {
                    // The card file goes into a fresh list, leaving the card's own collection
                    // untouched, and it is appended last.
                    List<File> files2 = new ArrayList<File> ();
                    if (files != null) {
                        files2.addAll(files);
                    }
                    files2.add(cardFile);
                    files = files2;
                }
            }
      
            // The component path is the directory of its first hw.tcl or .cpp file
            String path = null;
            if (files != null) {
                for (File f : files) {
                    // The first match in iteration order wins. endsWith("hw.tcl") also matches
                    // names such as "foo_hw.tcl". Being last, the card file is used only when no
                    // source file matches.
                    if ((f.getPath() != null) && 
                          (f.getPath().endsWith("hw.tcl") || f.getPath().endsWith(".cpp")) && 
                      (f.getParentFile() != null)) {
                        path = AltFile.goodSlash(f.getParentFile().getAbsolutePath());
                        break;
                    }
                }
            }
            // Cards with no matching file, no name or no version are left out of the output.
            if ((path != null) && (card.getName() != null) && (card.getVersion() != null)) {
                AltNode componentNode = new AltNode ("COMPONENT " + card.getName());
                AltNode version = new AltNode ("VERSION " + card.getVersion().getShortString());
                version.setValue("local", path);
                componentNode.addChild(version);
                install2ptf.addChild(componentNode);
            }
        }
    	return AltNodePTF.toPTFString(install2ptf);
    }
}
