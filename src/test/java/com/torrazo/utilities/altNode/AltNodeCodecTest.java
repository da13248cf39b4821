package com.torrazo.utilities.altNode;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AltNodeCodecTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String PTF = "# legacy system\n"
            + "SYSTEM demo\n{\n"
            + "   System_Wizard_Version = \"9.0\";\n"
            + "   MODULE cpu\n   {\n"
            + "      class = \"cpu_core\";\n"
            + "      # inner note\n"
            + "      path = \"C:\\\\ip \\\"x\\\"\";\n"
            + "   }\n"
            + "   WIZARD_SCRIPT_ARGUMENTS\n   {\n      count = 42;\n   }\n"
            + "}\n";

    @Test
    public void ptfTextReadWrittenAndReadBack()
    {
        AltNode root = AltNodePTF.ptfFromString(PTF);
        assertEquals("demo", root.getValue("SYSTEM"));
        assertEquals("9.0", root.getValue("SYSTEM/System_Wizard_Version"));
        assertEquals("cpu_core", root.getChild("SYSTEM").getChildren("MODULE").get(0).getValue("class"));
        assertEquals("C:\\ip \"x\"", root.getValue("SYSTEM/MODULE cpu/path"));
        assertEquals(42, root.getValueInt("SYSTEM/WIZARD_SCRIPT_ARGUMENTS/count", 0));
        assertEquals(AltNode.KIND_COMMENT, root.getChild(0).getKind());
        assertEquals(" legacy system", root.getChild(0).getValue());

        String written = AltNodePTF.toPTFString(root);
        AltNode again = AltNodePTF.ptfFromString(written);
        assertEquals(written, AltNodePTF.toPTFString(again));
        assertEquals("C:\\ip \"x\"", again.getValue("SYSTEM/MODULE cpu/path"));
        assertEquals(" inner note", again.getChild("SYSTEM").getChild("MODULE").getChild(1).getValue());

        assertThrows(AltNodeException.class, () -> AltNodePTF.ptfFromString("SYSTEM x\n{\n  a = \"1\"\n}\n"));
        assertThrows(AltNodeException.class, () -> AltNodePTF.ptfFromString("SYSTEM x\n{\n"));
    }

    @Test
    public void ptfFileRootWritesToItsPath() throws Exception
    {
        String path = tmp.getRoot() + "/home/.sopc_builder/.sopc_builder";
        AltNode props = new AltNode();
        props.setKind(AltNode.KIND_FILE);
        props.setValue(path);
        props.setValue("sopc_simulator_dir", "/opt/sim");
        assertTrue(AltNodePTF.toPTFFile(props));
        AltNode read = AltNodePTF.ptfFromFileOrURL(path);
        assertEquals("/opt/sim", read.getValue("sopc_simulator_dir"));
        assertEquals(path, read.getValue());
        assertThrows(AltNodeException.class, () -> AltNodePTF.ptfFromFileOrURL(path + ".missing"));
    }

    @Test
    public void xmlTextReadWrittenAndReadBack() throws Exception
    {
        AltNode prefs = new AltNode("preferences");
        prefs.setValue("systemtable/columns/Base Address/visible", false);
        prefs.setValue("window/x", 12);
        prefs.addChild(new AltNode(null, " a note ", AltNode.KIND_COMMENT));
        AltNode filter = new AltNode("filter");
        filter.setValue("name", "a<b & \"c\"\n\td");
        prefs.addChild(filter);
        prefs.getSection("DIR lib one").setValue("Path", "/ip");

        File file = tmp.newFile("preferences.xml");
        String xml = AltNodeXML.toXmlString(prefs);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        AltNode read = AltNodeXML.xmlFromFileOrURL(file.getPath());

        assertEquals(xml, AltNodeXML.toXmlString(read));
        assertEquals("preferences", read.getKey());
        assertFalse(read.getValueBoolean("systemtable/columns/Base Address/visible", true));
        assertEquals(12, read.getValueInt("window/x", 0));
        assertEquals("a<b & \"c\"\n\td", read.getValue("filter/name"));
        assertEquals(AltNode.KIND_COMMENT, read.getChild(2).getKind());
        assertEquals(" a note ", read.getChild(2).getValue());
        assertEquals("/ip", read.getValue("DIR lib one/Path"));
        assertEquals(xml, AltNodeXML.toXmlString(AltNodeXML.xmlFromFileOrURL(file.toURI().toString())));

        Files.write(file.toPath(), "<preferences><a>".getBytes(StandardCharsets.UTF_8));
        assertThrows(AltNodeException.class, () -> AltNodeXML.xmlFromFileOrURL(file.getPath()));
    }
}
