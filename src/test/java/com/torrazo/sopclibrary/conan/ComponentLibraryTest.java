package com.torrazo.sopclibrary.conan;

import static org.junit.Assert.*;

import com.torrazo.entityinterfaces.*;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.extensions.IEditableElementClass;
import com.torrazo.sopcmodel.extensions.ITransformer;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopclibrary.tools.SbMakeIpx;
import com.torrazo.sopcplatform.librarian.LibrarianUtils;
import com.torrazo.utilities.AltSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentLibraryTest {
    public static final File ROOT = new File("stubs/cadroot").getAbsoluteFile();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void component(File dir, String name, String body) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name + "_hw.tcl").toPath(), body.getBytes());
    }

    public static Conan library(File project, MessageLogger log) {
        Conan c = LibrarianUtils.createLibrarian90(log, "9.9", project.getPath(), new String[] {"-quartusrootdir=" + ROOT});
        c.startCataloging(log);
        return c;
    }

    public static <E> E create(Conan lib, Class<E> subtype, String name) {
        return subtype.cast(((IElementClass<?>) lib.findCatalogCard(IElementClass.class, subtype, name, null, null)).newInstance());
    }

    static IConnectionPoint point(IModule m, String name) {
        return m.getConnectionPoints().stream().filter(p -> p.getName().equals(name)).findFirst().get();
    }

    @Test
    public void componentFileBecomesCardAndModule() throws Exception {
        File project = tmp.newFolder("project");
        component(project, "widget", "set_module_property VERSION 2.1\n set_module_property GROUP Test/W\n"
                + "set_module_property EDITABLE 1\n add_parameter size LONG 0x100\n"
                + "set_parameter_property size ALLOWED_RANGE 16:4096\n add_interface clk clock end\n"
                + "add_interface s1 avalon end clk\n bind_interface_property s1 addressSpan size\n");
        component(project, "broken", "add_interface x nowhere\n");
        MessageLogger log = MessageLogger.create();
        Conan lib = library(project, log);

        ICatalogCard2 card = (ICatalogCard2) lib.findCatalogCard(IElementClass.class, IModule.class, "widget", null, null);
        assertEquals("2.1", card.getVersion().getShortString());
        assertEquals(Arrays.asList("Test/W"), new ArrayList<>(card.getCategories()));
        assertEquals("clock,avalon", card.getTag(ECatalogCardTag.CONNECTION_TYPES));
        assertEquals("true", card.getTag2("COMPONENT_EDITABLE"));
        File file = new File(project, "widget_hw.tcl").getAbsoluteFile();
        assertEquals(file, ((IElementClass<?>) card).getExtension(IEditableElementClass.class).getClassFile());

        IModule m = (IModule) ((IElementClass<?>) card).newInstance();
        assertEquals(256L, m.getValue("size", Long.class));
        IConnectionPoint s1 = point(m, "s1");
        assertSame(point(m, "clk"), s1.getAssociatedClockReset());
        m.setValue("size", 1024L);
        assertEquals(1024L, s1.getValue("addressSpan", Long.class));
        m.setValue("size", 8L);
        assertFalse(m.validate(null));   // outside the range

        assertNull(lib.findCatalogCard(IElementClass.class, IModule.class, "broken", null, null));
        assertTrue(log.getMessages().stream().anyMatch(
                msg -> msg.getLevel() == EMessageLevel.Error && msg.getProblemDescription().contains("broken_hw.tcl")));
        assertEquals("1.1", lib.findCatalogCard(IElementClass.class, IModule.class, "parallel_io", null, null).getVersion().getShortString());
    }

    @Test
    public void searchPathOrder() throws Exception {
        File project = tmp.newFolder("project"), home = tmp.newFolder("home"), user = tmp.newFolder("user"), env = tmp.newFolder("env");
        String dup = "set_module dup\n set_module_property DISPLAY_NAME ";
        component(new File(project, "dup"), "dup", dup + "project");
        component(new File(user, "a/b"), "dup", dup + "user");
        component(user, "only_user", "");
        component(env, "dup", dup + "env");
        component(new File(env, "c"), "only_env", "");
        File ipx = new File(home, ".altera.quartus/ip/9.9/ip_search_path/user_components.ipx");
        assertEquals(0, SbMakeIpx.makeIpx(user.getPath(), ipx.getPath(), new HashMap<>(), null));
        String oldHome = AltSystem.getenv("HOME"), oldPath = AltSystem.getenv("SOPC_BUILDER_PATH");
        AltSystem.getAltSystem().setEnv("HOME", home.getPath());
        AltSystem.getAltSystem().setEnv("SOPC_BUILDER_PATH", env.getPath());
        try {
            Conan lib = library(project, MessageLogger.create());
            assertEquals(Arrays.asList(new File(ROOT, "sopc_builder/components"), project, user),   // not a path set for child tools
                    new ArrayList<>(lib.getProjectSearchPath()));
            assertEquals("project", lib.findCatalogCard(IElementClass.class, IModule.class, "dup", null, null).getDisplayName());
            assertNotNull(lib.findCatalogCard(IElementClass.class, IModule.class, "only_user", null, null));
            assertNull(lib.findCatalogCard(IElementClass.class, IModule.class, "only_env", null, null));
        } finally {
            AltSystem.getAltSystem().setEnv("HOME", oldHome);
            AltSystem.getAltSystem().setEnv("SOPC_BUILDER_PATH", oldPath);
        }
    }

    @Test
    public void transformerInsertsAdapterBetweenStreamsOfDifferentWidth() throws Exception {
        Conan lib = library(tmp.newFolder("project"), null);
        IModule clk = create(lib, IModule.class, "clock_source"), src = create(lib, IModule.class, "stream_source");
        IModule snk = create(lib, IModule.class, "stream_sink");
        IConnection stream = connect(lib, "avalon_streaming", point(src, "out"), point(snk, "in"));
        List<IElement> all = Arrays.asList(clk, src, snk, stream, connect(lib, "clock", point(clk, "clk"), point(src, "clk")));

        ITransformer t = create(lib, ITransformer.class, "avalon_st_transformer");
        List<IElement> result = t.transform(all, null);
        assertFalse(result.contains(stream));
        IModule adapter = (IModule) result.stream().filter(e -> e instanceof IModule && !all.contains(e)).findFirst().get();
        assertEquals(2, point(adapter, "out").getValue("symbolsPerBeat", Integer.class));
        assertTrue(linked(result, point(src, "out"), point(adapter, "in")));
        assertTrue(linked(result, point(adapter, "out"), point(snk, "in")));
        assertTrue(linked(result, point(clk, "clk"), point(adapter, "clk")));
        assertEquals(result, t.transform(result, null));
    }

    static IConnection connect(Conan lib, String type, IConnectionPoint start, IConnectionPoint end) {
        IConnection c = create(lib, IConnection.class, type);
        c.setStart(start);
        c.setEnd(end);
        return c;
    }

    static boolean linked(List<IElement> all, IConnectionPoint start, IConnectionPoint end) {
        return all.stream().anyMatch(e -> e instanceof IConnection && ((IConnection) e).getEnd() == end
                && ((IConnection) e).getStart() == start);
    }
}
