// Stand-in for the component library: scans the component search path and builds the catalog.
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ICatalogListener;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.beanelement.BeanConnectionClass;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library: the built-in connection and streaming-transformer classes and a debug action, then one card per
 * <name>_hw.tcl file found along the search path, in search-path order. The first file found for a
 * name and version wins; later ones are reported and skipped.
 */
public class Conan implements ILibrarian {
    /** One search-path entry: a folder (or a single component file) and how deep below it to look. */
    public static class PathInfo {
        private final File location;
        private final int depth;
        private final String description;

        /** depth: 0 = the folder itself, 1 = also its sub-folders, Integer.MAX_VALUE = everything below. */
        public PathInfo(File location, int depth, String description) {
            this.location = location;
            this.depth = depth;
            this.description = description;
        }

        public File getLocation() { return location; }

        public int getDepth() { return depth; }

        public String getDescription() { return description; }

        @Override
        public String toString() {
            return description + ": " + location + (depth == Integer.MAX_VALUE ? "/**" : depth > 0 ? "/*" : "");
        }
    }

    private static final class BuiltIns implements ICatalogCardFactory {
    }

    private static final PathInfo BUILT_IN = new PathInfo(new File("built-in"), 0, "");

    private final List<PathInfo> paths;
    private final Catalog catalog = new Catalog();
    private final List<ICatalogListener> listeners = new CopyOnWriteArrayList<>();
    private final Analyzer.FactoryInfo tclFactory = new Analyzer.FactoryInfo(new Analyzer(this), "component files (*_hw.tcl)");
    private final Analyzer.FactoryInfo builtInFactory =
            new Analyzer.FactoryInfo(new BuiltIns(), "connection classes, the streaming transformer and a debug action");

    public Conan(List<PathInfo> paths) {
        this.paths = new ArrayList<>(paths);
    }

    /** Reads every component along the search path; the catalog is complete when this returns. */
    public void startCataloging(IMessageLogger logger) {
        for (BeanConnectionClass c : BeanConnectionClass.createStandardConnectionClasses()) {
            catalog.add(c, new Catalog.CardInfo(null, builtInFactory, BUILT_IN));
        }
        catalog.add(new AvalonStTransformerClass(this), new Catalog.CardInfo(null, builtInFactory, BUILT_IN));
        catalog.add(new ModuleCountDebugAction(), new Catalog.CardInfo(null, builtInFactory, BUILT_IN));
        Analyzer analyzer = (Analyzer) tclFactory.getFactory();
        Set<String> seen = new HashSet<>();
        int components = 0;
        try {
            for (int i = 0; i < paths.size(); i++) {
                PathInfo path = paths.get(i);
                progress(logger, "Searching for components in " + path, 100 * i / paths.size());
                for (File file : findComponentFiles(path.getLocation(), path.getDepth())) {
                    if (!seen.add(canonical(file))) {
                        continue;
                    }
                    TclComponentClass c = analyzer.read(file, logger);
                    if (c == null) {
                        continue;
                    }
                    ICatalogCard same = catalog.find(IElementClass.class, IModule.class, c.getName(), c.getVersion());
                    if (same != null) {
                        log(logger, EMessageLevel.Warning, "Component " + c.getName() + " " + c.getVersion().getShortString()
                                + " in " + file + " is skipped: already read from " + catalog.getCardInfo(same).getCardFile());
                        continue;
                    }
                    catalog.add(c, new Catalog.CardInfo(c.getCardFile(), tclFactory, path));
                    components++;
                }
            }
        } finally {
            analyzer.dispose();
        }
        progress(logger, "Component library: " + components + " components in " + paths.size() + " search-path folders", 100);
        for (ICatalogListener l : listeners) {
            l.catalogUpdated();
        }
    }

    public Collection<ICatalogCard> getCatalog(Class<?> type) {
        return catalog.getCards(type);
    }

    public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, IMessageLogger logger) {
        ICatalogCard card = catalog.find(type, subtype, name, version);
        if (card == null) {
            log(logger, EMessageLevel.Debug, "No component class " + name + (version == null ? "" : " " + Version.toString(version)));
        }
        return card;
    }

    /** The search path, in search order. */
    public Collection<File> getProjectSearchPath() {
        List<File> result = new ArrayList<>();
        for (PathInfo p : paths) {
            result.add(p.getLocation());
        }
        return result;
    }

    public void addCatalogListener(ICatalogListener listener) {
        listeners.add(listener);
    }

    /** Where the card came from; every card in the catalog has one, other objects give null. */
    public Catalog.CardInfo getCardInfo(ICatalogCard card) {
        return catalog.getCardInfo(card);
    }

    public List<PathInfo> getPluginPaths() {
        return new ArrayList<>(paths);
    }

    public List<Analyzer.FactoryInfo> getFactoryInfos() {
        return Arrays.asList(tclFactory, builtInFactory);
    }

    /** Cards are not cached between runs. */
    public String getCacheDirectory() {
        return null;
    }

    /**
     * The component files (*_hw.tcl) at a location: the file itself, or those in the folder and, to
     * the given depth, its sub-folders (hidden folders skipped); sorted by path within each folder.
     */
    public static List<File> findComponentFiles(File location, int depth) {
        List<File> result = new ArrayList<>();
        if (location.isFile()) {
            if (location.getName().endsWith("_hw.tcl")) {
                result.add(location);
            }
            return result;
        }
        File[] entries = location.listFiles();
        if (entries == null) {
            return result;
        }
        Arrays.sort(entries);
        for (File f : entries) {
            if (f.isFile() && f.getName().endsWith("_hw.tcl")) {
                result.add(f);
            }
        }
        for (File f : entries) {
            if (depth > 0 && f.isDirectory() && !f.getName().startsWith(".")) {
                result.addAll(findComponentFiles(f, depth == Integer.MAX_VALUE ? depth : depth - 1));
            }
        }
        return result;
    }

    private static String canonical(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return f.getAbsolutePath();
        }
    }

    private static void progress(IMessageLogger logger, String text, int percent) {
        if (logger != null) {
            Message m = Message.create(EMessageID.Other);
            m.setLevel(EMessageLevel.Progress);
            m.setObject(percent);
            m.setProblemDescription(text);
            logger.receiveMessage(m);
        }
    }

    private static void log(IMessageLogger logger, EMessageLevel level, String text) {
        MessageUtils.log(logger, level, null, EMessageID.Other, text);
    }
}
