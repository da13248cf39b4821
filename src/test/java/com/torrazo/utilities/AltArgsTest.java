package com.torrazo.utilities;

import static org.junit.Assert.*;

import org.junit.Test;

public class AltArgsTest
{
    @Test
    public void switchFormsPositionalsAndUnusedArguments()
    {
        AltArgs args = new AltArgs(new String[] {"-projectpath=/tmp/p", "--devicefamily=Cyclone II", "-debug",
                "demo.sopc", "-fontsize=big", "--s=0", "-n"});
        assertEquals("/tmp/p", args.getSwitch("projectpath"));
        assertEquals("Cyclone II", args.getSwitch("devicefamily", "none"));
        assertNull(args.getSwitch("script"));
        assertEquals("", args.getSwitch("cmd", ""));
        assertTrue(args.getSwitchBoolean("debug", false));     // bare switch
        assertFalse(args.getSwitchBoolean("s", true));         // explicit 0
        assertTrue(args.getSwitchBoolean("generate", true));   // absent: default
        assertEquals(11, args.getSwitchInt("fontsize", 11));   // not a number: default
        // "-n" was never asked for, the positional never is
        assertArrayEquals(new String[] {"demo.sopc", "-n"}, args.getUnusedArgumentsAsArray());
        // listing for the debug dump: bare value "_", positionals named by position
        assertEquals("debug", args.getSwitchName(2));
        assertEquals("_", args.getSwitchValue(2));
        assertEquals("0", args.getSwitchName(3));
        assertEquals("demo.sopc", args.getSwitchValue(3));
        assertEquals(7, args.getSwitchCount());
    }

    @Test
    public void numericAndNamedSwitchValues()
    {
        AltArgs args = new AltArgs(new String[] {"--fontsize=0x10", "--debug=1", "-tee=off"});
        assertEquals(16, args.getSwitchInt("fontsize", 11));
        assertTrue(args.getSwitchBoolean("debug", false));
        assertFalse(args.getSwitchBoolean("tee", true));
        assertEquals(0, args.getUnusedArgumentsAsArray().length);
    }
}
